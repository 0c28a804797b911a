/*
 * Exercises the settings screens against the in-process backend store: logout and the service
 * call, the push switches, changing the password, rebinding the phone with an SMS code, feedback
 * and three text screens, cache clearing and sharing, the version check with APK download, and the
 * password-check screen. Tests that change account data first add their own teacher with
 * newTeacher and log in with that phone, leaving the seeded teachers untouched. Store fields are
 * inspected inside synchronized (store) blocks. keyIn edits each field's existing Editable so the
 * screens' text watchers react as they do to typing.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.bm.dingdongteacher.activity.AboutUsActivity;
import com.bm.dingdongteacher.activity.BindPhoneActivity;
import com.bm.dingdongteacher.activity.ChangePasswordActivity;
import com.bm.dingdongteacher.activity.CheckUpPasswordActivity;
import com.bm.dingdongteacher.activity.FeedbackActivity;
import com.bm.dingdongteacher.activity.HelpCenterActivity;
import com.bm.dingdongteacher.activity.LodingInActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.activity.ServeAgreementActivity;
import com.bm.dingdongteacher.activity.SetPushActivity;
import com.bm.dingdongteacher.activity.SettingActivity;
import com.bm.dingdongteacher.utils.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Settings and what they open; the password screen nothing opens. */
public class SettingTest extends JobTestBase {

	/** A new teacher in the store (password "123456"), so that changes stay out of the seed teachers. */
	private static Store.Teacher newTeacher(String phone) {
		// The id is taken and the teacher added inside a single synchronized block on the store.
		Store store = BackendServer.store();
		synchronized (store) {
			Store.Teacher t = new Store.Teacher();
			t.id = store.nextId();
			t.cellphone = phone;
			t.password = "123456";
			t.teacherName = "新老师";
			store.teachers.add(t);
			return t;
		}
	}

	private static String token() {
		// Returns an empty string when no token has been saved.
		return RuntimeEnvironment.getApplication().getSharedPreferences("user_info", Context.MODE_PRIVATE)
				.getString("UserToken", "");
	}

	/** Types into the field's own text, as keys do (the screens' watchers read that text). */
	private static void keyIn(Activity a, int id, String text) {
		Editable e = ((EditText) a.findViewById(id)).getText();
		// Replacing the whole range of the existing Editable, rather than setting new text, keeps
		// the same Editable so its watchers fire. It also wipes any earlier input, for example
		// "12345" fully replaced by "123456".
		e.replace(0, e.length(), text);
	}

	@Test
	public void logoutFromTheMeTabEndsTheTokenAndOpensLogin() {
		Intent toMain = loginAs("13800000003");
		// The token is captured right after login so that, after logout, the test can check the
		// server no longer knows it.
		String token = token();
		MainActivity main = launch(MainActivity.class, toMain);
		click(main, R.id.rlyout_my);
		click(main, R.id.mine_setting);
		SettingActivity setting = launch(SettingActivity.class, shadowOf(main).getNextStartedActivity());
		assertEquals("设置", text(setting, R.id.tv_title_bar));

		click(setting, R.id.setting_service);
		// The service row asks for confirmation before dialing, and confirming starts an
		// ACTION_CALL intent.
		confirmAlert();
		Intent call = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4001234567", call.getDataString());

		click(setting, R.id.setting_cancel);
		assertEquals("确认退出吗？", lastDialogMessage());
		confirmAlert();
		// waitStarted blocks until logout has completed and the login screen has been opened.
		Intent login = waitStarted(setting);
		assertEquals(LodingInActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(main.isFinishing() && setting.isFinishing());
		assertEquals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED,
				RongIM.getInstance().getCurrentConnectionStatus());
		synchronized (BackendServer.store()) {
			// A null lookup shows the logout request removed the token server-side.
			assertNull(BackendServer.store().teacherByToken(token));
		}

		// This screen is opened after logout while the old token is stale, so a second logout must
		// be refused with the expired-login toast and leave no dialog showing.
		SettingActivity stale = launch(SettingActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		click(stale, R.id.setting_cancel);
		confirmAlert();
		waitToast("登录已失效，请重新登录");
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void pushSwitchesShowAndFlipTheStore() {
		Store.Teacher t = newTeacher("13713000001");
		// isNews is set to 1 before login, so the screen's first load sees it; isSystem is left at
		// its default, so bt_a should show on and bt_b off.
		t.isNews = 1;
		loginAs(t.cellphone);
		final SetPushActivity push = launch(SetPushActivity.class);
		waitFor(() -> shadowOf(push.findViewById(R.id.set_push_bt_b).getBackground()).getCreatedFromResId() == R.mipmap.set_push_off);
		assertEquals(R.mipmap.set_push_on, shadowOf(push.findViewById(R.id.set_push_bt_a).getBackground()).getCreatedFromResId());

		// Each tap flips one flag: bt_a turns isNews from 1 to 0 and bt_b turns isSystem from 0 to
		// 1, as the store check confirms.
		click(push, R.id.set_push_bt_a);
		waitFor(() -> shadowOf(push.findViewById(R.id.set_push_bt_a).getBackground()).getCreatedFromResId() == R.mipmap.set_push_off);
		click(push, R.id.set_push_bt_b);
		waitFor(() -> shadowOf(push.findViewById(R.id.set_push_bt_b).getBackground()).getCreatedFromResId() == R.mipmap.set_push_on);
		synchronized (BackendServer.store()) {
			assertEquals(1, t.isSystem);
			assertEquals(0, t.isNews);
		}
	}

	@Test
	public void changePasswordChecksBothThenOnlyTheNewOneLogsIn() {
		Store.Teacher t = newTeacher("13713000002");
		loginAs(t.cellphone);
		ChangePasswordActivity change = launch(ChangePasswordActivity.class);
		// "12345" is five characters, below the 6–12 rule, so a local dialog rejects it.
		keyIn(change, R.id.change_password_older, "12345");
		keyIn(change, R.id.change_password_new, "abcdef");
		click(change, R.id.change_password_finish);
		assertEquals("请输入6至12位原始密码", lastDialogMessage());
		keyIn(change, R.id.change_password_older, "123456");
		keyIn(change, R.id.change_password_new, "abc");
		click(change, R.id.change_password_finish);
		assertEquals("请输入6至12位新密码", lastDialogMessage());
		// Both lengths are valid here but the old password is wrong, so the refusal comes as a
		// toast rather than a dialog.
		keyIn(change, R.id.change_password_older, "654321");
		keyIn(change, R.id.change_password_new, "abcdef");
		click(change, R.id.change_password_finish);
		waitToast("原密码错误");

		keyIn(change, R.id.change_password_older, "123456");
		click(change, R.id.change_password_finish);
		waitToast("密码修改成功");
		assertEquals(LodingInActivity.class.getName(), waitStarted(change).getComponent().getClassName());
		assertTrue(change.isFinishing());

		LodingInActivity login = launch(LodingInActivity.class);
		type(login, R.id.loding_in_phone, t.cellphone);
		type(login, R.id.loding_in_password, "123456");
		click(login, R.id.loding_in_bt_finish);
		// After the change the old password must fail and only "abcdef" must log in.
		waitToast("密码错误");
		type(login, R.id.loding_in_password, "abcdef");
		click(login, R.id.loding_in_bt_finish);
		assertEquals(MainActivity.class.getName(), waitStarted(login).getComponent().getClassName());
	}

	@Test
	public void bindPhoneWithTheCodeSentThenLoginWithTheNewPhone() {
		Store.Teacher t = newTeacher("13713000003");
		loginAs(t.cellphone);
		BindPhoneActivity bind = launch(BindPhoneActivity.class);
		// This phone already belongs to another teacher, so asking for a code is refused.
		keyIn(bind, R.id.bind_phone_phone, "13800000001");
		click(bind, R.id.bind_phone_yzm_get);
		waitToast("该手机号已被绑定");
		keyIn(bind, R.id.bind_phone_phone, "13713000004");
		click(bind, R.id.bind_phone_yzm_get);
		Store store = BackendServer.store();
		// The code appears in the store's smsCodes once the request has reached the backend.
		waitFor(() -> {
			synchronized (store) {
				return store.smsCodes.containsKey("13713000004");
			}
		});
		String code;
		synchronized (store) {
			code = store.smsCodes.get("13713000004");
		}
		// Builds a code certain to differ from the real one by changing only its first digit: 9
		// becomes 0 and any other digit becomes 9, so 4821 becomes 9821.
		keyIn(bind, R.id.bind_phone_yzm, (code.charAt(0) == '9' ? '0' : '9') + code.substring(1));
		click(bind, R.id.bind_phone_next);
		waitToast("验证码错误");
		keyIn(bind, R.id.bind_phone_yzm, code);
		click(bind, R.id.bind_phone_next);
		assertEquals(LodingInActivity.class.getName(), waitStarted(bind).getComponent().getClassName());
		synchronized (store) {
			assertEquals("13713000004", t.cellphone);
		}
		// loginAs with the new phone returns an intent to MainActivity, showing the rebinding took
		// effect.
		assertEquals(MainActivity.class.getName(), loginAs("13713000004").getComponent().getClassName());
	}

	@Test
	public void feedbackIsStoredAndTheTextScreensShowTheirBrochures() {
		Store.Teacher t = newTeacher("13713000005");
		loginAs(t.cellphone);
		FeedbackActivity feedback = launch(FeedbackActivity.class);
		click(feedback, R.id.feed_back_finish);
		// The empty-content check is read at once, with no wait, because it happens before any
		// request.
		assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
		type(feedback, R.id.feed_back_content, "希望增加成绩查询");
		// The counter shows 500 minus the typed length: these 8 characters leave 492.
		assertEquals("还剩492字", text(feedback, R.id.feed_back_hint_number));
		click(feedback, R.id.feed_back_finish);
		waitToast("感谢您宝贵的意见，我们会尽快优化解决。");
		assertTrue(feedback.isFinishing());
		Store store = BackendServer.store();
		synchronized (store) {
			List<?> all = store.list("feedbacks", Object.class);
			// The record's type is not needed: the last feedback is serialized with the backend's
			// Gson and its content field is searched.
			assertTrue(backend.Json.GSON.toJson(all.get(all.size() - 1)).contains("\"content\":\"希望增加成绩查询\""));
		}

		assertBrochure(launch(HelpCenterActivity.class), "帮助中心");
		assertBrochure(launch(AboutUsActivity.class), "关于我们");
		assertBrochure(launch(ServeAgreementActivity.class), "服务协议");
	}

	private static void assertBrochure(Activity a, final String heading) {
		final WebView web = (WebView) a.findViewById(R.id.activity_detail_webview);
		// Waits until the page HTML has been loaded into the WebView, then looks for the heading
		// in an h3.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h3>" + heading + "</h3>"));
	}

	@Test
	public void clearCacheShowsTheSizeThenZeroAndShareOpensTheShareSheet() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "img.cache"));
		// 2048 bytes of cache show as "2K" (2048 / 1024 = 2).
		out.write(new byte[2048]);
		out.close();
		SettingActivity setting = launch(SettingActivity.class);
		assertEquals("2K", text(setting, R.id.setting_clear_cache_tv));
		click(setting, R.id.setting_clear_cache);
		// The looper is moved 2 seconds ahead so delayed clearing work and its toast run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("已清除缓存2K", ShadowToast.getTextOfLatestToast());
		assertEquals("0K", text(setting, R.id.setting_clear_cache_tv));
		assertEquals(0, app.getCacheDir().list().length);
		click(setting, R.id.setting_clear_cache);
		// A second clear with nothing left only reports that there is no cache.
		assertEquals("暂无缓存。", ShadowToast.getTextOfLatestToast());

		click(setting, R.id.setting_share);
		Intent chooser = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual ACTION_SEND intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("示例教育", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.text_share) + " http://sharesdk.cn", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void aNewerVersionIsDownloadedAndHandedToTheInstallerAnEqualOneIsLatest() throws Exception {
		final SettingActivity setting = launch(SettingActivity.class);
		// im_version becomes visible once the version check sees the store's newer version.
		waitFor(() -> setting.findViewById(R.id.im_version).getVisibility() == View.VISIBLE);
		click(setting, R.id.setting_version_upgrade);
		assertEquals("本地更新", lastDialogMessage());
		confirmAlert();
		Intent start = shadowOf(setting).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals("http://203.0.113.10/static/teacher-1.1.apk", start.getStringExtra("Key_Down_Url"));

		// The service is created and started here with the captured intent, because Robolectric
		// only records startService calls.
		UpdateService service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1).get();
		final Intent[] install = new Intent[1];
		// A one-element array lets the lambda hand back the intent it found, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The downloaded APK lies under the service's external files directory.
		assertTrue(apk.getPath().startsWith(service.getExternalFilesDir(null).getPath()));
		Store store = BackendServer.store();
		synchronized (store) {
			// The installed file must match the served file byte for byte.
			assertArrayEquals(store.files.get("static/teacher-1.1.apk").bytes, Files.readAllBytes(apk.toPath()));
		}

		String newer;
		synchronized (store) {
			newer = store.version.version;
			// The store's version is lowered and is restored in finally, so later tests see the
			// newer version even if an assertion here fails.
			store.version.version = "1.0";
		}
		try {
			final SettingActivity again = launch(SettingActivity.class);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			// With "1.0" no update badge shows, and the upgrade tap only reports that the app is
			// up to date.
			assertFalse(again.findViewById(R.id.im_version).getVisibility() == View.VISIBLE);
			click(again, R.id.setting_version_upgrade);
			assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());

			synchronized (store) {
				// "1.0.1" must again count as newer and bring the badge back.
				store.version.version = "1.0.1";
			}
			final SettingActivity third = launch(SettingActivity.class);
			waitFor(() -> third.findViewById(R.id.im_version).getVisibility() == View.VISIBLE);
		} finally {
			synchronized (store) {
				store.version.version = newer;
			}
		}
	}

	@Test
	public void checkUpPasswordTogglesShowingAndNeedsSixCharacters() {
		CheckUpPasswordActivity check = launch(CheckUpPasswordActivity.class);
		EditText password = (EditText) check.findViewById(R.id.check_up_password);
		// The finish button stays disabled until the input reaches six characters.
		assertFalse(check.findViewById(R.id.check_up_password_finish).isEnabled());
		keyIn(check, R.id.check_up_password, "12345");
		assertFalse(check.findViewById(R.id.check_up_password_finish).isEnabled());
		keyIn(check, R.id.check_up_password, "123456");
		assertTrue(check.findViewById(R.id.check_up_password_finish).isEnabled());
		click(check, R.id.check_up_password_show);
		// Each tap of the show toggle switches the input type, first to visible password and then
		// back to a plain text password.
		assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
		click(check, R.id.check_up_password_show);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
		click(check, R.id.check_up_password_finish);
		assertTrue(check.isFinishing());
		// Finishing this screen opens the login screen.
		assertEquals(LodingInActivity.class.getName(), shadowOf(check).getNextStartedActivity().getComponent().getClassName());
	}
}
