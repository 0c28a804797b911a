package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.SignRecordActivity;
import com.bm.dingdongteacher.views.dateselect.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import backend.BackendServer;
import backend.SchoolData;
import backend.Store;

/** A class's sign-in records of a day, the calendar by month, and signing a student in by hand. */
public class SignRecordTest extends JobTestBase {

	/** From the home grid: today's records, another class, the previous month, a day tapped, 补签, today. */
	@Test
	public void recordsByClassAndDayAndSignIn() {
		final SignRecordActivity sign = launch(SignRecordActivity.class, LeaveTest.fromHome("13800000002", 0));
		// today in class 1: one late, one normal
		waitFor(() -> "2人".equals(text(sign, R.id.tv_all_num)));
		assertEquals("一年级(1)班", text(sign, R.id.tv_title0));
		Calendar now = Calendar.getInstance();
		final String thisMonth = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月";
		assertEquals(thisMonth, text(sign, R.id.tvCurrentMonth));
		assertEquals("1人", text(sign, R.id.tv_late_num));
		assertEquals("陈思琪", rowText(sign, R.id.lv_late, 0, R.id.tv_name));
		assertEquals("迟到了", rowText(sign, R.id.lv_late, 0, R.id.tv_reason));
		assertEquals(View.GONE, sign.findViewById(R.id.ll_no_sign).getVisibility());
		assertEquals(View.GONE, sign.findViewById(R.id.ll_leave).getVisibility());
		assertEquals(1, calendars(sign));

		// the class chooser: class 2, where one is on leave
		click(sign, R.id.ll_title);
		ListView classes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_item);
		assertEquals(2, classes.getAdapter().getCount());
		classes.performItemClick(row(classes, 1), 1, 1);
		idle();
		waitFor(() -> sign.findViewById(R.id.ll_leave).getVisibility() == View.VISIBLE);
		assertEquals("一年级(2)班", text(sign, R.id.tv_title0));
		assertEquals("赵一鸣", rowText(sign, R.id.lv_leave, 0, R.id.tv_name));
		assertEquals("请假", rowText(sign, R.id.lv_leave, 0, R.id.tv_reason));
		assertEquals(1, calendars(sign));

		// the previous month: its first day has no sign-ins
		Calendar prev = Calendar.getInstance();
		prev.add(Calendar.MONTH, -1);
		final String prevMonth = prev.get(Calendar.YEAR) + "年" + (prev.get(Calendar.MONTH) + 1) + "月";
		click(sign, R.id.ll_PreMonth);
		waitFor(() -> sign.findViewById(R.id.ll_no_sign).getVisibility() == View.VISIBLE);
		assertEquals(prevMonth, text(sign, R.id.tvCurrentMonth));
		assertEquals("2人", text(sign, R.id.tv_no_sign_num));
		assertEquals(View.GONE, sign.findViewById(R.id.ll_leave).getVisibility());
		assertEquals(1, calendars(sign));

		// a day tapped on the calendar, and 补签 for its first not-signed student
		tapDay(sign, 2);
		waitFor(() -> "2人".equals(text(sign, R.id.tv_no_sign_num)));
		ListView noSign = (ListView) sign.findViewById(R.id.lv_sign);
		assertEquals("赵一鸣", rowText(sign, R.id.lv_sign, 0, R.id.tv_name));
		ShadowToast.reset();
		row(noSign, 0).findViewById(R.id.tv_sign).performClick();
		waitToast("补签成功");
		Store store = BackendServer.store();
		synchronized (store) {
			SchoolData.Sign added = SchoolData.signs(store).get(SchoolData.signs(store).size() - 1);
			assertEquals(3, added.studentId);
			assertEquals(String.format("%04d-%02d-02", prev.get(Calendar.YEAR), prev.get(Calendar.MONTH) + 1), added.date);
			assertEquals(0, added.status);
		}
		waitFor(() -> "1人".equals(text(sign, R.id.tv_no_sign_num)));
		assertEquals("孙悦", rowText(sign, R.id.lv_sign, 0, R.id.tv_name));
		assertEquals(1, calendars(sign));

		// 请假 for the last not-signed student: kept as on leave that day, listed under 请假
		ShadowToast.reset();
		row(noSign, 0).findViewById(R.id.tv_leave).performClick();
		waitToast("确认请假成功");
		synchronized (store) {
			SchoolData.Sign leave = SchoolData.signs(store).get(SchoolData.signs(store).size() - 1);
			assertEquals(4, leave.studentId);
			assertEquals(4, leave.status);
		}
		waitFor(() -> sign.findViewById(R.id.ll_no_sign).getVisibility() == View.GONE);
		assertEquals("孙悦", rowText(sign, R.id.lv_leave, 0, R.id.tv_name));

		// a month chosen in the picker (this one) and the previous one again: each queries its first day
		click(sign, R.id.tvCurrentMonth);
		popup().findViewById(R.id.tv_ok).performClick();
		waitFor(() -> thisMonth.equals(text(sign, R.id.tvCurrentMonth)));
		assertFirstOfThisMonth(sign);
		click(sign, R.id.ll_PreMonth);
		waitFor(() -> prevMonth.equals(text(sign, R.id.tvCurrentMonth)));
		assertEquals("2人", text(sign, R.id.tv_no_sign_num));
		click(sign, R.id.ll_NextMonth);
		waitFor(() -> thisMonth.equals(text(sign, R.id.tvCurrentMonth)));
		assertFirstOfThisMonth(sign);

		// back to today
		click(sign, R.id.tv_today);
		waitFor(() -> sign.findViewById(R.id.ll_no_sign).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, sign.findViewById(R.id.ll_leave).getVisibility());
		assertFalse(sign.findViewById(R.id.lv_sign).isShown());
		assertEquals(1, calendars(sign));
	}

	/** Class 2 on the first of this month: today's records if today is the first, else no one signed. */
	private static void assertFirstOfThisMonth(SignRecordActivity a) {
		if (DateUtil.getDay() == 1) {
			assertEquals(View.GONE, a.findViewById(R.id.ll_no_sign).getVisibility());
		} else {
			assertEquals("2人", text(a, R.id.tv_no_sign_num));
		}
	}

	/** A student who signed in meanwhile can't be signed in by hand: the server's refusal is shown, the lists stay. */
	@Test
	public void signInRefusedWhenSignedMeanwhile() {
		loginAs("13800000001");
		final SignRecordActivity sign = launch(SignRecordActivity.class);
		waitFor(() -> "2人".equals(text(sign, R.id.tv_all_num)));
		click(sign, R.id.ll_PreMonth);
		waitFor(() -> sign.findViewById(R.id.ll_no_sign).getVisibility() == View.VISIBLE);
		Calendar prev = Calendar.getInstance();
		prev.add(Calendar.MONTH, -1);
		Store store = BackendServer.store();
		synchronized (store) {
			SchoolData.Sign s = new SchoolData.Sign();
			s.id = store.nextId();
			s.studentId = 1;
			s.date = String.format("%04d-%02d-01", prev.get(Calendar.YEAR), prev.get(Calendar.MONTH) + 1);
			s.time = "07:58:00";
			SchoolData.signs(store).add(s);
		}
		ListView noSign = (ListView) sign.findViewById(R.id.lv_sign);
		assertEquals("刘小宇", rowText(sign, R.id.lv_sign, 0, R.id.tv_name));
		ShadowToast.reset();
		row(noSign, 0).findViewById(R.id.tv_sign).performClick();
		waitToast("该学生当天已签到");
		assertEquals("2人", text(sign, R.id.tv_no_sign_num));
		synchronized (store) {
			assertEquals(6, SchoolData.signs(store).size());
		}
	}

	// ---- helpers ----

	private static int calendars(SignRecordActivity a) {
		return ((LinearLayout) a.findViewById(R.id.ll_view1)).getChildCount();
	}

	private static String rowText(SignRecordActivity a, int list, int position, int id) {
		return rowText((ListView) a.findViewById(list), position, id);
	}

	/** Taps the day's cell of the month the calendar shows (seven columns, rows of 40dp, Sunday first). */
	private static void tapDay(SignRecordActivity a, int day) {
		layout(a);
		LinearLayout holder = (LinearLayout) a.findViewById(R.id.ll_view1);
		View card = holder.getChildAt(holder.getChildCount() - 1);
		String[] ym = text(a, R.id.tvCurrentMonth).replace("月", "").split("年");
		int pos = DateUtil.getWeekDayOfFirst(Integer.parseInt(ym[0]), Integer.parseInt(ym[1])) + day - 1;
		float x = card.getWidth() / 7f * (pos % 7 + 0.5f);
		float y = 40 * a.getResources().getDisplayMetrics().density * (pos / 7 + 0.5f);
		long t = SystemClock.uptimeMillis();
		ShadowToast.reset();
		card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		card.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
