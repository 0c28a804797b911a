/*
 * Lets a signed-in user change the phone number bound to the account through a two-step server
 * exchange. Tapping the get-code button validates the number and posts it to request a
 * verification code. Only on a success reply does TimeCount start its 60-second countdown, which
 * keeps that button unclickable and shows the seconds left. The text watchers keep the next button
 * disabled until the phone field holds 11 characters and the code field 6; the click handler
 * re-checks both and posts them with the stored token. On success the new number is saved to the
 * user_info preferences, the login screen is opened and the tracked activities are finished.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.Tools;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

	private Button buttonNext;
	private Button buttonGetYam;
	/**
	 * Created once in init; started only after the server accepts a code request.
	 */
	private TimeCount mTimeCount;
	private EditText editTextPhone, editTextYzm;

	@Override
	public int inflateContentView() {
		return R.layout.activity_bind_phone;
	}

	@Override
	public void findViews() {
		buttonNext = (Button) findViewById(R.id.bind_phone_next);
		buttonGetYam = (Button) findViewById(R.id.bind_phone_yzm_get);
		editTextPhone = (EditText) findViewById(R.id.bind_phone_phone);
		editTextYzm = (EditText) findViewById(R.id.bind_phone_yzm);
	}

	@Override
	public void init() {
		setTitleText("更换手机");
		// 60,000 ms in total with 1,000 ms ticks gives about one onTick per second, so the label
		// counts down from about 60s before onFinish restores the button.
		mTimeCount = new TimeCount(60 * 1000, 1000);// 构造CountDownTimer对象
		addTextListener();
	}

	@Override
	public void addListeners() {
		buttonNext.setOnClickListener(this);
		buttonGetYam.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_phone_yzm_get:
			// The number is checked again here because the watchers only ever disable the next
			// button, never the get-code button; an invalid number stops with a dialog and sends
			// no request.
			if (!Tools.validatePhone(editTextPhone.getText().toString().trim())) {
				FastDialogUtils.getInstance().createSingleButtonDialog(BindPhoneActivity.this, "请输入正确的手机号码");
				return;
			}
			getCode(editTextPhone.getText().toString().trim());
			break;
		case R.id.bind_phone_next:
			if (!Tools.validatePhone(editTextPhone.getText().toString().trim())) {
				FastDialogUtils.getInstance().createSingleButtonDialog(BindPhoneActivity.this, "请输入正确的手机号码");
				return;
			}
			// Only the length is checked locally; whether the code matches is decided by the
			// server's reply.
			if (editTextYzm.getText().toString().trim().length() != 6) {
				FastDialogUtils.getInstance().createSingleButtonDialog(BindPhoneActivity.this, "请输入正确的验证码");
				return;
			}
			toFinish(editTextPhone.getText().toString().trim(), editTextYzm.getText().toString().trim());
			break;
		}
	}

	// 验证码
	private <T> void getCode(final String phone) {
		// The countdown is not started before the reply, so a rejected or failed request leaves
		// the button ready for another try.
		String url = "https://service.dingdong.example/dingdong-app//setting/getVerifyCode";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("cellphone", phone);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (JsonUtil.isSuccess(result)) {
					mTimeCount.start();// 开始计时
				} else {
					// On a non-success reply the server's msg field is shown, or a dash if it
					// comes back empty.
					String errorMessage = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(errorMessage) ? "-" : errorMessage);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Every error the library reports ends with this same no-network message, whatever
				// its cause.
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}

	// 提交
	private <T> void toFinish(final String phone, String yzm) {
		// The token saved under UserToken in the same user_info preferences is sent with the new
		// number and code.
		SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
		String url = "https://service.dingdong.example/dingdong-app//setting/changePhone";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("cellphone", phone);
		params.addBodyParameter("verifyCode", yzm);
		params.addBodyParameter("token", sharedPreferences.getString("UserToken", ""));
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if (JsonUtil.isSuccess(result)) {
					SharedPreferences user_info = getSharedPreferences("user_info", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = user_info.edit();
					// Only the phone entry is updated locally; commit writes it synchronously
					// before the screen changes.
					editor.putString("UserPhone", phone);
					editor.commit();
					// The login activity is started first, then every activity tracked by
					// AppManager is finished, so the user is returned to sign-in.
					startActivity(new Intent(BindPhoneActivity.this, LodingInActivity.class));
					AppManager.getAppManager().finishAllActivity();
				} else {
					String errorMessage = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(errorMessage) ? "-" : errorMessage);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	private void addTextListener() {
		editTextPhone.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// temp is the text recorded in beforeTextChanged. A length above 11 matches
				// neither branch and leaves the button in its previous state.
				if (temp.length() < 11) {
					buttonNext.setEnabled(false);
				}
				// Both fields must be complete. For example, if the phone reaches 11 characters
				// while the code has 5, the button stays disabled; the code watcher then enables
				// it when the code reaches 6.
				if (temp.length() == 11) {
					if (editTextYzm.getText().toString().trim().length() == 6) {
						buttonNext.setEnabled(true);
					} else {
						buttonNext.setEnabled(false);
					}

				}
			}
		});
		editTextYzm.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Mirrors the phone watcher: a code reaches the enable branch only at exactly 6
				// characters with an 11-character trimmed phone.
				if (temp.length() < 6) {
					buttonNext.setEnabled(false);
				}
				if (temp.length() == 6) {
					if (editTextPhone.getText().toString().trim().length() == 11) {
						buttonNext.setEnabled(true);
					} else {
						buttonNext.setEnabled(false);
					}
				}
			}
		});
	}


	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {

		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			buttonGetYam.setText("重新验证");
			buttonGetYam.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Clickability is reset on every tick, so the button stays locked for the whole
			// countdown; for example, 42,300 ms left is shown as 42s.
			buttonGetYam.setClickable(false);
			buttonGetYam.setText(+millisUntilFinished / 1000 + "s后重新获取");
		}
	}
}
