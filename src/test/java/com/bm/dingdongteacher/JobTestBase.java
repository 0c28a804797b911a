package com.bm.dingdongteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.dingdongteacher.activity.LodingInActivity;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import backend.BackendServer;

/** Shared base of the job tests: starts the backend stand-in, sets the proxy, and drives screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	@BeforeClass
	public static void startBackend() {
		BackendServer.start();
	}

	/**
	 * Each test starts from the seeded school, and with a fresh Picasso: its singleton outlives a test in the
	 * sandbox, but Robolectric quits its dispatcher thread when the test ends.
	 */
	@Before
	public void freshBackend() throws Exception {
		BackendServer.reset();
		Field singleton = Picasso.class.getDeclaredField("singleton");
		singleton.setAccessible(true);
		singleton.set(null, null);
	}

	/** Logs in on the login screen as a user would (seed password "123456"); returns the screen it opened. */
	protected static Intent loginAs(String phone) {
		LodingInActivity login = launch(LodingInActivity.class);
		type(login, R.id.loding_in_phone, phone);
		type(login, R.id.loding_in_password, "123456");
		click(login, R.id.loding_in_bt_finish);
		return waitStarted(login);
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent());
	}

	/** Runs the main looper and waits (bounded) until the condition holds, letting HTTP callbacks arrive. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (System.currentTimeMillis() < end) {
				ShadowLooper.idleMainLooper();
				if (condition.call()) {
					return;
				}
				Thread.sleep(30);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		throw new AssertionError("timed out waiting");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the latest toast says the text, and returns it. */
	protected static String waitToast(final String text) {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for the next activity the given one starts, and returns its intent. */
	protected static Intent waitStarted(final Activity from) {
		final Intent[] found = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				found[0] = shadowOf(from).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The message of the newest alert dialog (FastDialogUtils' dialogs). */
	protected static String lastDialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks the view; toasts shown before the click are forgotten, so that waitToast sees only new ones. */
	protected static void click(Activity a, int id) {
		ShadowToast.reset();
		View v = a.findViewById(id);
		v.performClick();
		idle();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
