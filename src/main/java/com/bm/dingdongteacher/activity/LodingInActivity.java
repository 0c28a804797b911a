/*
 * Login screen for teacher accounts. It restores the phone and password saved in the "user_info"
 * preferences and enables the login button only when the phone field has text and the password has
 * at least six characters. It then posts the credentials and, on success, saves the returned ids
 * and tokens and opens MainActivity. If a teacher token came back, it also connects RongIM; after
 * that connect succeeds, it fetches the friend and group lists that this activity's user and group
 * info providers search.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.FriendListBean;
import com.bm.dingdongteacher.bean.GruopListBean;
import com.bm.dingdongteacher.bean.LateInfoBean;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.Tools;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 登录
 */
public class LodingInActivity extends BaseActivity implements View.OnClickListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

	/*
	 * 子类重写该方法，设置view
	 */
	@Override
	public int inflateContentView() {
		return R.layout.activity_loding_in;
	}

	// 手机号输入框
	private EditText editTextPhone;
	// 密码输入框
	private EditText editTextPassword;
	// 登陆按钮
	private Button buttonFinish;
	// 注册
	private TextView mTvRightOperate;
	// 忘记密码
	private TextView textViewForgetPassword;
	// 返回按钮
	private ImageButton buttonBack;
	// 密码类型
	private int showPasswordType = 0;
	// 显示密碼
	private ImageButton buttonShowPassword;
	/**
	 * Friend entries from the last successful getFriendList response; cleared and refilled on each
	 * success and searched by getUserInfo.
	 */
	private List<FriendListBean.Data.Object> heros;
	/**
	 * Group entries from the last successful getGroupList response; searched by getGroupInfo.
	 */
	private List<GruopListBean.Data.Object> heross;
	/**
	 * headImg and teacherName come from the login response and are used in rongLogin's connect
	 * callback to build the current user's display info.
	 */
	private String headImg;
	private String teacherName;
	/**
	 * App server token sent with the friend and group list requests.
	 */
	private String token;
	/**
	 * Token passed to RongIM.connect; connecting is attempted only when Tools.isNull reports it
	 * present.
	 */
	private String userTeacherToken;


	@Override
	public void findViews() {
		buttonBack = (ImageButton) findViewById(R.id.loding_in_back);
		textViewForgetPassword = (TextView) findViewById(R.id.loding_in_forget_password);
		mTvRightOperate = (TextView) findViewById(R.id.loding_in_register);
		buttonFinish = (Button) findViewById(R.id.loding_in_bt_finish);
		buttonShowPassword = (ImageButton) findViewById(R.id.loding_in_password_show);
		editTextPassword = (EditText) findViewById(R.id.loding_in_password);
		editTextPhone = (EditText) findViewById(R.id.loding_in_phone);
	}

	@Override
	public void init() {
		// Both lists exist before any callback or provider lookup can iterate them.
		heros = new ArrayList<FriendListBean.Data.Object>();
		heross = new ArrayList<GruopListBean.Data.Object>();
		// 添加下划线
		textViewForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// The watchers are attached before the setText calls below, so restoring saved values
		// already runs through them.
		addTextListener();
		// 读取保存的账号密码
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		// Empty-string defaults apply when nothing has been saved yet, for example on first
		// launch.
		editTextPhone.setText(user.getString("UserPhone", ""));
		editTextPassword.setText(user.getString("UserPassword", ""));
		// Can only enable the button, never disable it, and looks at the password length alone.
		ifEdittextHaveData();
	}

	private void ifEdittextHaveData() {
		// Counts the untrimmed password text.
		if (editTextPassword.getText().length() >= 6) {
			buttonFinish.setEnabled(true);
		}
	}

	@Override
	public void addListeners() {
		textViewForgetPassword.setOnClickListener(this);
		mTvRightOperate.setOnClickListener(this);
		buttonFinish.setOnClickListener(this);
		buttonShowPassword.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Each case matches one of the five views registered in addListeners.
		switch (view.getId()) {
			case R.id.loding_in_back:
				this.finish();
				break;

			case R.id.loding_in_register:
				// 进入注册
				startActivity(new Intent(LodingInActivity.this, RegisterActivity.class));
				break;

			case R.id.loding_in_password_show:
				showPassword();
				break;

			case R.id.loding_in_bt_finish:
				// Validates the phone and starts login only if it passes.
				isNullEndLogin();

				break;

			case R.id.loding_in_forget_password:
				// 忘记密码
				startActivity(new Intent(LodingInActivity.this, ForgetPasswordActivity.class));
				break;

			default:
				break;
		}
	}


	// 显示密码
	private void showPassword() {
		// showPasswordType flips between 0 (hidden) and 1 (visible) on each click, and the icon is
		// swapped to match.
		if (showPasswordType == 0) {
			showPasswordType = 1;
			editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			buttonShowPassword.setImageResource(R.mipmap.register_key_show);

		} else if (showPasswordType == 1) {
			showPasswordType = 0;
			editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			buttonShowPassword.setImageResource(R.mipmap.register_key_no_show);
		}
	}

	// 判断各项是否合格
	private void isNullEndLogin() {

		// Both values are trimmed, so a password with surrounding spaces is sent and saved without
		// them.
		final String szUserName = editTextPhone.getText().toString().trim();
		final String szPwd = editTextPassword.getText().toString().trim();

		// On a failed phone check, only a single-button dialog is shown and no request is made.
		if (!Tools.validatePhone(szUserName)) {
			FastDialogUtils.getInstance().createSingleButtonDialog(LodingInActivity.this, "手机号格式不正确");
		} else {
			login(szUserName, szPwd);
		}

	}

	/**
	 * 登录
	 */
	private <T> void login(final String phone, final String password) {
		// The progress dialog started here is stopped by whichever callback runs, and onFinished
		// stops it again, so every path closes it.
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://app-server.example/dingdong-app//teacher/login");
		params.addBodyParameter("cellphone", phone);
		params.addBodyParameter("password", password);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String flag) {
				mDialogHelper.stopProgressDialog();
				// JsonUtil.isSuccess decides the branch; on failure the response's "msg" is
				// toasted, or "-" when it is empty.
				if (JsonUtil.isSuccess(flag)) {
					//保存该参数
					SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = user.edit();
					editor.putString("UserPhone", phone);

					editor.putString("UserPassword", password);

					// Values are read from data.object in the response, for example
					// {"data":{"object":{"id":…,"token":…}}}.
					editor.putString("UserId", JsonUtil.GetStringByLevel(flag, "data", "object", "id"));
					editor.putString("UserToken", JsonUtil.GetStringByLevel(flag, "data", "object", "token"));
					editor.putString("UserTeacherToken", JsonUtil.GetStringByLevel(flag, "data", "object", "teacherToken"));
					// The login flag is stored as the string "true", and all puts are written
					// together at commit below.
					editor.putString("isLoding", "true");

					headImg = JsonUtil.GetStringByLevel(flag, "data", "object", "headImg");
					teacherName = JsonUtil.GetStringByLevel(flag, "data", "object", "teacherName");
					userTeacherToken = JsonUtil.GetStringByLevel(flag, "data", "object", "teacherToken");
					token = JsonUtil.GetStringByLevel(flag, "data", "object", "token");
					// Without a teacher token, the flow still reaches MainActivity, but no RongIM
					// connection is made.
					if (!Tools.isNull(userTeacherToken)) {
						rongLogin();
					}
					// Registers this activity as the source of user and group names and avatars,
					// with caching on; RongIM calls getUserInfo and getGroupInfo for ids it needs.
					RongIM.setUserInfoProvider(LodingInActivity.this, true);
					RongIM.setGroupInfoProvider(LodingInActivity.this, true);
					// commit writes synchronously, so the values are stored before MainActivity
					// starts.
					editor.commit();
					startActivity(new Intent(LodingInActivity.this, MainActivity.class));
					// The activity finishes right after rongLogin starts, and that method's
					// connect callback arrives later.
					LodingInActivity.this.finish();
				} else {
					String msg = JsonUtil.GetStringByLevel(flag, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				// Any request error is reported as a missing network connection.
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
	}

	/**
	 * 记录登录日志
	 */
	private <T> void loginOther() {
		// Sends the UserToken saved by a successful login, so it depends on login having run
		// first; on success it stops the dialog and opens MainActivity.
		SharedPreferences user = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams("https://app-server.example/dingdong-app//other/addLoginLog");
		params.addBodyParameter("loginType", "1");
		params.addBodyParameter("type", "0");
		params.addBodyParameter("token", user.getString("UserToken", ""));
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String flag) {

				if (JsonUtil.isSuccess(flag)) {
					mDialogHelper.stopProgressDialog();
					startActivity(new Intent(LodingInActivity.this, MainActivity.class));
					LodingInActivity.this.finish();
				} else {
					String msg = JsonUtil.GetStringByLevel(flag, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Here the dialog is left to onFinished, which stops it.
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
	}

	// 添加输入监听
	private void addTextListener() {

		// Enabling needs both conditions: the phone has at least one character and the trimmed
		// password has at least six.
		editTextPhone.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// temp keeps the sequence passed to beforeTextChanged, and afterTextChanged
				// decides from its length.
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// For example, deleting the last digit of the phone disables the button whatever
				// the password holds.
				if (temp.length() < 1) {
					buttonFinish.setEnabled(false);
				}
				if (temp.length() >= 1) {
					if (editTextPassword.getText().toString().trim().length() >= 6) {
						buttonFinish.setEnabled(true);
					} else {
						buttonFinish.setEnabled(false);
					}
				}
			}
		});

		editTextPassword.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			public void afterTextChanged(Editable s) {
				// For example, a five-character password disables the button; six characters with
				// phone "1" enable it.
				if (temp.length() < 6) {
					buttonFinish.setEnabled(false);
				}
				if (temp.length() >= 6) {
					if (editTextPhone.getText().toString().trim().length() >= 1) {
						buttonFinish.setEnabled(true);
					} else {
						buttonFinish.setEnabled(false);
					}
				}
			}
		});

	}

	/**
	 * 连接融云
	 */
	private void rongLogin() {
		mDialogHelper.startProgressDialog();
		// Connects only when the current process name equals the app's package name, compared
		// through App.getCurProcessName.
		if (getApplicationInfo().packageName.equals(App.getCurProcessName(this))) {
			// Each connect callback stops the progress dialog that was started above.
			RongIM.connect(userTeacherToken, new RongIMClient.ConnectCallback() {
				@Override
				public void onTokenIncorrect() {
					mDialogHelper.stopProgressDialog();
				}

				@Override
				public void onSuccess(String userid) {
					mDialogHelper.stopProgressDialog();
					if (RongIM.getInstance() != null) {
						// The id returned by RongIM is kept in App.rongId; getLateInfo compares
						// against it to detect the logged-in user.
						App.rongId = userid;
						Log.e("---id---", userid);
						// The same UserInfo, "老师-" plus teacherName with headImg parsed as a Uri,
						// is set as the current user and pushed into the cache.
						RongIM.getInstance().setCurrentUserInfo(new UserInfo(App.rongId, "老师-" + teacherName, Uri.parse(headImg)));
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(App.rongId, "老师-" + teacherName, Uri.parse(headImg)));
						// Both lists are requested only after a successful connect, and both send
						// the app server token.
						getFriendList();
						getGroupList();
					}
				}

				@Override
				public void onError(RongIMClient.ErrorCode errorCode) {
					mDialogHelper.stopProgressDialog();
				}
			});
		}
	}

	private <T> void getFriendList() {
		RequestParams params = new RequestParams("https://app-server.example/dingdong-app//rongyun/getFriendListById");
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				// 响应中含有好友的融云token，不记录内容
				Log.e("===好友列表===", "response received");
				// The response is parsed with Gson; status 0 counts as success, and otherwise a
				// non-null msg is toasted.
				Gson gson = new Gson();
				FriendListBean info = gson.fromJson(response, FriendListBean.class);
				if (info != null && info.status == 0) {
					heros.clear();
					FriendListBean.Data data = info.data;
					List<FriendListBean.Data.Object> mHeros = info.data.object;

					for (int i = 0; i < mHeros.size(); i++) {
						// Copies each entry into a new inner Object bound to data, then assigns
						// the same six fields again.
						FriendListBean.Data.Object hero = data.new Object(mHeros.get(i).id, mHeros.get(i).phone, mHeros.get(i).headImg, mHeros.get(i).userId, mHeros.get(i).userName, mHeros.get(i).rongyunToken);
						hero.id = mHeros.get(i).id;
						hero.phone = mHeros.get(i).phone;
						hero.headImg = mHeros.get(i).headImg;
						hero.userId = mHeros.get(i).userId;
						hero.userName = mHeros.get(i).userName;
						hero.rongyunToken = mHeros.get(i).rongyunToken;
						heros.add(hero);
						// An id containing "t" gets the teacher prefix and one containing "s" gets
						// the parent prefix; "t" is checked first. Ids with neither are kept in
						// heros but not cached. heros.get(i) lines up with mHeros because heros
						// was cleared before the loop.
						if (mHeros.get(i).userId.contains("t")) {
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(heros.get(i).userId, "老师-" + heros.get(i).getName(), Uri.parse(heros.get(i).headImg)));
						} else if (mHeros.get(i).userId.contains("s")) {
							RongIM.getInstance().refreshUserInfoCache(new UserInfo(heros.get(i).userId, "家长-" + heros.get(i).getName(), Uri.parse(heros.get(i).headImg)));
						}
					}
				} else if (info != null && info.msg != null) {
					showToast(info.msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	private <T> void getGroupList() {
		RequestParams params = new RequestParams("https://app-server.example/dingdong-app//rongyun/getGroupsInfo");
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				Log.e("===群组列表===", response);
				Gson gson = new Gson();
				GruopListBean info = gson.fromJson(response, GruopListBean.class);
				if (info != null && info.status == 0) {
					heross.clear();
					// Group entries replace the previous contents wholesale.
					heross.addAll(info.data.object);
				} else if (info != null && info.msg != null) {
					showToast(info.msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});

	}

	/**
	 * Looks up a single user that getUserInfo could not find and pushes the result into RongIM's
	 * cache, where later lookups can read it.
	 */
	private <T> void getLateInfo(String id) {
		RequestParams params = new RequestParams("https://app-server.example/dingdong-app//rongyun/getLatelyFriendInfo");
		params.addBodyParameter("userId", id);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				Log.e("===最近好友信息===", response);
				Gson gson = new Gson();
				LateInfoBean info = gson.fromJson(response, LateInfoBean.class);
				// A response with no data.object is ignored without a toast.
				if (info != null && info.status == 0 && info.data.object != null) {
					if (info.data.object.id.contains("t")) {
						// The current user's info is also replaced only when the fetched id equals
						// App.rongId; the cache is refreshed either way.
						if (info.data.object.id.equals(App.rongId))
							RongIM.getInstance().setCurrentUserInfo(new UserInfo(info.data.object.id, "老师-" + info.data.object.userName, Uri.parse(info.data.object.headImg)));
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(info.data.object.id, "老师-" + info.data.object.userName, Uri.parse(info.data.object.headImg)));
					} else if (info.data.object.id.contains("s")) {
						if (info.data.object.id.equals(App.rongId))
							RongIM.getInstance().setCurrentUserInfo(new UserInfo(info.data.object.id, "家长-" + info.data.object.userName, Uri.parse(info.data.object.headImg)));
						RongIM.getInstance().refreshUserInfoCache(new UserInfo(info.data.object.id, "家长-" + info.data.object.userName, Uri.parse(info.data.object.headImg)));
					}
				} else if (info != null && info.msg != null) {
					showToast(info.msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	@Override
	public Group getGroupInfo(String s) {
		// Group ids are compared as strings through "" + hero.id, because RongIM passes the id as
		// a String.
		for (GruopListBean.Data.Object hero : heross) {
			if (("" + hero.id).equals(s)) {
				return new Group("" + hero.id, hero.groupName, Uri.parse(hero.groupImg));
			}
		}
		Log.e("群组", "UserId is ：" + s);
		// Returns null for an unknown group id after logging it.
		return null;
	}

	@Override
	public UserInfo getUserInfo(String s) {
		// Linear search by userId. On a match it returns userName without the role prefix used in
		// the cached entries.
		for (FriendListBean.Data.Object hero : heros) {
			if (hero.userId.equals(s)) {
				return new UserInfo(hero.userId, hero.userName, Uri.parse(hero.headImg));
			}
		}
		Log.e("用户端", "UserId is ：" + s);
		// On a miss, starts the asynchronous getLateInfo and returns null at once; the refreshed
		// cache supplies the entry later.
		getLateInfo(s);
		return null;
	}

	/**
	 * push的处理
	 */
	private void getConversationPush() {
		if (getIntent() != null) {
			// Both push extras must be present, or nothing happens.
			if (getIntent().hasExtra("PUSH_CONVERSATIONTYPE") && getIntent().hasExtra("PUSH_TARGETID")) {
				final String conversationType = getIntent().getStringExtra("PUSH_CONVERSATIONTYPE");
				final String targetId = getIntent().getStringExtra("PUSH_TARGETID");
				// Returns silently when RongIM or its client is not available.
				if (RongIM.getInstance() == null || RongIM.getInstance().getRongIMClient() == null) {
					return;
				}
				// Conversation.ConversationType.valueOf throws IllegalArgumentException if the
				// extra is not an enum constant name.
				RongIM.getInstance().getRongIMClient().getConversation(Conversation.ConversationType.valueOf(conversationType), targetId, new RongIMClient.ResultCallback<Conversation>() {
					@Override
					public void onSuccess(Conversation conversation) {
						if (conversation != null && !(conversation.getLatestMessage() instanceof ContactNotificationMessage)) {
							Uri uri = Uri.parse("rong://" + LodingInActivity.this.getApplicationInfo().packageName).buildUpon()
								.appendPath("conversation").appendPath(conversationType).appendQueryParameter("targetId", targetId).build();
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.setData(uri);
							LodingInActivity.this.startActivity(intent);
						}
					}

					@Override
					public void onError(RongIMClient.ErrorCode e) {
					}
				});
			}
		}
	}
}
