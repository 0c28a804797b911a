package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.LeaveStripActivity;
import com.bm.dingdongteacher.activity.LeaveStripDetailActivity;
import com.bm.dingdongteacher.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import backend.SchoolData;
import backend.Store;

/** The leave requests of the teacher's classes, approving and deleting them, and a request's detail. */
public class LeaveTest extends JobTestBase {

	/** From the home grid: approve a pending request and delete a handled one; the detail approves and chats. */
	@Test
	public void listApproveDeleteAndDetail() {
		ActivityController<LeaveStripActivity> c = Robolectric.buildActivity(LeaveStripActivity.class, fromHome("13800000002", 2)).setup();
		LeaveStripActivity list = c.get();
		final ListView lv = pullList(list, R.id.lv_leave);
		// teacher 2 teaches classes 1 and 2: four requests, newest first
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 5);
		assertEquals("赵一鸣", rowText(lv, 1, R.id.tv_student_name));
		assertEquals("待审批", rowText(lv, 1, R.id.tv_status));
		assertEquals("李芳", rowText(lv, 1, R.id.tv_teacher_name));
		assertEquals("张明", rowText(lv, 2, R.id.tv_teacher_name));
		assertEquals("已审批", rowText(lv, 3, R.id.tv_status));
		assertEquals("已撤销", rowText(lv, 4, R.id.tv_status));

		// a pending one offers only the approval
		View pop = longPress(lv, 2);
		assertEquals(View.GONE, pop.findViewById(R.id.del).getVisibility());
		click(pop, R.id.edit);
		waitToast("确认请假成功");
		assertEquals(1, leave(1).status);
		waitFor(() -> "已审批".equals(rowText(lv, 2, R.id.tv_status)));

		// a handled one offers only the deletion
		pop = longPress(lv, 3);
		assertEquals(View.GONE, pop.findViewById(R.id.edit).getVisibility());
		click(pop, R.id.del);
		waitToast("删除成功");
		assertNull(leave(2));
		waitFor(() -> lv.getAdapter().getCount() == 4);

		// the detail of the newest: the parent, the dates after the year, chat and approval
		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		Intent open = waitStarted(list);
		assertEquals("3", open.getStringExtra("leaveId"));
		assertEquals("赵一鸣", open.getStringExtra("studentName"));
		final LeaveStripDetailActivity detail = launch(LeaveStripDetailActivity.class, open);
		waitFor(() -> "赵刚".equals(text(detail, R.id.tv_parent)));
		assertEquals("赵一鸣的请假条", text(detail, R.id.tv_title_bar));
		assertEquals("(赵一鸣的父亲)", text(detail, R.id.tv_student));
		assertEquals("13900000003", text(detail, R.id.tv_phone));
		assertEquals("一年级(2)班", text(detail, R.id.tv_class));
		assertEquals("09月22日 08:00", text(detail, R.id.tv_begin_date));
		assertEquals("09月22日 12:00", text(detail, R.id.tv_end_date));
		assertEquals("参加市里的绘画比赛。", text(detail, R.id.tv_reason));
		assertEquals("确认请假", text(detail, R.id.bt_sure));
		click(detail, R.id.bt_send);
		assertEquals("rong://com.bm.dingdongteacher/conversation/private?targetId=s3&title=%E8%B5%B5%E5%88%9A",
				waitStarted(detail).getDataString());
		click(detail, R.id.bt_sure);
		waitToast("确认请假成功");
		assertTrue(detail.isFinishing());
		assertEquals(1, leave(3).status);
		c.pause().resume();
		waitFor(() -> "已审批".equals(rowText(lv, 1, R.id.tv_status)));
	}

	/** Pages of ten; a withdrawn request doesn't open; approving one that was approved meanwhile shows the refusal. */
	@Test
	public void pagesWithdrawnAndApprovedMeanwhile() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			for (int i = 0; i < 9; i++) {
				SchoolData.Leave l = new SchoolData.Leave();
				l.leaveId = store.nextId();
				l.studentId = 1;
				l.teacherId = 1;
				l.beginDate = "2017年08月0" + (i + 1) + "日 08:00";
				l.endDate = "2017年08月0" + (i + 1) + "日 17:00";
				l.status = 1;
				l.createTime = "2017-08-0" + (i + 1) + " 07:00:00";
				SchoolData.leaves(store).add(l);
			}
		}
		LeaveStripActivity list = launch(LeaveStripActivity.class);
		final ListView lv = pullList(list, R.id.lv_leave);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		pull(list, R.id.lv_leave, -1);
		waitFor(() -> lv.getAdapter().getCount() == 13);
		layout(list);
		assertTrue(lv.getFirstVisiblePosition() > 0);
		assertEquals("已撤销", rowText(lv, 3, R.id.tv_status));
		pull(list, R.id.lv_leave, -1);
		waitToast("已到最后一页");
		row(lv, 3).findViewById(R.id.tv_detail).performClick();
		assertNull(shadowOf(list).getNextStartedActivity());

		// after a deletion the list starts again at page one, and the next pull brings page two
		click(longPress(lv, 5), R.id.del);
		waitToast("删除成功");
		waitFor(() -> lv.getAdapter().getCount() == 11);
		pull(list, R.id.lv_leave, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);

		// the detail's controls wait for its answer
		synchronized (store) {
			LeaveStripDetailActivity early = launch(LeaveStripDetailActivity.class, new Intent().putExtra("leaveId", "1"));
			click(early, R.id.li_note);
			click(early, R.id.li_phone);
			click(early, R.id.bt_send);
			assertNull(shadowOf(early).getNextStartedActivity());
		}

		final LeaveStripDetailActivity detail = launch(LeaveStripDetailActivity.class,
				new Intent().putExtra("leaveId", "1").putExtra("studentName", "刘小宇"));
		waitFor(() -> "刘建国".equals(text(detail, R.id.tv_parent)));
		synchronized (store) {
			leave(1).status = 1;
		}
		click(detail, R.id.bt_sure);
		waitToast("该请假条已审批");
		assertTrue(!detail.isFinishing());
	}

	// ---- helpers ----

	/** Logs in, opens the main screen, taps the home grid's item and answers the intent it starts. */
	static Intent fromHome(String phone, int position) {
		final MainActivity m = Robolectric.buildActivity(MainActivity.class, loginAs(phone)).setup().get();
		final AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.home_grid_view);
		waitHome(m);
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
		return waitStarted(m);
	}

	private static SchoolData.Leave leave(int id) {
		Store store = BackendServer.store();
		synchronized (store) {
			for (SchoolData.Leave l : SchoolData.leaves(store)) {
				if (l.leaveId == id) {
					return l;
				}
			}
		}
		return null;
	}
}
