/*
 * Runs the settings menu. Most rows simply open another activity. init fills in the cache size
 * synchronously and starts an asynchronous version check, which sets url and the up flag that the
 * upgrade row reads later. Clearing the cache goes through a Handler message delayed by 1.5 s
 * while a progress dialog shows. Logging out first asks for confirmation, then posts the token,
 * wipes the stored login values, logs out of RongIM, opens the login screen and closes every
 * activity through AppManager.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.UpVersionBean;
import com.bm.dingdongteacher.utils.DataCleanManager;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.UpdateService;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @Title: SettingActivity.java
 * @Package com.bm.dingdongteacher.activity
 * @Description:设置
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout layoutSetPush;// 推送设置
	private RelativeLayout layoutChangePassword;// 修改密码
	private RelativeLayout layoutBindPhone;// 绑定手机
	private RelativeLayout layoutClearCanche;// 清除缓存
	private RelativeLayout layoutAboutUs;// 关于我们
	private RelativeLayout layoutServiceMessage;// 服务协议
	private RelativeLayout layoutFeedBack;// 意见反馈
	private RelativeLayout layoutHelpCenter;// 帮助中心
	private RelativeLayout layoutVersionUpgrade;// 版本更新
	private Button buttonCancel;// 退出登录
	private TextView tvDataSise;// 缓存数目
	private ImageView im_version;// 新版本提示

	private RelativeLayout settingService;// 客户服务
	private RelativeLayout settingShare;// 分享
	
	/**
	 * Holds the size text returned by DataCleanManager.getTotalCacheSize. onClick treats the
	 * literal "0K" as an empty cache. If reading the size throws, the previous value stays,
	 * starting from "".
	 */
	private String dataS = "";// 缓存数目
	/**
	 * Set only in getVersion's success branch. Until that reply arrives, a tap on the upgrade row
	 * reports that the app is already up to date.
	 */
	private boolean up = false;// 是否有新版本
	

	@Override
	public int inflateContentView() {
		return R.layout.activity_setting;
	}

	@Override
	public void findViews() {
		tvDataSise = (TextView) findViewById(R.id.setting_clear_cache_tv);
		layoutSetPush = (RelativeLayout) findViewById(R.id.setting_set_push);
		layoutChangePassword = (RelativeLayout) findViewById(R.id.setting_change_password);
		layoutBindPhone = (RelativeLayout) findViewById(R.id.setting_bind_phone);
		layoutClearCanche = (RelativeLayout) findViewById(R.id.setting_clear_cache);
		layoutAboutUs = (RelativeLayout) findViewById(R.id.setting_about_us);
		layoutServiceMessage = (RelativeLayout) findViewById(R.id.setting_service_message);
		layoutFeedBack = (RelativeLayout) findViewById(R.id.setting_feedback);
		layoutHelpCenter = (RelativeLayout) findViewById(R.id.setting_help_center);
		layoutVersionUpgrade = (RelativeLayout) findViewById(R.id.setting_version_upgrade);
		buttonCancel = (Button) findViewById(R.id.setting_cancel);
		im_version = (ImageView)findViewById(R.id.im_version);
		settingService = (RelativeLayout)findViewById(R.id.setting_service);
		settingShare = (RelativeLayout)findViewById(R.id.setting_share);
	}

	@Override
	public void init() {
		setTitleText("设置");
		// The cache size is read immediately. The version check returns later through its
		// callback.
		getDataSise();
		getVersion();
	}

	@Override
	public void addListeners() {
		layoutSetPush.setOnClickListener(this);
		layoutChangePassword.setOnClickListener(this);
		layoutBindPhone.setOnClickListener(this);
		layoutClearCanche.setOnClickListener(this);
		layoutAboutUs.setOnClickListener(this);
		layoutServiceMessage.setOnClickListener(this);
		layoutFeedBack.setOnClickListener(this);
		layoutHelpCenter.setOnClickListener(this);
		layoutVersionUpgrade.setOnClickListener(this);
		buttonCancel.setOnClickListener(this);
		settingService.setOnClickListener(this);
		settingShare.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_set_push:
			startActivity(new Intent(this, SetPushActivity.class));
			break;
		case R.id.setting_change_password:
			startActivity(new Intent(this, ChangePasswordActivity.class));
			break;
		case R.id.setting_bind_phone:
			startActivity(new Intent(this, BindPhoneActivity.class));
			break;
		case R.id.setting_clear_cache:
			// Only the exact text "0K" counts as "no cache". Any other text, including the initial
			// "", starts clearing.
			if (!dataS.equals("0K")) {
				clearApp();
			}else {
				showToast("暂无缓存。");
			}
			break;
		case R.id.setting_about_us:
			startActivity(new Intent(this, AboutUsActivity.class));
			break;
		case R.id.setting_service_message:
			startActivity(new Intent(this, ServeAgreementActivity.class));
			break;
		case R.id.setting_feedback:
			startActivity(new Intent(this, FeedbackActivity.class));
			break;
		case R.id.setting_help_center:
			startActivity(new Intent(this, HelpCenterActivity.class));
			break;
		case R.id.setting_version_upgrade:
			// up and url are set together in getVersion, so when up is true url already holds the
			// download link that is handed to UpdateService as "Key_Down_Url".
			if (up) {
				FastDialogUtils.getInstance().createCustomDialog(this,
						"版本更新", "本地更新", "取消", "确认", new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								Intent intent = new Intent(SettingActivity.this,
										UpdateService.class);
								intent.putExtra("Key_App_Name", "示例教育(教师端)");
								intent.putExtra("Key_Down_Url", url);
								startService(intent);
							}
						});
			} else {
				showToast("已是最新版本");
			}
			break;
		case R.id.setting_service://客户服务
			// After confirmation this fires Intent.ACTION_CALL, which dials the number directly
			// instead of opening the dialer.
			FastDialogUtils.getInstance().createCustomDialog(this,
					"拨打电话", "4001234567", "取消", "确认", new View.OnClickListener() {	
						@Override
						public void onClick(View view) { 
							if (!"4001234567".equals("")) {
								Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+"4001234567"));
								startActivity(intent);
							}
						}
					});
			break;
		case R.id.setting_share:
			showShare();
			break;
		case R.id.setting_cancel:
			// Logging out needs a second confirmation, given through this dialog.
			FastDialogUtils.getInstance().createCustomDialog(this,
					"确认退出吗？", new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lodingOut();
						}
					});
			break;
		default:
			break;
		}
	}
	
	/*
	 * 退出登录
	 */
	private <T> void lodingOut() {
		// The preferences object is final because the callback writes to it after the reply
		// arrives.
		final SharedPreferences sharedPreferences=getSharedPreferences("user_info", Context.MODE_PRIVATE); 
		String userToken=sharedPreferences.getString("UserToken", "");
		// This progress dialog is closed in onFinished, which xUtils calls after onSuccess,
		// onError or onCancelled.
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//teacher/logout");
		params.addBodyParameter("token", userToken);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					// All three login values are cleared, and commit writes them synchronously
					// before the app moves to the login screen.
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("isLoding", "false");
					editor.putString("UserToken", "");
					editor.putString("token", "");
					editor.commit();
					// The order is RongIM logout, then opening the login activity, then AppManager
					// closing all open activities.
					RongIM.getInstance().logout();
					startActivity(new Intent(SettingActivity.this,LodingInActivity.class));
					AppManager.getAppManager().finishAllActivity();
				}else{
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
			}
		});
		
	}

	/**
	 * @Title: clearApp 
	 * @Description: 清除应用程序的缓存数据
	 */
	private void clearApp() {
		mDialogHelper.startProgressDialog();
		// Message code 1 is the only case handleMessage acts on. The 1500 ms delay keeps the
		// progress dialog on screen before the clearing work runs.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessageDelayed(msg, 1500);
	}

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the thread
	 * constructing the activity. This is the only place the cache is actually cleared.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				DataCleanManager.clearAllCache(SettingActivity.this);
				// dataS still holds the size from before the clear, because getDataSise only runs
				// on the next line, so the toast reports how much was removed.
				showToast("已清除缓存" + dataS);
				getDataSise();
				mDialogHelper.stopProgressDialog();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * @Title: getDataSise 
	 * @Description:获取当前缓存的数目
	 */
	private void getDataSise() {
		try {
			// Any exception is swallowed, which leaves dataS and the label at their previous
			// value.
			dataS = DataCleanManager.getTotalCacheSize(this);
		} catch (Exception e) {
		}
		tvDataSise.setText(dataS);
	}

	/**
	 * Stays null until getVersion succeeds, and it is read by the upgrade dialog's confirm action.
	 */
	private String url;// 下载地址

	/**
	 * @Title: getVersion 
	 * @Description: 获取版本号
	 */
	private <T> void getVersion() {
		// This dialog is stopped in onSuccess and onError rather than in onFinished.
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//other/getVersion");
		params.addBodyParameter("type", "1");
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Gson gson = new Gson();
				// The whole reply is parsed with Gson into UpVersionBean. A status of 0 is taken
				// as success, and data.object then supplies downloadLink and version.
				UpVersionBean info = gson.fromJson(result, UpVersionBean.class);
				if (info != null && info.status == 0) {
					url = "http://203.0.113.10/static/" + info.data.object.downloadLink;
					// A result of 0 or more means the installed version is the same or newer, so
					// the badge is hidden. For example, installed "1.9" against server "1.10"
					// gives -1, so the badge shows and up becomes true.
					if (compareVersion(getAppInfo(), info.data.object.version) >= 0) {
						im_version.setVisibility(View.GONE);
						up = false;
					} else {
						im_version.setVisibility(View.VISIBLE);
						up = true;
					}
				} else if (info != null && info.msg != null) {
					showToast(info.msg);
				}
			}

			@Override
			public void onCancelled(CancelledException cex) {
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * @Title: showShare 
	 * @Description: 一键分享
	 */
	private void showShare() {
		// ShareSDK is initialised on every share tap, just before the share sheet is built.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题
		oks.setTitle("示例教育");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://sharesdk.cn");
		// text是分享文本
		oks.setText(getString(R.string.text_share));
		oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
		oks.setUrl("http://sharesdk.cn");
		// comment是我对这条分享的评论
		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		oks.show(SettingActivity.this);
	}

	/**
	 * @Title: getAppInfo 
	 * @Description: 获取版本号
	 * @return return String
	 */
	private String getAppInfo() {
		try {
			// Returns this package's versionName, which compareVersion splits on dots. Any
			// exception makes the method return null.
			String pkName = SettingActivity.this.getPackageName();
			String versionName = SettingActivity.this.getPackageManager()
					.getPackageInfo(pkName, 0).versionName;
			int versionCode = SettingActivity.this.getPackageManager()
					.getPackageInfo(pkName, 0).versionCode;
			return versionName;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 逐段比较版本号（如 1.9 < 1.10 < 1.10.1），返回正数、0 或负数
	 */
	private int compareVersion(String version, String other) {
		// The dot is escaped because split takes a regex. The loop runs to the longer length and
		// counts missing segments as 0, so "1.10" equals "1.10.0".
		String[] parts = version.split("\\."), otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++) {
			// Integer.parseInt throws NumberFormatException on a non-numeric segment. Only the
			// sign of the returned difference is meaningful; for example "1.9" against "1.10"
			// returns 9 - 10 = -1 at the second segment.
			int diff = (i < parts.length ? Integer.parseInt(parts[i]) : 0) - (i < otherParts.length ? Integer.parseInt(otherParts[i]) : 0);
			if (diff != 0) {
				return diff;
			}
		}
		return 0;
	}
}
