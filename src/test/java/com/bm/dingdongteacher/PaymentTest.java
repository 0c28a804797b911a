package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.activity.HomeWorkRecipientActivity;
import com.bm.dingdongteacher.activity.PaymentActivity;
import com.bm.dingdongteacher.activity.PaymentDetailActivity;
import com.bm.dingdongteacher.activity.PaymentProgressActivity;
import com.bm.dingdongteacher.activity.PaymentReleaseActivity;
import com.bm.dingdongteacher.activity.PaymentReleaseContentActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.PaymentArea;
import backend.Store;

/** J32-J34: payments list, publishing and editing, progress with reminders, description. */
public class PaymentTest extends JobTestBase {

	/** J32: pages of ten; revoke the newest, edit it and send it again, open its progress, delete it. */
	@Test
	public void listRevokeEditAndDelete() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		PaymentArea.Payment seeded;
		synchronized (store) {
			seeded = PaymentArea.payments(store).get(0);
			for (int i = 1; i <= 10; i++) {
				PaymentArea.Payment p = new PaymentArea.Payment();
				p.id = store.nextId();
				p.teacherId = 1;
				p.title = "资料费" + i;
				p.content = "资料";
				p.money = "10";
				p.className = "一年级(1)班";
				PaymentArea.payments(store).add(0, p); // older than the seeded one
			}
		}
		PaymentActivity list = launch(PaymentActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_payment).findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11); // 10 rows + the header
		View first = row(lv, 1);
		assertEquals("秋季校服费", text(first, R.id.tv_title));
		assertEquals("￥120", text(first, R.id.tv_price));
		assertEquals("1/2", text(first, R.id.tv_count));
		assertEquals("无手续费", text(first, R.id.tv_content));
		assertEquals("2017-09-10 09:00", text(first, R.id.tv_date));
		pull(list, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(list, -1);
		waitToast("已到最后一页");

		longPress(lv, 1);
		assertEquals(View.GONE, popup().findViewById(R.id.albums).getVisibility());
		click(popup(), R.id.photograph);
		waitToast("撤销缴费成功");
		waitFor(() -> text(row(lv, 1), R.id.tv_count).equals("已撤销"));
		synchronized (store) {
			assertEquals("0", seeded.flag);
		}
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		longPress(lv, 1);
		assertEquals(View.GONE, popup().findViewById(R.id.photograph).getVisibility());
		click(popup(), R.id.albums);
		PaymentReleaseActivity edit = launch(PaymentReleaseActivity.class, waitStarted(list));
		waitFor(() -> text(edit, R.id.tv_title).equals("秋季校服费"));
		assertEquals("一年级(1)班", text(edit, R.id.tv_people));
		assertEquals("120.0", text(edit, R.id.tv_price));
		assertEquals("2017-09-30 18:00:00", text(edit, R.id.tv_time));
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_other)).isChecked());
		setInDialog(edit, R.id.ll_price, "150");
		click(edit, R.id.tv_right_operate);
		waitToast("发布缴费成功");
		synchronized (store) {
			assertEquals("1", seeded.flag);
			assertEquals("150", seeded.money);
			assertEquals(2, seeded.notes.size());
			assertTrue(seeded.notes.get(0).paid); // who paid stays paid
		}

		pull(list, 1);
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_price).equals("￥150"));
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		Intent progress = waitStarted(list);
		assertEquals(PaymentProgressActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(seeded.id + "", progress.getStringExtra("id"));
		longPress(lv, 1);
		click(popup(), R.id.phone);
		waitToast("删除成功");
		waitFor(() -> text(row(lv, 1), R.id.tv_title).equals("资料费1"));
		synchronized (store) {
			assertFalse(PaymentArea.payments(store).contains(seeded));
		}
	}

	/** J33: each missing field is refused in order (and empty or "0" amounts); recipients through the picker; publish. */
	@Test
	public void publishWithEachFieldInTurn() throws Exception {
		loginAs("13800000001");
		PaymentReleaseActivity release = launch(PaymentReleaseActivity.class);
		click(release, R.id.tv_right_operate);
		waitToast("请输入标题");
		setInDialog(release, R.id.ll_title, "");
		waitToast("请输入标题");
		ShadowDialog.getLatestDialog().dismiss();
		setInDialog(release, R.id.ll_title, "春游费");
		assertEquals("春游费", text(release, R.id.tv_title));
		click(release, R.id.tv_right_operate);
		waitToast("请输入续费说明");

		click(release, R.id.ll_explain);
		PaymentReleaseContentActivity editor = launch(PaymentReleaseContentActivity.class, waitStarted(release));
		click(editor, R.id.bt_sure);
		waitToast("请输入缴费说明");
		type(editor, R.id.et_content, "十月春游的车费和门票。");
		click(editor, R.id.bt_sure);
		release.onActivityResult(PaymentReleaseActivity.PAYMENT_CONTENT, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		click(release, R.id.tv_right_operate);
		waitToast("请输入价格");

		setInDialog(release, R.id.ll_price, "");
		waitToast("请输入金额");
		setInDialog(release, R.id.ll_price, "0");
		waitToast("请输入大于0的金额");
		ShadowDialog.getLatestDialog().dismiss();
		setInDialog(release, R.id.ll_price, "80");
		assertEquals("80", text(release, R.id.tv_price));
		click(release, R.id.tv_right_operate);
		waitToast("请输入时间");

		// OK on the deadline wheel as it opened (today, now)
		click(release, R.id.ll_time);
		click(popup(), R.id.tv_ok);
		String shown = text(release, R.id.tv_time);
		// no recipients chosen: the server refuses it
		click(release, R.id.tv_right_operate);
		waitToast("发布缴费失败");

		click(release, R.id.ll_people);
		HomeWorkRecipientActivity picker = launch(HomeWorkRecipientActivity.class, waitStarted(release));
		ListView classes = (ListView) picker.findViewById(R.id.lv_class);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 1);
		click(picker, R.id.ll_all_class);
		row(classes, 0).findViewById(R.id.cb_1).performClick();
		click(picker, R.id.tv_right_operate);
		release.onActivityResult(PaymentReleaseActivity.PAYMENT_PEOPLE, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals("一年级(1)班", text(release, R.id.tv_people));
		click(release, R.id.cb_other);
		click(release, R.id.tv_right_operate);
		waitToast("发布缴费成功");
		assertTrue(release.isFinishing());
		Store store = BackendServer.store();
		synchronized (store) {
			List<PaymentArea.Payment> all = PaymentArea.payments(store);
			PaymentArea.Payment p = all.get(all.size() - 1);
			assertEquals("春游费", p.title);
			assertEquals("十月春游的车费和门票。", p.content);
			assertEquals("80", p.money);
			assertEquals(0, p.isFee);
			assertEquals("1", p.objectId);
			assertEquals(new SimpleDateFormat("yyyy年M月d日HH:mm", Locale.CHINA).parse(shown),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(p.endDate));
			assertEquals(2, p.notes.size());
			assertFalse(p.notes.get(0).paid);
		}
	}

	/** J34: paid and unpaid parents, remind one, and the payment's description. */
	@Test
	public void progressRemindAndDescription() {
		loginAs("13800000001");
		PaymentProgressActivity progress = launch(PaymentProgressActivity.class, new Intent().putExtra("id", "1"));
		ListView lv = (ListView) progress.findViewById(R.id.lv_progress).findViewById(android.R.id.list);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("秋季校服费", text(progress, R.id.tv_title));
		assertEquals("￥120", text(progress, R.id.tv_price));
		assertEquals("1/2", text(progress, R.id.tv_count));
		assertEquals("无手续费", text(progress, R.id.tv_charge));
		View paid = row(lv, 1);
		assertEquals("刘建国", text(paid, R.id.tv_parent));
		assertEquals("(刘小宇父亲)", text(paid, R.id.tv_student));
		assertEquals("支付宝", text(paid, R.id.tv_pay_type));
		assertEquals("2017-09-12 20:15", text(paid, R.id.tv_date));

		progress.findViewById(R.id.carpool_tab1).performClick();
		View unpaid = row(lv, 1);
		assertEquals("陈丽", text(unpaid, R.id.tv_parent));
		assertEquals("未提醒", text(unpaid, R.id.tv_status));
		click(unpaid, R.id.tv_status);
		waitToast("提醒成功");
		waitFor(() -> text(row(lv, 1), R.id.tv_status).equals("已提醒"));
		Store store = BackendServer.store();
		synchronized (store) {
			assertEquals("1", PaymentArea.payments(store).get(0).notes.get(1).isRemind);
		}

		click(progress, R.id.tv_right_operate);
		PaymentDetailActivity detail = launch(PaymentDetailActivity.class, waitStarted(progress));
		waitFor(() -> text(detail, R.id.tv_content).equals("秋季校服一套（两件），请于截止日前缴纳。"));
	}

	// ---- helpers ----

	/** Taps the row that opens a ChangeMessageDialog, types the value and confirms. */
	private static void setInDialog(Activity a, int row, String value) {
		click(a, row);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_dialog)).setText(value);
		dialog.findViewById(R.id.change_name_dialog_confirm).performClick();
		idle();
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return p.getContentView();
	}

	private static void click(View parent, int id) {
		parent.findViewById(id).performClick();
		idle();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The list row at the position (the header counts), bound anew. */
	private static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	private static void longPress(ListView lv, int position) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, 0);
		idle();
	}

	/** A drag on the list (direction -1 up, 1 down) by 100dp, after scrolling to the matching end. */
	private static void pull(PaymentActivity a, int direction) {
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_payment);
		ListView lv = (ListView) ptr.findViewById(android.R.id.list);
		lv.setSelection(direction < 0 ? lv.getCount() - 1 : 0);
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		float dy = direction * 100 * a.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		for (int i = 1; i <= 5; i++) {
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 300 + dy * i / 5, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 300 + dy, 0));
		idle();
	}
}
