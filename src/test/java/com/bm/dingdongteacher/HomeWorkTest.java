/*
 * Runs the homework screens: the paged list with its long-press popup (revoke, edit, delete), the
 * release form with its recipient picker, the progress screen with comments and reminders, and the
 * detail screen. Tests seed works and labels straight into the Store under its lock, drive the
 * screens, and then check the Store. Each screen is launched separately, so results flow back only
 * because the tests call onActivityResult on the release form themselves, with the intent the
 * picker or editor set.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.HomeWorkActivity;
import com.bm.dingdongteacher.activity.HomeWorkDetailActivity;
import com.bm.dingdongteacher.activity.HomeWorkProgressActivity;
import com.bm.dingdongteacher.activity.HomeWorkRecipientActivity;
import com.bm.dingdongteacher.activity.HomeWorkReleaseActivity;
import com.bm.dingdongteacher.activity.HomeWorkReleaseContentActivity;
import com.bm.dingdongteacher.activity.MyClassLabelAddActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.BackendServer;
import backend.HomeWorkArea;
import backend.SchoolData;
import backend.Store;

/** Homework list, publishing with the recipient picker, progress with reminders and comments. */
public class HomeWorkTest extends JobTestBase {

	/** Pages of ten, revoke, edit the revoked one and send it again, delete; a row opens its progress. */
	@Test
	public void listPagesRevokeEditAndDelete() {
		// addWorks makes the works teacher 3's, the account of this phone.
		loginAs("13800000003");
		Store store = BackendServer.store();
		// Eleven works: a page of ten and one more.
		HomeWorkArea.Work last = addWorks(11);
		final HomeWorkActivity list = launch(HomeWorkActivity.class);
		final ListView lv = pullList(list, R.id.lv_work);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11); // 10 rows + the header
		pull(list, R.id.lv_work, -1);
		// The second page holds the single remaining work.
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(list, R.id.lv_work, -1);
		// A third pull finds nothing more.
		waitToast("已到最后一页");

		// the newest homework is the first row; revoke it
		longPress(lv, 1);
		// The popup item with id photograph revokes; revoking sets the stored status to "0".
		click(popup(), R.id.photograph);
		waitToast("撤销作业成功");
		synchronized (store) {
			assertEquals("0", last.status);
		}
		// The list reloads page one alone: ten rows and the header.
		waitFor(() -> lv.getAdapter().getCount() == 11);
		longPress(lv, 1);
		View popup = popup();
		// For a revoked work the revoke item is hidden, and the albums item starts the form
		// carrying its workId.
		assertEquals(View.GONE, popup.findViewById(R.id.photograph).getVisibility());
		click(popup, R.id.albums);
		Intent edit = waitStarted(list);
		assertEquals(last.id + "", edit.getStringExtra("workId"));

		HomeWorkReleaseActivity release = launch(HomeWorkReleaseActivity.class, edit);
		// The form loads the work's content and class.
		waitFor(() -> text(release, R.id.tv_content).equals("作业11"));
		assertEquals("一年级(2)班", text(release, R.id.tv_people));
		// Hands a new content back as if the content editor had returned it.
		release.onActivityResult(HomeWorkReleaseActivity.HOME_WORK_CONTENT, Activity.RESULT_OK,
				new Intent().putExtra("contentText", "作业11（改）"));
		click(release, R.id.tv_right_operate);
		waitToast("发布作业成功");
		synchronized (store) {
			// Sending again sets the status to "1", stores the new content, and creates two
			// progress rows.
			assertEquals("1", last.status);
			assertEquals("作业11（改）", last.content);
			assertEquals(2, last.students.size());
		}

		// Pulling down refreshes, and the edited work is first again.
		pull(list, R.id.lv_work, 1);
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_content).equals("作业11（改）"));
		// The row's detail view opens its progress with the same workId.
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		assertEquals(last.id + "", waitStarted(list).getStringExtra("workId"));
		longPress(lv, 1);
		// The popup item with id phone deletes, and the work leaves the store.
		click(popup(), R.id.phone);
		waitToast("删除成功");
		synchronized (store) {
			assertFalse(HomeWorkArea.works(store).contains(last));
		}
	}

	/** A deletion with two pages shown reloads the first; the next pull-up brings the second, none skipped. */
	@Test
	public void pullUpAfterADeletionLoadsTheNextPage() {
		loginAs("13800000003");
		// 21 works give two full pages and one left over.
		addWorks(21);
		final HomeWorkActivity list = launch(HomeWorkActivity.class);
		// Newest first, page one holds works 21 to 12 and page two 11 to 2. Deleting 21 reloads
		// page one as 20 to 11, so the next pull must begin at 10, which row 11 (after the header)
		// shows.
		final ListView lv = twoPages(list, R.id.lv_work);
		actThenPullUp(list, R.id.lv_work, R.id.phone, "删除成功");
		assertEquals("作业10", rowText(lv, 11, R.id.tv_content));
	}

	/** Each missing field is refused in order; recipients (a class, then a label instead), course, content; publishing. */
	@Test
	public void publishToALabelThroughThePicker() {
		loginAs("13800000001");
		HomeWorkReleaseActivity release = launch(HomeWorkReleaseActivity.class);
		// The empty form is refused for recipients first.
		click(release, R.id.tv_right_operate);
		waitToast("请选择接收人");

		HomeWorkRecipientActivity picker = openPicker(release);
		ListView classes = (ListView) picker.findViewById(R.id.lv_class);
		// Teacher 1 has a single class.
		assertEquals(1, classes.getAdapter().getCount());
		assertEquals("一年级(1)班", text(row(classes, 0), R.id.tv_class));
		assertEquals("张明", text(row(classes, 0), R.id.tv_teacher));
		ShadowToast.reset();
		// Confirming the picker with nothing ticked is refused.
		click(picker, R.id.tv_right_operate);
		waitToast("请选择接收人");
		// The class tab is chosen and its one box ticked; choose hands the result back and the
		// form shows the class.
		click(picker, R.id.ll_all_class);
		row(classes, 0).findViewById(R.id.cb_1).performClick();
		choose(release, picker);
		assertEquals("一年级(1)班", text(release, R.id.tv_people));

		// opened again, the picker shows the class chosen; the teacher picks a label instead
		picker = openPicker(release);
		classes = (ListView) picker.findViewById(R.id.lv_class);
		// Reopened, the picker restores both the tab box and the row box.
		assertTrue(((CheckBox) picker.findViewById(R.id.cb_class)).isChecked());
		assertTrue(((CheckBox) row(classes, 0).findViewById(R.id.cb_1)).isChecked());
		// On the label tab, the add-label row starts the label screen with other set to 1.
		click(picker, R.id.ll_all_student);
		click(picker, R.id.ll_add_label);
		Intent add = waitStarted(picker);
		assertEquals(MyClassLabelAddActivity.class.getName(), add.getComponent().getClassName());
		assertEquals(1, add.getIntExtra("other", 0));
		ListView labels = (ListView) picker.findViewById(R.id.lv_student);
		assertEquals("朗读小组", text(row(labels, 0), R.id.tv_class));
		assertEquals("刘小宇,陈思琪", text(row(labels, 0), R.id.tv_name));
		// Ticking a label clears the class tick.
		row(labels, 0).findViewById(R.id.cb_1).performClick();
		assertFalse(((CheckBox) row(classes, 0).findViewById(R.id.cb_1)).isChecked());
		choose(release, picker);
		picker = openPicker(release);
		labels = (ListView) picker.findViewById(R.id.lv_student);
		assertTrue(((CheckBox) row(labels, 0).findViewById(R.id.cb_1)).isChecked());
		assertTrue(((CheckBox) picker.findViewById(R.id.cb_student)).isChecked()); // the teacher's only label: all of them
		Intent chosen = choose(release, picker);
		// A label choice comes back with recipientType "2".
		assertEquals("2", chosen.getStringExtra("recipientType"));
		assertEquals("1", chosen.getStringExtra("recipient"));
		assertEquals("朗读小组", text(release, R.id.tv_people));
		click(release, R.id.tv_right_operate);
		// Next the form asks for the course.
		waitToast("请选择科目");

		click(release, R.id.ll_class);
		// The course dialog's first item sets the subject.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ListView courses = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_item);
		courses.performItemClick(null, 0, 0);
		assertEquals("语文", text(release, R.id.tv_class));
		click(release, R.id.tv_right_operate);
		waitToast("请输入作业内容");

		click(release, R.id.ll_content);
		// The content editor is launched, and its result intent is passed back to the form.
		HomeWorkReleaseContentActivity editor = launch(HomeWorkReleaseContentActivity.class, waitStarted(release));
		type(editor, R.id.et_content, "背诵古诗《静夜思》。");
		click(editor, R.id.bt_sure);
		release.onActivityResult(HomeWorkReleaseActivity.HOME_WORK_CONTENT, Activity.RESULT_OK,
				shadowOf(editor).getResultIntent());
		click(release, R.id.tv_right_operate);
		waitToast("发布作业成功");
		assertTrue(release.isFinishing());
		Store store = BackendServer.store();
		synchronized (store) {
			List<HomeWorkArea.Work> works = HomeWorkArea.works(store);
			// The newest work is last; it stores type 2, the label's name as the class name, and
			// one progress row for each of the label's two students.
			HomeWorkArea.Work w = works.get(works.size() - 1);
			assertEquals("背诵古诗《静夜思》。", w.content);
			assertEquals("语文", w.subject);
			assertEquals(2, w.objectType);
			assertEquals("朗读小组", w.className);
			assertEquals(2, w.students.size());
		}
	}

	/** The eleventh label chosen (index 10) is the only one ticked when the picker opens again. */
	@Test
	public void pickerReopensWithATwoDigitLabelIndex() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			// Ten more labels for teacher 1, each with student 1, make eleven.
			for (int i = 2; i <= 11; i++) {
				SchoolData.Label l = new SchoolData.Label();
				l.id = store.nextId();
				l.teacherId = 1;
				l.labelName = "小组" + i;
				l.studentIds.add(1);
				SchoolData.labels(store).add(l);
			}
		}
		HomeWorkReleaseActivity release = launch(HomeWorkReleaseActivity.class);
		HomeWorkRecipientActivity picker = openPicker(release);
		row((ListView) picker.findViewById(R.id.lv_student), 10).findViewById(R.id.cb_1).performClick();
		// Ticking the eleventh row returns selectIndex "10".
		assertEquals("10", choose(release, picker).getStringExtra("selectIndex"));
		picker = openPicker(release);
		ListView labels = (ListView) picker.findViewById(R.id.lv_student);
		// On reopening only row 10 is ticked; rows 0 and 1 stay clear, which a reading of "10"
		// digit by digit would tick.
		assertTrue(((CheckBox) row(labels, 10).findViewById(R.id.cb_1)).isChecked());
		assertFalse(((CheckBox) row(labels, 0).findViewById(R.id.cb_1)).isChecked());
		assertFalse(((CheckBox) row(labels, 1).findViewById(R.id.cb_1)).isChecked());
	}

	/** With no answer from the server (the session expired), the picker's boxes and confirm ask for recipients. */
	@Test
	public void pickerWithoutAnAnswerAsksForRecipients() {
		// No login, so the recipient request gets no usable answer.
		HomeWorkRecipientActivity picker = launch(HomeWorkRecipientActivity.class);
		// The log tag appears once the answer has been handled.
		waitFor(() -> !ShadowLog.getLogsForTag("===获取接收人===").isEmpty());
		// The tab boxes can be toggled without data, and confirming still asks for recipients.
		picker.findViewById(R.id.cb_class).performClick();
		picker.findViewById(R.id.cb_student).performClick();
		click(picker, R.id.tv_right_operate);
		waitToast("请选择接收人");
	}

	/** Comment the viewed students, remind the others, and see the homework's content. */
	@Test
	public void progressCommentRemindAndContent() {
		loginAs("13800000002");
		// Work 2 is the second in the store's list, read by index 1 below.
		HomeWorkProgressActivity progress = launch(HomeWorkProgressActivity.class, new Intent().putExtra("workId", "2"));
		final ListView lv = (ListView) progress.findViewById(R.id.lv_progress);
		waitFor(() -> lv.getAdapter() != null);
		// One of four students is commented, and the comment tab shows two rows.
		assertEquals("1/4", text(progress, R.id.tv_comment));
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals("已评价", rowText(lv, 0, R.id.tv_status));

		// Acting with no student selected is refused.
		click(progress, R.id.tv_status_all);
		waitToast("请选择学生");
		click(progress, R.id.ll_all);
		click(progress, R.id.tv_status_all);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming an empty comment is refused; inputDialog then enters and confirms a comment.
		dialog.findViewById(R.id.change_name_dialog_confirm).performClick();
		waitToast("请输入评价");
		inputDialog(R.id.et_dialog, "书写工整");
		waitToast("评价成功");
		// Commenting raises the count to two of four.
		waitFor(() -> text(progress, R.id.tv_comment).equals("2/4"));

		// The second tab turns the action into reminding.
		progress.findViewById(R.id.carpool_tab1).performClick();
		assertEquals("提醒", text(progress, R.id.tv_status_all));
		assertEquals("已提醒", rowText(lv, 0, R.id.tv_status));
		click(progress, R.id.ll_all);
		click(progress, R.id.tv_status_all);
		waitToast("提醒成功");
		Store store = BackendServer.store();
		synchronized (store) {
			// In the store, row 1 got the comment and row 3 the reminder.
			List<HomeWorkArea.Progress> rows = HomeWorkArea.works(store).get(1).students;
			assertEquals("书写工整", rows.get(1).comment);
			assertEquals("1", rows.get(1).isComment);
			assertEquals("1", rows.get(3).isRemind);
		}

		// The bar button opens the work's detail.
		click(progress, R.id.tv_right_operate);
		HomeWorkDetailActivity detail = launch(HomeWorkDetailActivity.class, waitStarted(progress));
		waitFor(() -> text(detail, R.id.tv_work_content).equals("完成练习册第5页的口算题。"));
		assertEquals("数学", text(detail, R.id.tv_work_subject));
	}

	/** A homework deleted meanwhile: select all (twice), comment and the other tab answer without its progress. */
	@Test
	public void progressOfADeletedHomework() {
		loginAs("13800000002");
		// No work has id 999.
		HomeWorkProgressActivity progress = launch(HomeWorkProgressActivity.class, new Intent().putExtra("workId", "999"));
		// The log tag appears once the progress answer has been handled.
		waitFor(() -> !ShadowLog.getLogsForTag("===作业进度===").isEmpty());
		// With no rows, select all toggled on and then off leaves nothing chosen, so the action
		// asks for students.
		click(progress, R.id.ll_all);
		click(progress, R.id.ll_all);
		click(progress, R.id.tv_status_all);
		waitToast("请选择学生");
		// Switching tabs still swaps the action's label.
		progress.findViewById(R.id.carpool_tab1).performClick();
		assertEquals("提醒", text(progress, R.id.tv_status_all));
		progress.findViewById(R.id.carpool_tab0).performClick();
		assertEquals("评价", text(progress, R.id.tv_status_all));
	}

	// ---- helpers ----

	/** Adds n homework of teacher 3 (contents 作业1 to 作业n, the last the newest); returns the last. */
	private static HomeWorkArea.Work addWorks(int n) {
		// Ids come from store.nextId in order and all share one creation time; the tests expect
		// the last work added to appear first.
		Store store = BackendServer.store();
		HomeWorkArea.Work last = null;
		synchronized (store) {
			for (int i = 1; i <= n; i++) {
				HomeWorkArea.Work w = new HomeWorkArea.Work();
				w.id = store.nextId();
				w.teacherId = 3;
				w.subject = "英语";
				w.content = "作业" + i;
				w.objectType = 1;
				w.objectId = "2";
				w.className = "一年级(2)班";
				w.createDate = "2017-09-20 10:00:00";
				HomeWorkArea.works(store).add(w);
				last = w;
			}
		}
		return last;
	}

	/** Confirms the picker and hands its result back to the release screen. */
	private static Intent choose(HomeWorkReleaseActivity release, HomeWorkRecipientActivity picker) {
		// Confirms the picker and passes its result intent to the form as the people request's
		// result.
		Intent chosen = confirmPicker(picker);
		release.onActivityResult(HomeWorkReleaseActivity.HOME_WORK_PEOPLE, Activity.RESULT_OK, chosen);
		return chosen;
	}
}
