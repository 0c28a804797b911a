/*
 * Exercises the payment screens against the shared Store. It covers the list's paging and its
 * long-press revoke, edit-and-resend and delete. It also covers the release form's field checks in
 * their fixed order, and the progress screen's paid and unpaid tabs with reminders. Tests act on
 * the Android side and then read the Store's payment records under the lock, most often the seeded
 * payment at index 0. addPayments inserts teacher 1's extra payments at the front of that list, so
 * any reference to the seeded one must be taken before they are added.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.PaymentActivity;
import com.bm.dingdongteacher.activity.PaymentDetailActivity;
import com.bm.dingdongteacher.activity.PaymentProgressActivity;
import com.bm.dingdongteacher.activity.PaymentReleaseActivity;
import com.bm.dingdongteacher.activity.PaymentReleaseContentActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import backend.BackendServer;
import backend.PaymentArea;
import backend.Store;

/** Payments list, publishing and editing, progress with reminders, description. */
public class PaymentTest extends JobTestBase {

	/** Pages of ten; revoke the newest, edit it and send it again, open its progress, delete it. */
	@Test
	public void listRevokeEditAndDelete() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		PaymentArea.Payment seeded;
		synchronized (store) {
			// Taken before addPayments, because each add(0, p) shifts the seeded payment away from
			// index 0.
			seeded = PaymentArea.payments(store).get(0);
			addPayments(store, 10);
		}
		PaymentActivity list = launch(PaymentActivity.class);
		ListView lv = pullList(list, R.id.lv_payment);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11); // 10 rows + the header
		View first = row(lv, 1);
		assertEquals("秋季校服费", text(first, R.id.tv_title));
		assertEquals("￥120", text(first, R.id.tv_price));
		// "1/2" counts the paid notes out of the payment's two notes.
		assertEquals("1/2", text(first, R.id.tv_count));
		assertEquals("无手续费", text(first, R.id.tv_content));
		assertEquals("2017-09-10 09:00", text(first, R.id.tv_date));
		pull(list, R.id.lv_payment, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(list, R.id.lv_payment, -1);
		waitToast("已到最后一页");

		longPress(lv, 1);
		// While a payment is sent, only revoking (photograph) is offered; editing (albums) is
		// hidden.
		assertEquals(View.GONE, popup().findViewById(R.id.albums).getVisibility());
		click(popup(), R.id.photograph);
		waitToast("撤销缴费成功");
		waitFor(() -> text(row(lv, 1), R.id.tv_count).equals("已撤销"));
		synchronized (store) {
			// Revoking sets flag to "0", and the row shows the revoked state instead of the paid
			// count.
			assertEquals("0", seeded.flag);
		}
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		// A revoked payment's detail link opens no progress screen.
		assertEquals(null, shadowOf(list).getNextStartedActivity());

		longPress(lv, 1);
		// Once revoked, the entries swap: photograph is hidden and albums opens the release form
		// filled from the payment.
		assertEquals(View.GONE, popup().findViewById(R.id.photograph).getVisibility());
		click(popup(), R.id.albums);
		PaymentReleaseActivity edit = launch(PaymentReleaseActivity.class, waitStarted(list));
		waitFor(() -> text(edit, R.id.tv_title).equals("秋季校服费"));
		assertEquals("一年级(1)班", text(edit, R.id.tv_people));
		// The stored money "120" is shown as "120.0" when it is loaded into the edit form.
		assertEquals("120.0", text(edit, R.id.tv_price));
		assertEquals("2017-09-30 18:00:00", text(edit, R.id.tv_time));
		assertTrue(((android.widget.CheckBox) edit.findViewById(R.id.cb_other)).isChecked());
		// Only the price is changed before publishing again.
		inputDialog(edit, R.id.ll_price, R.id.et_dialog, "150");
		click(edit, R.id.tv_right_operate);
		waitToast("发布缴费成功");
		synchronized (store) {
			assertEquals("1", seeded.flag);
			assertEquals("150", seeded.money);
			assertEquals(2, seeded.notes.size());
			// The resent payment keeps its two notes, and the one already paid stays paid.
			assertTrue(seeded.notes.get(0).paid); // who paid stays paid
		}

		// Pulling down (1) reloads page one so the new price shows.
		pull(list, R.id.lv_payment, 1);
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_price).equals("￥150"));
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		Intent progress = waitStarted(list);
		assertEquals(PaymentProgressActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(seeded.id + "", progress.getStringExtra("id"));
		longPress(lv, 1);
		click(popup(), R.id.phone);
		waitToast("删除成功");
		// After the delete, 资料费1, the newest added payment, moves to the top.
		waitFor(() -> text(row(lv, 1), R.id.tv_title).equals("资料费1"));
		synchronized (store) {
			assertFalse(PaymentArea.payments(store).contains(seeded));
		}
	}

	/** Each missing field is refused in order (and empty or "0" amounts); recipients through the picker; publish. */
	@Test
	public void publishWithEachFieldInTurn() throws Exception {
		loginAs("13800000001");
		PaymentReleaseActivity release = launch(PaymentReleaseActivity.class);
		click(release, R.id.tv_right_operate);
		waitToast("请输入标题");
		// An empty title is refused from inside the dialog, which stays open, so it is dismissed
		// before the next try.
		inputDialog(release, R.id.ll_title, R.id.et_dialog, "");
		waitToast("请输入标题");
		ShadowDialog.getLatestDialog().dismiss();
		inputDialog(release, R.id.ll_title, R.id.et_dialog, "春游费");
		assertEquals("春游费", text(release, R.id.tv_title));
		click(release, R.id.tv_right_operate);
		// Next in the order is the description, then price, then deadline.
		waitToast("请输入续费说明");

		click(release, R.id.ll_explain);
		PaymentReleaseContentActivity editor = launch(PaymentReleaseContentActivity.class, waitStarted(release));
		click(editor, R.id.bt_sure);
		waitToast("请输入缴费说明");
		type(editor, R.id.et_content, "十月春游的车费和门票。");
		click(editor, R.id.bt_sure);
		// The editor's result intent is handed to the form by hand, since Robolectric does not
		// deliver activity results.
		release.onActivityResult(PaymentReleaseActivity.PAYMENT_CONTENT, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
		click(release, R.id.tv_right_operate);
		waitToast("请输入价格");

		// Empty and "0" amounts are each refused in the price dialog; only an amount above zero is
		// accepted.
		inputDialog(release, R.id.ll_price, R.id.et_dialog, "");
		waitToast("请输入金额");
		inputDialog(release, R.id.ll_price, R.id.et_dialog, "0");
		waitToast("请输入大于0的金额");
		ShadowDialog.getLatestDialog().dismiss();
		inputDialog(release, R.id.ll_price, R.id.et_dialog, "80");
		assertEquals("80", text(release, R.id.tv_price));
		click(release, R.id.tv_right_operate);
		waitToast("请输入时间");

		// OK on the deadline wheel as it opened (today, now)
		click(release, R.id.ll_time);
		click(popup(), R.id.tv_ok);
		// The shown deadline is kept so it can be compared with the stored endDate after
		// publishing.
		String shown = text(release, R.id.tv_time);
		// no recipients chosen: the server refuses it
		click(release, R.id.tv_right_operate);
		waitToast("发布缴费失败");

		release.onActivityResult(PaymentReleaseActivity.PAYMENT_PEOPLE, Activity.RESULT_OK, pickOnlyClass(release));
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
			// The shown deadline has minutes only, so the two parsed times are equal only when the
			// stored endDate has zero seconds.
			assertEquals(new SimpleDateFormat("yyyy年M月d日HH:mm", Locale.CHINA).parse(shown),
					new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(p.endDate));
			assertEquals(2, p.notes.size());
			// Both notes of the new payment start unpaid.
			assertFalse(p.notes.get(0).paid);
		}
	}

	/** With two pages shown, a revoke and then a deletion each reload page one; the next pull-up brings page two. */
	@Test
	public void pullUpAfterARevokeOrADeletionLoadsTheNextPage() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			// Twenty added payments plus the seeded one fill more than two pages of ten.
			addPayments(store, 20);
		}
		PaymentActivity list = launch(PaymentActivity.class);
		twoPages(list, R.id.lv_payment);
		// The revoke and the delete each reload page one, and the pull-up after each must bring
		// page two.
		actThenPullUp(list, R.id.lv_payment, R.id.photograph, "撤销缴费成功");
		actThenPullUp(list, R.id.lv_payment, R.id.phone, "删除成功");
	}

	/** Paid and unpaid parents, remind one, and the payment's description. */
	@Test
	public void progressRemindAndDescription() {
		loginAs("13800000001");
		// Id "1" is the seeded payment, 秋季校服费.
		PaymentProgressActivity progress = launch(PaymentProgressActivity.class, new Intent().putExtra("id", "1"));
		ListView lv = pullList(progress, R.id.lv_progress);
		waitFor(() -> lv.getAdapter() != null);
		assertEquals("秋季校服费", text(progress, R.id.tv_title));
		assertEquals("￥120", text(progress, R.id.tv_price));
		assertEquals("1/2", text(progress, R.id.tv_count));
		assertEquals("无手续费", text(progress, R.id.tv_charge));
		// The paid tab shows first, with 刘建国 the one paid note.
		View paid = row(lv, 1);
		assertEquals("刘建国", text(paid, R.id.tv_parent));
		assertEquals("(刘小宇父亲)", text(paid, R.id.tv_student));
		assertEquals("支付宝", text(paid, R.id.tv_pay_type));
		assertEquals("2017-09-12 20:15", text(paid, R.id.tv_date));

		// carpool_tab1 switches the same list to the unpaid notes.
		progress.findViewById(R.id.carpool_tab1).performClick();
		View unpaid = row(lv, 1);
		assertEquals("陈丽", text(unpaid, R.id.tv_parent));
		assertEquals("未提醒", text(unpaid, R.id.tv_status));
		click(unpaid, R.id.tv_status);
		waitToast("提醒成功");
		waitFor(() -> text(row(lv, 1), R.id.tv_status).equals("已提醒"));
		Store store = BackendServer.store();
		synchronized (store) {
			// The reminder is stored on the second note as isRemind "1".
			assertEquals("1", PaymentArea.payments(store).get(0).notes.get(1).isRemind);
		}

		// a parent paid meanwhile: a pull reloads the lists
		synchronized (store) {
			// Marking the note paid directly in the Store stands for a parent paying while the
			// screen is open.
			PaymentArea.payments(store).get(0).notes.get(1).paid = true;
		}
		pull(progress, R.id.lv_progress, 1);
		// With both notes paid the count reads "2/2", and the unpaid list holds only its header, a
		// count of 1.
		waitFor(() -> "2/2".equals(text(progress, R.id.tv_count)) && lv.getAdapter().getCount() == 1);

		// The top-right action opens the payment's description screen.
		click(progress, R.id.tv_right_operate);
		PaymentDetailActivity detail = launch(PaymentDetailActivity.class, waitStarted(progress));
		waitFor(() -> text(detail, R.id.tv_content).equals("秋季校服一套（两件），请于截止日前缴纳。"));
	}

	/** Adds n payments of teacher 1 (资料费1 to 资料费n, each older than those before); the caller holds the store. */
	private static void addPayments(Store store, int n) {
		// Each payment takes a fresh id from nextId; money "10" and the class name are the same
		// for all.
		for (int i = 1; i <= n; i++) {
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
}
