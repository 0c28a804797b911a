/*
 * Drives the login screen's register and forgotten-password flows through Robolectric screens and
 * checks what the backend store ends up holding. No SMS is read; smsCode polls the store's
 * smsCodes map until the backend has written a code for the phone. Every read of the store's data
 * happens inside synchronized(store), the same monitor the polling lambda takes. Each test walks
 * the screens in order, launching the next one from the intent the previous screen started.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.bm.dingdongteacher.activity.ForgetPasswordActivity;
import com.bm.dingdongteacher.activity.LodingInActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.activity.RegisterActivity;
import com.bm.dingdongteacher.activity.RegisterAgreementActivity;
import com.bm.dingdongteacher.activity.SettingPasswordActivity;

import org.junit.Test;

import backend.BackendServer;
import backend.Store;

/** Register and forgotten password, from the login screen. */
public class AccountTest extends JobTestBase {

	/**
	 * Blocks until the backend has stored a code for this phone, then returns it; both the check
	 * and the read hold the store's monitor so they never see the map mid-update.
	 */
	private static String smsCode(final String phone) {
		final Store store = BackendServer.store();
		waitFor(() -> {
			synchronized (store) {
				return store.smsCodes.containsKey(phone);
			}
		});
		synchronized (store) {
			return store.smsCodes.get(phone);
		}
	}

	@Test
	public void registerWithSmsCodeThenLogIn() {
		LodingInActivity login = launch(LodingInActivity.class);
		click(login, R.id.loding_in_register);
		RegisterActivity register = launch(RegisterActivity.class, waitStarted(login));

		click(register, R.id.register_message);
		RegisterAgreementActivity agreement = launch(RegisterAgreementActivity.class, waitStarted(register));
		// The agreement text arrives after the screen starts, so the test first waits for
		// loadDataWithBaseURL to have been called, then checks the loaded data is not empty.
		waitFor(() -> shadowOf((WebView) agreement.findViewById(R.id.activity_detail_webview)).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf((WebView) agreement.findViewById(R.id.activity_detail_webview)).getLastLoadDataWithBaseURL().data.length() > 0);

		String phone = "13800000009";
		type(register, R.id.register_phone, phone);
		click(register, R.id.register_get_yzm);
		String code = smsCode(phone);
		type(register, R.id.register_password, "abcdef");
		((CheckBox) register.findViewById(R.id.register_cb)).setChecked(true);
		// Picks a code that surely differs from the real one: if the real code is "000000" it
		// types "111111", otherwise "000000".
		type(register, R.id.register_yzm, code.equals("000000") ? "111111" : "000000");
		click(register, R.id.register_finish);
		waitToast("验证码错误");

		// Same screen, phone and password as before; only the code changes, so success here shows
		// the earlier refusal came from the code alone.
		type(register, R.id.register_yzm, code);
		click(register, R.id.register_finish);
		assertEquals(MainActivity.class.getName(), waitStarted(register).getComponent().getClassName());
		Store store = BackendServer.store();
		synchronized (store) {
			// Registration must have stored the typed password against the new phone.
			assertEquals("abcdef", store.teacherByPhone(phone).password);
		}
	}

	@Test
	public void registerChecksItsFieldsInOrder() {
		RegisterActivity register = launch(RegisterActivity.class);
		// Seven digits. Each fix below clears one check and exposes the next, which fixes the
		// order: phone format, agreement box, password length, code length.
		type(register, R.id.register_phone, "1380000");
		click(register, R.id.register_finish);
		assertEquals("手机号格式不正确", lastDialogMessage());
		type(register, R.id.register_phone, "13800000008");
		click(register, R.id.register_finish);
		assertEquals("请勾选用户协议", lastDialogMessage());
		((CheckBox) register.findViewById(R.id.register_cb)).setChecked(true);
		type(register, R.id.register_password, "abc");
		click(register, R.id.register_finish);
		assertEquals("密码长度过短", lastDialogMessage());
		type(register, R.id.register_password, "abcdef");
		type(register, R.id.register_yzm, "12");
		click(register, R.id.register_finish);
		assertEquals("验证码长度过短", lastDialogMessage());
		// The expected toast shows this phone already belongs to an account, so asking for a code
		// is refused.
		type(register, R.id.register_phone, "13800000001");
		click(register, R.id.register_get_yzm);
		waitToast("该手机号已注册");
	}

	@Test
	public void forgottenPasswordSetsANewOneThatLogsIn() {
		String phone = "13800000003";
		LodingInActivity login = launch(LodingInActivity.class);
		click(login, R.id.loding_in_forget_password);
		ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, waitStarted(login));
		type(forget, R.id.forget_phone, phone);
		click(forget, R.id.forget_yzm_get);
		// The code comes straight from the store, so this step needs the backend to write it
		// before smsCode can return.
		type(forget, R.id.forget_yzm, smsCode(phone));
		click(forget, R.id.forget_password_next);
		Intent next = waitStarted(forget);
		assertEquals(SettingPasswordActivity.class.getName(), next.getComponent().getClassName());

		SettingPasswordActivity setting = launch(SettingPasswordActivity.class, next);
		type(setting, R.id.setting_password_password, "newpass1");
		click(setting, R.id.setting_password_finish);
		assertEquals(LodingInActivity.class.getName(), waitStarted(setting).getComponent().getClassName());

		// A fresh login screen: a password other than the new one is refused, then the new one
		// gets through.
		LodingInActivity again = launch(LodingInActivity.class);
		type(again, R.id.loding_in_phone, phone);
		type(again, R.id.loding_in_password, "123456");
		click(again, R.id.loding_in_bt_finish);
		waitToast("密码错误");
		type(again, R.id.loding_in_password, "newpass1");
		click(again, R.id.loding_in_bt_finish);
		// A non-null started intent means the login went on to another screen.
		assertNotNull(waitStarted(again));
	}
}
