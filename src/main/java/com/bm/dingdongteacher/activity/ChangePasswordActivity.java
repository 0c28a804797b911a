/*
 * Changes the signed-in user's password by posting the old and new values with the stored token.
 * Two eye buttons each flip their field between a hidden and a visible input type, each tracked by
 * its own int flag. Text watchers enable the finish button once both fields are non-empty, while
 * the click handler also requires six trimmed characters in each before sending. A success reply
 * finishes the tracked activities and opens the login screen; a failure shows the server's msg. A
 * progress dialog covers the request and is stopped from every callback.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ChangePasswordActivity extends BaseActivity {

	private EditText editTextOlderPassword, editTextNewPassword;
	private ImageButton imageButtonShowOlderPassword, imageButtonShowNewPassword;
	/**
	 * Only the values 0 and 1 are handled by showOlderPassword; any other value would make the
	 * toggle do nothing.
	 */
	private int showOlderPasswordType = 0;// 0表示不显示，1表示显示
	private int showNewPasswordType = 0;// 0表示不显示，1表示显示
	private Button buttonFinish;

	@Override
	public int inflateContentView() {
		return R.layout.activity_change_password;
	}

	@Override
	public void findViews() {
		imageButtonShowOlderPassword = (ImageButton) findViewById(R.id.change_password_older_show);
		imageButtonShowNewPassword = (ImageButton) findViewById(R.id.change_password_new_show);
		editTextOlderPassword = (EditText) findViewById(R.id.change_password_older);
		editTextNewPassword = (EditText) findViewById(R.id.change_password_new);
		buttonFinish = (Button) findViewById(R.id.change_password_finish);
	}

	@Override
	public void init() {
		setTitleText("修改密码");
		addTextListener();
	}

	@Override
	public void addListeners() {
		buttonFinish.setOnClickListener(listener);
		imageButtonShowOlderPassword.setOnClickListener(listener);
		imageButtonShowNewPassword.setOnClickListener(listener);

	}

	/**
	 * One shared listener serves the finish button and both eye buttons, dispatching on the view
	 * id.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.change_password_older_show:
				showOlderPassword();
				break;
			case R.id.change_password_new_show:
				showNewPassword();
				break;
			case R.id.change_password_finish:
				// Only a lower bound of 6 trimmed characters is checked here; this method has no
				// upper-length check.
				if (editTextOlderPassword.getText().toString().trim().length() < 6) {
					FastDialogUtils.getInstance().createSingleButtonDialog(ChangePasswordActivity.this,
							"请输入6至12位原始密码");
					return;
				}
				if (editTextNewPassword.getText().toString().trim().length() < 6) {
					FastDialogUtils.getInstance().createSingleButtonDialog(ChangePasswordActivity.this,
							"请输入6至12位新密码");
					return;
				}
				// Trimmed values are sent, so leading or trailing spaces in either field never
				// reach the server.
				changePassword(editTextOlderPassword.getText().toString().trim(),
						editTextNewPassword.getText().toString().trim());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 显示原始密码
	 */
	private void showOlderPassword() {
		// Each tap flips the flag and sets the field's input type and icon to the opposite state;
		// the same two input-type values are used as a pair by every toggle on this screen.
		if (showOlderPasswordType == 0) {
			showOlderPasswordType = 1;
			editTextOlderPassword.setInputType(0x90);
			imageButtonShowOlderPassword.setImageResource(R.mipmap.register_key_show);
		} else if (showOlderPasswordType == 1) {
			showOlderPasswordType = 0;
			editTextOlderPassword.setInputType(0x81);
			imageButtonShowOlderPassword.setImageResource(R.mipmap.register_key_no_show);
		}
	}

	private <T> void changePassword(final String old, String newPassword) {

		// The token is read from the user_info preferences under UserToken.
		String userToken = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
		// Started before the request and stopped in onSuccess, onError, onCancelled and
		// onFinished, so one start is followed by more than one stop.
		mDialogHelper.startProgressDialog();
		String url = "https://service.dingdong.example/dingdong-app//teacher/changePassword";
		RequestParams params = new RequestParams(url);
		params.addBodyParameter("password", old);
		params.addBodyParameter("token", userToken);
		params.addBodyParameter("newPassword", newPassword);
		x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				if (JsonUtil.isSuccess(result)) {
					showToast("密码修改成功");
					// All tracked activities are finished first, then the login screen is started
					// from this activity.
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(ChangePasswordActivity.this, LodingInActivity.class));
				} else {
					String errorMessage = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(errorMessage) ? "-" : errorMessage);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				// onFinished runs after the outcome callback, so the dialog is stopped here a
				// second time.
				mDialogHelper.stopProgressDialog();
			}
		});
	}

	/**
	 * 显示新密码
	 */
	private void showNewPassword() {
		// The same toggle as showOlderPassword, applied to the new-password field and its eye
		// button.
		if (showNewPasswordType == 0) {
			showNewPasswordType = 1;
			editTextNewPassword.setInputType(0x90);
			imageButtonShowNewPassword.setImageResource(R.mipmap.register_key_show);
		} else if (showNewPasswordType == 1) {
			showNewPasswordType = 0;
			editTextNewPassword.setInputType(0x81);
			imageButtonShowNewPassword.setImageResource(R.mipmap.register_key_no_show);
		}
	}

	private void addTextListener() {
		editTextNewPassword.addTextChangedListener(new TextWatcher() {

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
				// These watchers only require a non-empty field: one character in each enables the
				// button, and a tap then reaches the 6-character checks in the click handler.
				if (temp.length() < 1) {
					buttonFinish.setEnabled(false);
				}
				if (temp.length() >= 1) {
					// The other field is trimmed, so a field holding only spaces keeps the button
					// disabled.
					if (editTextOlderPassword.getText().toString().trim().length() < 1) {
						buttonFinish.setEnabled(false);
					} else {
						buttonFinish.setEnabled(true);
					}
				}
			}
		});
		editTextOlderPassword.addTextChangedListener(new TextWatcher() {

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
				if (temp.length() < 1) {
					buttonFinish.setEnabled(false);
				}
				if (temp.length() >= 1) {
					if (editTextNewPassword.getText().toString().trim().length() < 1) {
						buttonFinish.setEnabled(false);
					} else {
						buttonFinish.setEnabled(true);
					}
				}
			}
		});
	}
}
