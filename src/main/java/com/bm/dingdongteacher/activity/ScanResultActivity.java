/*
 * Shows the group that a scanned code points to and lets the user either join it or open its group
 * chat. init reads the saved token and the "groupId" intent extra, then getTwoCodeResult posts
 * them and fills the name, avatar and button label from the parsed TwoCodeBean. That bean is kept
 * in info, which the button handler reads to pick between addGroup and RongIM.startGroupChat. A
 * successful join calls getTwoCodeResult again, so the label is redrawn from fresh server data.
 */
package com.bm.dingdongteacher.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.TwoCodeBean;
import com.bm.dingdongteacher.picasso.PicassoFactory;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ScanResultActivity extends BaseActivity {
	private Button add_group;
	private String token;
	private TextView tv_group_name;
	private ImageView im_group;
	private String groupId;
	/**
	 * Stays null until the first reply parses, and is replaced on every refresh; the click handler
	 * reads only this field.
	 */
	private TwoCodeBean info;

	@Override
	public int inflateContentView() {
		return R.layout.activity_scan_result;
	}

	@Override
	public void findViews() {
		add_group = (Button) findViewById(R.id.add_group);
		im_group = (ImageView) findViewById(R.id.im_group);
		tv_group_name = (TextView) findViewById(R.id.tv_group_name);
	}

	@Override
	public void init() {
		setTitleText("扫码结果");
		// Falls back to an empty string when no token is stored, and that value is still sent with
		// both requests.
		token = getSharedPreferences("user_info", MODE_PRIVATE).getString(
				"UserToken", "");
		// May be null if the extra is missing; the same value goes to both requests and to
		// startGroupChat.
		groupId = getIntent().getStringExtra("groupId");
		getTwoCodeResult();
	}

	@Override
	public void addListeners() {
		add_group.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps before a reply arrives, or after a reply with a nonzero status, do nothing.
				if (info == null || info.status != 0) {
					return;
				}
				// Uses the same "0" test that chose the button label in onSuccess, so the label
				// and the action always agree.
				if ("0".equals(info.data.object.status)) {
					addGroup();
				} else {
					// If the chat SDK has no instance, the tap is silently ignored.
					if (RongIM.getInstance() != null) {
						RongIM.getInstance().startGroupChat(ScanResultActivity.this,
								groupId, info.data.object.groupName);
					}
				}

			}
		});
	}

	private <T> void getTwoCodeResult() {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//rongyun/saulQrCode");
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("groupId", groupId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===二维码结果===", result);
				Gson gson = new Gson();
				// Parsed into the field rather than a local so the button handler can read the
				// latest result.
				info = gson.fromJson(result, TwoCodeBean.class);
				if (info != null && info.status == 0) {
					tv_group_name.setText(info.data.object.groupName);
					if ("0".equals(info.data.object.status))
						add_group.setText("加入该群");
					else
						add_group.setText("进入该群");
					// Loads the image only when the URL is non-empty, with a placeholder shown
					// while it loads.
					if (!TextUtils.isEmpty(info.data.object.groupImg)) {
						PicassoFactory.createPicasso(ScanResultActivity.this)
								.load(info.data.object.groupImg)
								.placeholder(R.mipmap.default_icon)
								.into(im_group);
					}
				} else if (info != null && info.msg != null) {
					// A failed status with no msg shows nothing.
					showToast(info.msg);
				}
			}

			@Override
			public void onCancelled(
					Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

		});
	}

	/**
	 * Posts the same token, type and groupId as getTwoCodeResult, to the join endpoint.
	 */
	private <T> void addGroup() {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//rongyun/saulQrCodeAddGroup");
		params.addBodyParameter("token", token);
		params.addBodyParameter("type", "1");
		params.addBodyParameter("groupId", groupId);
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				try {
					JSONObject object = new JSONObject(new String(result));
					// optString returns an empty string when "status" is absent, so this
					// comparison cannot throw; any other status shows nothing.
					if (object.optString("status").equals("0")) {
						showToast("成功加入");
						// Re-fetches so the button switches to the open-chat label and action.
						getTwoCodeResult();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onCancelled(
					Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

		});
	}

}
