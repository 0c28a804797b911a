/*
 * Registers a teacher account from phone, verification code and password, then stores the session
 * and opens the main screen. The code button validates the phone and posts it; a server success
 * starts a 60-second TimeCount that keeps the button unclickable and shows the remaining seconds.
 * The finish button, enabled once the phone field reaches 11 characters, runs the checks in
 * isNullEndLogin and then register. A successful register writes phone, password, id and tokens
 * into the user_info preferences, launches MainActivity and asks AppManager to finish its
 * activities. The eye button toggles the password between hidden and shown.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bm.dingdongteacher.AppManager;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.Tools;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText editTextPhone;//手机号
    private EditText editTextYzm;//验证码
    private EditText editTextPassword;//密码
    private ImageButton imageButtonShowPassword;//显示密码
    private Button buttonGetYzm;//获取验证码按钮
    private Button buttonFinish;//完成注册按钮
    private CheckBox checkBox;
    /**
     * 0 while the password is masked, 1 while it is shown; showPassword flips it.
     */
    private int showPasswordType = 0;
    private TextView textViewRegisterMessage;
    /**
     * Created once in init with a 60000 ms total and 1000 ms tick, and restarted by each
     * successful code request.
     */
    private TimeCount mTimeCount;
    @Override
    public int inflateContentView() {
        return R.layout.activity_register;
    }
    @Override
    public void findViews() {
        checkBox = (CheckBox) findViewById(R.id.register_cb);
        textViewRegisterMessage = (TextView) findViewById(R.id.register_message);
        editTextPhone = (EditText) findViewById(R.id.register_phone);
        editTextYzm = (EditText) findViewById(R.id.register_yzm);
        editTextPassword = (EditText) findViewById(R.id.register_password);
        buttonGetYzm = (Button) findViewById(R.id.register_get_yzm);
        buttonFinish = (Button) findViewById(R.id.register_finish);
        imageButtonShowPassword = (ImageButton) findViewById(R.id.register_password_show);
    }
    @Override
    public void init() {
        // Underlines the agreement link; tapping it opens RegisterAgreementActivity.
        textViewRegisterMessage.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        setTitleText("注册");
        mTimeCount = new TimeCount(60000, 1000);
        addTextListener();
    }
    @Override
    public void addListeners() {
        textViewRegisterMessage.setOnClickListener(this);
        buttonGetYzm.setOnClickListener(this);
        buttonFinish.setOnClickListener(this);
        imageButtonShowPassword.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.register_get_yzm:
                // The trimmed phone is checked here so no code request goes out for a malformed
                // number; the same check repeats before registering.
                if (!Tools.validatePhone(editTextPhone.getText().toString().trim())) {
                    FastDialogUtils.getInstance().createSingleButtonDialog(this, "手机号格式不正确");
                    return;
                }

                getCode(editTextPhone.getText().toString().trim());
                break;
            case R.id.register_password_show:
                showPassword();
                break;
            case R.id.register_message:
                startActivity(new Intent(this, RegisterAgreementActivity.class));//注册协议
                break;
            case R.id.register_finish:
                isNullEndLogin();
                break;

        }

    }

    /**
     * Checks in a fixed order and shows a dialog only for the first failure: phone format,
     * agreement box ticked, password at least 6 characters, code at least 6 characters. For
     * example, a valid phone with the box unticked reports the agreement even when the password is
     * empty. Only when all pass does it call register with the trimmed values.
     */
    private void isNullEndLogin() {
        String szUserName = editTextPhone.getText().toString().trim();
        String szPwd = editTextPassword.getText().toString().trim();
        String szCode = editTextYzm.getText().toString().trim();
        if (!Tools.validatePhone(szUserName)) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "手机号格式不正确");
        } else if (!checkBox.isChecked()) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "请勾选用户协议");
        } else if (editTextPassword.length() < 6) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "密码长度过短");
        } else if (editTextYzm.length() < 6) {
            FastDialogUtils.getInstance().createSingleButtonDialog(this, "验证码长度过短");
        } else {
            register(szUserName, szPwd, szCode);
        }
    }

    /**
     * No progress dialog is shown here; the countdown starts only when the server reports success,
     * so a failed request leaves the button clickable.
     */
    private <T> void getCode(String phone) {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//teacher/getRegVerifyCode");
        params.addBodyParameter("cellphone", phone);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                if (JsonUtil.isSuccess(result)) {
                    mTimeCount.start();
                }else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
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

    private <T> void register(final String phone, final String password, final String code) {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//teacher/register");
        params.addBodyParameter("cellphone", phone);
        params.addBodyParameter("verifyCode", code);
        params.addBodyParameter("password", password);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    // UserToken written here is the key PersonalProfileActivity reads to
                    // authenticate its requests; commit writes synchronously before the next
                    // screen starts.
                    SharedPreferences sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("UserPhone", phone);
                    editor.putString("UserPassword", password);
                    editor.putString("UserId", JsonUtil.GetStringByLevel(result, "data", "object", "id"));
                    editor.putString("UserToken", JsonUtil.GetStringByLevel(result, "data", "object", "token"));
                    editor.putString("UserTeacherToken", JsonUtil.GetStringByLevel(result, "data", "object", "teacherToken"));
                    editor.putString("isLoding", "true");
                    editor.commit();
                    startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                    AppManager.getAppManager().finishAllActivity();
                }else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                // xUtils calls onFinished after success, error or cancel, so the dialog closes on
                // every outcome even where a branch above already stopped it.
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Each tap switches between the two input types and swaps the icon to match; the typed text
     * stays.
     */
    private void showPassword() {
        if (showPasswordType == 0) {
            showPasswordType = 1;
            editTextPassword.setInputType(144);
            imageButtonShowPassword.setImageResource(R.mipmap.register_key_show);
        } else if (showPasswordType == 1) {
            showPasswordType = 0;
            editTextPassword.setInputType(129);
            imageButtonShowPassword.setImageResource(R.mipmap.register_key_no_show);
        }
    }

    private void addTextListener() {
        editTextPhone.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables the finish button at exactly 11 characters and disables it below that;
                // longer input leaves the button as it was.
                if (temp.length() < 11) {
                    buttonFinish.setEnabled(false);
                }
                if (temp.length() == 11) {
                    buttonFinish.setEnabled(true);
                }
            }
        });
    }

    /**
     * Drives the code button's cooldown: each tick relabels it and the end makes it tappable
     * again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() { //计时完毕时触发
            // When the countdown ends the button becomes clickable again with a retry label.
            buttonGetYzm.setText("重新验证");
            buttonGetYzm.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) { //计时过程显示
            buttonGetYzm.setClickable(false);
            // Integer division floors the seconds, so 59400 ms remaining shows 59s后重新获取.
            buttonGetYzm.setText(millisUntilFinished / 1000 + "s后重新获取");
        }
    }

}
