/*
 * Sets a new password for the phone number passed in the Intent. A TextWatcher enables the finish
 * button only while the entered text is at least six characters long, and the eye button toggles
 * the field between hidden and visible text. Finishing posts the phone and the trimmed password to
 * setNewPassword. On success it stores both in the "user_info" preferences, closes every activity
 * through AppManager and opens the login screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * @ClassName: SettingPasswordActivity
 * @Package com.bm.dingdongteacher.activity
 * @Description: 设置密码
 */
public class SettingPasswordActivity extends BaseActivity {

	private Button buttonFinish;
	private EditText editTextPassword;
	private ImageButton imageButtonShowPassword;

	/**
	 * 0 means the password is hidden and 1 means it is shown. showPassword flips between the two
	 * and changes the icon to match.
	 */
	private int showPasswordType = 0;// 显示密码相关参数
	private String phone;// 手机号

	@Override
	public int inflateContentView() {
		return R.layout.activity_setting_password;
	}

	@Override
	public void findViews() {
		buttonFinish = (Button) findViewById(R.id.setting_password_finish);
		imageButtonShowPassword = (ImageButton) findViewById(R.id.setting_password_password_show);
		editTextPassword = (EditText) findViewById(R.id.setting_password_password);
	}

	@Override
	public void init() {
		setTitleText("设置密码");
		// The phone number arrives under the extra key "type". getStringExtra returns null when
		// that extra is absent.
		phone=getIntent().getStringExtra("type");
		addTextListener();
	}

	@Override
	public void addListeners() {
		imageButtonShowPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPassword();
			}
		});
		//点击完成按钮
		buttonFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置密码
				setingPassword(phone, editTextPassword.getText().toString().trim());
			}
		});
	}
	
	/*
	 * 用来设置新密码
	 * */
	@SuppressWarnings("hiding")
	private <T> void setingPassword(final String phone,final String password) {

		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//teacher/setNewPassword");
		// The password comes in already trimmed, because the click handler calls trim() before
		// passing it here.
		params.addBodyParameter("phone", phone);
		params.addBodyParameter("newPassword", password);// 新密码
		
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onSuccess(String result) {
				if(JsonUtil.isSuccess(result)){
					// The new credentials are saved under "UserPhone" and "UserPassword" only
					// after the server confirms the change.
					SharedPreferences sharedPreferences=getSharedPreferences("user_info", Context.MODE_PRIVATE); 
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putString("UserPhone",phone );
					editor.putString("UserPassword",password );
					editor.commit();
					// All activities are closed through AppManager first, and then the login
					// screen is started.
					AppManager.getAppManager().finishAllActivity();
					startActivity(new Intent(SettingPasswordActivity.this,LodingInActivity.class));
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
			}
		});
	}
	
	/**
	 * @Title: showPassword 
	 * @Description: 显示/隐藏密码
	 */
	private void showPassword() {
		// Each press switches the input type and swaps the icon, from register_key_show to
		// register_key_no_show and back.
		if (showPasswordType == 0) {
			showPasswordType = 1;
			editTextPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);// 显示密码
			imageButtonShowPassword.setImageResource(R.mipmap.register_key_show);
		} else if (showPasswordType == 1) {
			showPasswordType = 0;
			editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);// 隐藏密码
			imageButtonShowPassword
					.setImageResource(R.mipmap.register_key_no_show);
		}
	}
	
	/**
	 * @Title: addTextListener 
	 * @Description: 控制按钮点击事件的
	 */
	private void addTextListener(){
		editTextPassword.addTextChangedListener(new TextWatcher() {
			 // Keeps the sequence passed to beforeTextChanged, and afterTextChanged reads its
			 // length to decide the button state.
			 private CharSequence temp ;
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
				temp =s;
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The two checks are complementary, so exactly one runs on each change: a length
				// of 5 disables the button and a length of 6 enables it.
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
