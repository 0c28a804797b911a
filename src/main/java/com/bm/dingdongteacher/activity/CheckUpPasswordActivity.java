/*
 * Shows a password field with a visibility toggle and a finish button that is enabled once the
 * field holds six or more characters. Tapping finish does not read the field; it finishes every
 * activity tracked by AppManager and opens the login screen. The eye button switches the field
 * between two input types using the showPasswordType flag, in the same way as the change-password
 * screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;

public class CheckUpPasswordActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton imageButtonShowPassword;
	private EditText editTextPassword;
	private Button buttonFinish;
	private int showPasswordType = 0;// 0表示不显示，1表示显示

	@Override
	public int inflateContentView() {
		return R.layout.activity_check_up_password;
	}

	@Override
	public void findViews() {
		editTextPassword = (EditText) findViewById(R.id.check_up_password);
		buttonFinish = (Button) findViewById(R.id.check_up_password_finish);
		imageButtonShowPassword = (ImageButton) findViewById(R.id.check_up_password_show);
	}

	@Override
	public void init() {
		setTitleText("设置密码");
		addTextListener();
	}

	@Override
	public void addListeners() {
		// The activity itself handles both clicks and dispatches on the view id in onClick.
		buttonFinish.setOnClickListener(CheckUpPasswordActivity.this);
		imageButtonShowPassword.setOnClickListener(CheckUpPasswordActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.check_up_password_show:
			showPassword();
			break;
		case R.id.check_up_password_finish:
			// The tracked activities are finished first, then the login screen is started from
			// this activity.
			AppManager.getAppManager().finishAllActivity();
			startActivity(new Intent(this, LodingInActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 密码改为显示或隐藏
	 */
	private void showPassword() {
		// 0 switches to the visible input type and icon, 1 switches back to hidden; any other
		// value leaves the field unchanged.
		if (showPasswordType == 0) {
			showPasswordType = 1;
			editTextPassword.setInputType(0x90);
			imageButtonShowPassword.setImageResource(R.mipmap.register_key_show);
		} else if (showPasswordType == 1) {
			showPasswordType = 0;
			editTextPassword.setInputType(0x81);
			imageButtonShowPassword.setImageResource(R.mipmap.register_key_no_show);
		}
	}

	private void addTextListener() {
		editTextPassword.addTextChangedListener(new TextWatcher() {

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
				// The threshold counts untrimmed characters, so six spaces enable the button,
				// while five or fewer characters disable it.
				if (temp.length() < 6) {
					buttonFinish.setEnabled(false);
				}
				if (temp.length() >= 6) {
					buttonFinish.setEnabled(true);
				}
			}
		});
	}
}
