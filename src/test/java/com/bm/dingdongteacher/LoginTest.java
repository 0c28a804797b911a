package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.bm.dingdongteacher.activity.LodingInActivity;
import com.bm.dingdongteacher.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/** Log in with phone and password. */
public class LoginTest extends JobTestBase {

	@Test
	public void badPhoneAndWrongPasswordAreRefusedThenLoginOpensMain() throws Exception {
		LodingInActivity login = launch(LodingInActivity.class);
		type(login, R.id.loding_in_phone, "12345");
		type(login, R.id.loding_in_password, "123456");
		click(login, R.id.loding_in_bt_finish);
		assertEquals("手机号格式不正确", lastDialogMessage());

		type(login, R.id.loding_in_phone, "13800000001");
		type(login, R.id.loding_in_password, "654321");
		click(login, R.id.loding_in_bt_finish);
		waitToast("密码错误");

		Intent main = loginAs("13800000001");
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		SharedPreferences user = RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE);
		assertEquals("1", user.getString("UserId", ""));
		assertEquals(1, backend.BackendServer.store().teacherByToken(user.getString("UserToken", "")).id);
		waitFor(() -> RongIM.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED && "t1".equals(App.rongId));

		// the IM kit asks for a stranger (a group member, no friend): it is cached, the signed-in user stays the same
		waitFor(() -> RongIM.getInstance().getUserInfo("s4") != null);
		assertEquals("家长-孙梅", RongIM.getInstance().getUserInfo("s4").getName());
		Field current = RongIM.class.getDeclaredField("mCurrentUserInfo");
		current.setAccessible(true);
		assertEquals("t1", ((UserInfo) current.get(RongIM.getInstance())).getUserId());
	}

	/** Phone and password go to the backend over TLS alone (no plain HTTP way leads to it). */
	@Test
	public void loginTravelsOverTls() {
		System.clearProperty("http.proxyHost");
		try {
			assertEquals(MainActivity.class.getName(), loginAs("13800000001").getComponent().getClassName());
		} finally {
			backend.BackendServer.start();
		}
	}
}
