/*
 * Drives the class list and the class label screens under Robolectric against an in-process
 * backend. The backend's Store is read by the server thread too, so every direct read or write of
 * it here is made inside synchronized(store). Each test launches a screen and waits for its list
 * adapter to fill. It then acts through item clicks, long-press menus and name dialogs, and checks
 * both the shown rows and the Store records. The inherited helpers supply the waiting, row lookup
 * and launching. confirm, label and students add dialog input, label lookup by id or name, and
 * access to the student list nested in a class row.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.MyClassActivity;
import com.bm.dingdongteacher.activity.MyClassLabelActivity;
import com.bm.dingdongteacher.activity.MyClassLabelAddActivity;
import com.bm.dingdongteacher.activity.MyClassLabelEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;

import backend.BackendServer;
import backend.SchoolData;
import backend.Store;

/** My classes (group chats, label count) and the class labels: list, rename, delete, add, edit. */
public class MyClassTest extends JobTestBase {

	/** From the home grid: a class opens its group chat, unless the teacher left the group; the label row. */
	@Test
	public void classesOpenGroupChatAndLabels() {
		// setup() takes the activity through create, start and resume, so its list request is
		// already under way when the list is fetched below.
		ActivityController<MyClassActivity> c = Robolectric.buildActivity(MyClassActivity.class, LeaveTest.fromHome("13800000001", 4)).setup();
		MyClassActivity my = c.get();
		final ListView lv = pullList(my, R.id.lv_class);
		// A count of 2 is the header at position 0 plus one class, which is why the class row is
		// looked up at position 1.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("一年级(1)班", rowText(lv, 1, R.id.tv_name));
		assertEquals("学生2", rowText(lv, 1, R.id.tv_count));
		assertEquals("1", text(my, R.id.tv_label_count));
		// Cleared first, so the assertion after the click proves that this click set the group id.
		App.GruopId = null;
		lv.performItemClick(row(lv, 1), 1, 0);
		assertEquals("1", App.GruopId);
		// The started intent's data names the group by targetId 1, and its title parameter is the
		// row's class name, URL-encoded.
		assertEquals("rong://com.bm.dingdongteacher/conversation/group?targetId=1&title=%E4%B8%80%E5%B9%B4%E7%BA%A7(1)%E7%8F%AD",
				waitStarted(my).getDataString());

		// Taking the teacher out of group 1 under the store's lock makes the next click meet a
		// group the teacher no longer belongs to.
		Store store = BackendServer.store();
		synchronized (store) {
			store.groupById(1).members.remove("t1");
		}
		// The current adapter is kept so the wait below passes only once the reload has installed
		// a new one, not while the old rows are still shown.
		final Object before = lv.getAdapter();
		// Pausing and resuming makes the screen fetch its classes again, and that fetch picks up
		// the changed membership.
		c.pause().resume();
		waitFor(() -> lv.getAdapter() != before);
		// Cleared so the toast awaited next can only come from this click.
		ShadowToast.reset();
		lv.performItemClick(row(lv, 1), 1, 0);
		waitToast("该群已解散或者当前您不在该群中");
		// The refusal is shown instead of opening the conversation, so no activity is started.
		assertNull(shadowOf(my).getNextStartedActivity());

		// The label row always opens the label list, whatever the group state.
		click(my, R.id.ll_label);
		assertEquals(MyClassLabelActivity.class.getName(), waitStarted(my).getComponent().getClassName());
	}

	/** Rename a label, add one with a found student, edit its students, delete it. */
	@Test
	public void labelsRenameAddEditDelete() {
		loginAs("13800000001");
		ActivityController<MyClassLabelActivity> c = Robolectric.buildActivity(MyClassLabelActivity.class).setup();
		MyClassLabelActivity labels = c.get();
		// Label rows follow the same layout as the class rows: the header first, then one row per
		// label.
		final ListView lv = pullList(labels, R.id.lv_class_label);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals("朗读小组", rowText(lv, 1, R.id.tv_name));
		assertEquals("学生2", rowText(lv, 1, R.id.tv_count));

		// The long press opens a menu whose edit entry opens the rename dialog that confirm fills.
		longPress(lv, 1).findViewById(R.id.edit).performClick();
		confirm("朗读之星");
		waitToast("修改标签名称成功");
		// label(1) matches by id, so this reads the renamed record straight from the Store, not
		// from the screen.
		assertEquals("朗读之星", label(1).labelName);
		waitFor(() -> "朗读之星".equals(rowText(lv, 1, R.id.tv_name)));

		// add: search a student, tick her, name the label
		click(labels, R.id.iv_right_operate);
		// Robolectric only records the intent the list started, so the add screen is launched here
		// from that recorded intent.
		final MyClassLabelAddActivity add = launch(MyClassLabelAddActivity.class, waitStarted(labels));
		final ListView classes = pullList(add, R.id.lv_label_add);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		// Each class row holds its own ListView of students; the first class has two before any
		// search.
		ListView students = (ListView) row(classes, 1).findViewById(R.id.lv_label);
		assertEquals(2, students.getAdapter().getCount());
		// Typing "思" narrows the nested list to the one matching student, 陈思琪, at position 0.
		type(add, R.id.et_search, "思");
		waitFor(() -> students(classes).getAdapter().getCount() == 1);
		View chen = row(students(classes), 0);
		assertEquals("陈思琪", text(chen, R.id.tv_name));
		// Clicking the student row, not the box itself, toggles its checkbox.
		chen.performClick();
		assertTrue(((CheckBox) chen.findViewById(R.id.cb_1)).isChecked());
		// With a student ticked, the confirm button opens the name dialog instead of refusing.
		click(add, R.id.tv_right_operate);
		confirm("小小书法家");
		waitToast("新增标签成功");
		// A successful add closes the add screen.
		assertTrue(add.isFinishing());
		SchoolData.Label made = label("小小书法家");
		// Only the ticked student, id 2, is stored, and the label belongs to the logged-in teacher
		// 1.
		assertEquals(Arrays.asList(2), made.studentIds);
		assertEquals(1, made.teacherId);
		c.pause().resume();
		// After the reload the new label is the third entry (position 2), with its one student
		// counted.
		waitFor(() -> lv.getAdapter().getCount() == 3);
		assertEquals("学生1", rowText(lv, 2, R.id.tv_count));

		// edit: its student is ticked; tick the other one too
		lv.performItemClick(row(lv, 2), 2, 0);
		Intent editIntent = waitStarted(labels);
		// The label id travels as a String extra, so it is compared with "" + made.id.
		assertEquals("" + made.id, editIntent.getStringExtra("labelId"));
		assertEquals("小小书法家", editIntent.getStringExtra("labelName"));
		MyClassLabelEditActivity edit = launch(MyClassLabelEditActivity.class, editIntent);
		final ListView editClasses = pullList(edit, R.id.lv_label_add);
		waitFor(() -> editClasses.getAdapter() != null && editClasses.getAdapter().getCount() == 2);
		ListView editStudents = students(editClasses);
		// Ticks come from the label's student ids: 刘小宇 (row 0) is unticked and 陈思琪 (row 1), the
		// only stored student, is ticked.
		View liu = row(editStudents, 0);
		assertFalse(((CheckBox) liu.findViewById(R.id.cb_1)).isChecked());
		assertTrue(((CheckBox) row(editStudents, 1).findViewById(R.id.cb_1)).isChecked());
		liu.performClick();
		click(edit, R.id.tv_right_operate);
		waitToast("编辑标签成功");
		// Compared as sets because only membership, not order, is checked after the edit.
		assertEquals(new HashSet<>(Arrays.asList(1, 2)), new HashSet<>(made.studentIds));
		c.pause().resume();
		waitFor(() -> "学生2".equals(rowText(lv, 2, R.id.tv_count)));

		// The del entry deletes at once, with no confirming dialog, so the toast is awaited right
		// after the click.
		longPress(lv, 2).findViewById(R.id.del).performClick();
		waitToast("标签删除成功");
		assertNull(label("小小书法家"));
		waitFor(() -> lv.getAdapter().getCount() == 2);
	}

	/** The screens' own checks: nothing ticked, an empty label name, an empty new name. */
	@Test
	public void labelInputsRefusedWhenEmpty() {
		loginAs("13800000001");
		MyClassLabelAddActivity add = launch(MyClassLabelAddActivity.class);
		final ListView classes = pullList(add, R.id.lv_label_add);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		// Confirming with nothing ticked is refused on the screen itself, so the toast is read at
		// once, without waiting for the server.
		click(add, R.id.tv_right_operate);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		row(students(classes), 0).performClick();
		click(add, R.id.tv_right_operate);
		// A name of only spaces counts as empty, and the dialog stays open for another try.
		confirm("  ");
		assertEquals("请输入标签名", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		MyClassLabelActivity labels = launch(MyClassLabelActivity.class);
		final ListView lv = pullList(labels, R.id.lv_class_label);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// The same check guards renaming: an empty new name leaves the label's name unchanged.
		longPress(lv, 1).findViewById(R.id.edit).performClick();
		confirm("");
		assertEquals("请输入标签名称", ShadowToast.getTextOfLatestToast());
		assertEquals("朗读小组", label(1).labelName);
		// Two labels remain, so none of the refused attempts above created one.
		assertEquals(2, SchoolData.labels(BackendServer.store()).size());
	}

	/** A search keeps the students ticked before it, on the add screen and on the edit screen (an unticked one too). */
	@Test
	public void searchKeepsTheTickedStudents() {
		loginAs("13800000001");
		MyClassLabelAddActivity add = launch(MyClassLabelAddActivity.class);
		final ListView classes = pullList(add, R.id.lv_label_add);
		waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getCount() == 2);
		// Ticking row 0 (id 1) before the search checks that the tick survives the filtered list
		// that replaces it.
		row(students(classes), 0).performClick();
		type(add, R.id.et_search, "思");
		waitFor(() -> students(classes).getAdapter().getCount() == 1);
		row(students(classes), 0).performClick();
		click(add, R.id.tv_right_operate);
		confirm("两人组");
		waitToast("新增标签成功");
		// Both students are stored, in the order 1, 2: the one ticked before the search and the
		// one ticked in its results.
		assertEquals(Arrays.asList(1, 2), label("两人组").studentIds);

		// 朗读小组 (刘小宇, 陈思琪): untick 刘小宇, then search him
		MyClassLabelEditActivity edit = launch(MyClassLabelEditActivity.class, new Intent().putExtra("labelId", "1"));
		final ListView editClasses = pullList(edit, R.id.lv_label_add);
		waitFor(() -> editClasses.getAdapter() != null && editClasses.getAdapter().getCount() == 2);
		assertTrue(((CheckBox) row(students(editClasses), 1).findViewById(R.id.cb_1)).isChecked());
		// Unticking 刘小宇 and then searching for him checks that the untick is kept too, not reset
		// from the label's stored students.
		row(students(editClasses), 0).performClick();
		type(edit, R.id.et_search, "刘");
		waitFor(() -> students(editClasses).getAdapter().getCount() == 1);
		assertFalse(((CheckBox) row(students(editClasses), 0).findViewById(R.id.cb_1)).isChecked());
		click(edit, R.id.tv_right_operate);
		waitToast("编辑标签成功");
		// Only 陈思琪 (id 2) remains in label 1 after the edit.
		assertEquals(Arrays.asList(2), label(1).studentIds);
	}

	/**
	 * Confirm asks for students before the student list is in (edit screen) and when the server refused it (add
	 * screen, the session expired).
	 */
	@Test
	public void confirmWithoutTheStudentListAsksForStudents() {
		synchronized (BackendServer.store()) { // the stand-in answers nothing meanwhile
			MyClassLabelEditActivity edit = launch(MyClassLabelEditActivity.class, new Intent().putExtra("labelId", "1"));
			// The refusal here comes from the screen, because no student list has loaded yet.
			click(edit, R.id.tv_right_operate);
			assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
		}
		MyClassLabelAddActivity add = launch(MyClassLabelAddActivity.class);
		// With the list refused there is no filled adapter to wait for, so the wait counts log
		// lines under the screen's list tag instead.
		waitFor(() -> ShadowLog.getLogsForTag("===班级标签列表===").size() == 2);
		click(add, R.id.tv_right_operate);
		assertEquals("请选择标签", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	/** Types into the newest dialog's field and confirms. */
	private static void confirm(String input) {
		// The newest dialog is the one the last click opened; both the add dialog and the rename
		// dialog are found this way.
		Dialog d = ShadowDialog.getLatestDialog();
		// The add dialog names its field et_dialog, and the rename dialog names it
		// change_name_dialog_nickname, so the first found is used.
		View et = d.findViewById(R.id.et_dialog);
		((EditText) (et != null ? et : d.findViewById(R.id.change_name_dialog_nickname))).setText(input);
		// Toasts are cleared so the caller's check after confirm sees only what this confirm
		// produced.
		ShadowToast.reset();
		d.findViewById(R.id.change_name_dialog_confirm).performClick();
		idle();
	}

	/**
	 * Matches with equals on either the id or the name: pass an Integer to find by id, a String to
	 * find by name. Returns the first match, or null when none matches.
	 */
	private static SchoolData.Label label(Object idOrName) {
		Store store = BackendServer.store();
		synchronized (store) {
			for (SchoolData.Label l : SchoolData.labels(store)) {
				if (idOrName.equals(l.id) || idOrName.equals(l.labelName)) {
					return l;
				}
			}
		}
		return null;
	}

	/** The students' list inside the first class row. */
	private static ListView students(ListView classes) {
		// Position 1 is the first class row, since position 0 is the list header.
		return (ListView) row(classes, 1).findViewById(R.id.lv_label);
	}
}
