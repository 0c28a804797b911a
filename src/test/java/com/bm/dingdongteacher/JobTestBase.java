package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.activity.HomeWorkRecipientActivity;
import com.bm.dingdongteacher.activity.LodingInActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.fragment.MainFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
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

	/**
	 * Waits until the main screen's home tab has its three answers: the grid with its marks, the home data, and the
	 * teacher's classes, which only the sign-in taps read.
	 */
	protected static void waitHome(final MainActivity m) {
		final AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.home_grid_view);
		waitFor(() -> {
			Field classes = MainFragment.class.getDeclaredField("classList");
			classes.setAccessible(true);
			Fragment home = m.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
			return grid.getCount() == 8 && grid.getChildCount() == 8 && !text(m, R.id.tv_leave_reason).isEmpty()
					&& classes.get(home) != null;
		});
	}

	/** As waitFor, letting 250 ms of the emulated clock pass each round: Picasso's dispatcher hands its images over 200 ms later on it. */
	protected static void waitForPicasso(Callable<Boolean> condition) {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			return condition.call();
		});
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

	/** Clicks a view of a row, popup or dialog; earlier toasts are forgotten, as with click(Activity, int). */
	protected static void click(View parent, int id) {
		ShadowToast.reset();
		parent.findViewById(id).performClick();
		idle();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Measures and lays out the activity's window at 480x800, as the next frame would. */
	protected static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	/** The inner ListView of the PullToRefreshListView of that id. */
	protected static ListView pullList(Activity a, int id) {
		return (ListView) a.findViewById(id).findViewById(android.R.id.list);
	}

	/** A drag on the PullToRefreshListView (direction -1 up, 1 down) by 100dp, after scrolling to the matching end. */
	protected static void pull(Activity a, int id, int direction) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(id);
		ListView lv = (ListView) ptr.findViewById(android.R.id.list);
		layout(a);
		lv.setSelection(direction < 0 ? lv.getCount() - 1 : 0);
		layout(a);
		float dy = direction * 100 * a.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 5; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 5, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
		idle();
	}

	/** Waits for a paged list's first page (10 rows and the header), pulls up and waits for the second. */
	protected static ListView twoPages(Activity a, int id) {
		ListView lv = pullList(a, id);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		pull(a, id, -1);
		waitFor(() -> lv.getAdapter().getCount() == 21);
		return lv;
	}

	/**
	 * With two pages shown: long-presses the first row and takes the popup's item; waits for its toast and for the
	 * reload of page one alone, then pulls up and waits for page two again.
	 */
	protected static void actThenPullUp(Activity a, int id, int item, String toast) {
		ListView lv = pullList(a, id);
		longPress(lv, 1);
		click(popup(), item);
		waitToast(toast);
		waitFor(() -> lv.getAdapter().getCount() == 11);
		pull(a, id, -1);
		waitFor(() -> lv.getAdapter().getCount() == 21);
	}

	/** The list row at the position (a pull list's header counts), bound anew by the adapter. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	protected static String rowText(AdapterView<?> list, int position, int id) {
		return text(row(list, position), id);
	}

	/** Long-presses the row at the position; returns the content of the newest popup (null if none was shown). */
	protected static View longPress(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, 0);
		idle();
		return popup();
	}

	/** The content of the newest popup window, or null. */
	protected static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p == null ? null : p.getContentView();
	}

	/** Types the value into the newest dialog's field and taps its confirm (the app's input dialogs). */
	protected static void inputDialog(int field, String value) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(field)).setText(value);
		d.findViewById(R.id.change_name_dialog_confirm).performClick();
		idle();
	}

	/** Taps the screen's row that opens an input dialog, then inputDialog(field, value). */
	protected static void inputDialog(Activity a, int row, int field, String value) {
		click(a, row);
		inputDialog(field, value);
	}

	/** Taps the positive button of the newest alert dialog. */
	protected static void confirmAlert() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps the form's recipient row (ll_people) and opens the picker it starts, with the extras given, loaded. */
	protected static HomeWorkRecipientActivity openPicker(Activity form) {
		click(form, R.id.ll_people);
		HomeWorkRecipientActivity picker = launch(HomeWorkRecipientActivity.class, waitStarted(form));
		waitFor(() -> ((ListView) picker.findViewById(R.id.lv_student)).getAdapter() != null);
		return picker;
	}

	/** Confirms the picker; returns the result it hands back to the form. */
	protected static Intent confirmPicker(HomeWorkRecipientActivity picker) {
		click(picker, R.id.tv_right_operate);
		return shadowOf(picker).getResultIntent();
	}

	/** Picks the teacher's only class (all classes, its box ticked) in the form's picker; returns the picker's result. */
	protected static Intent pickOnlyClass(Activity form) {
		HomeWorkRecipientActivity picker = openPicker(form);
		ListView classes = (ListView) picker.findViewById(R.id.lv_class);
		assertEquals(1, classes.getAdapter().getCount());
		click(picker, R.id.ll_all_class);
		row(classes, 0).findViewById(R.id.cb_1).performClick();
		return confirmPicker(picker);
	}
}
