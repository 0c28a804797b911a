/*
 * Covers received notices and their detail, favourites, and the notices the teacher published, all
 * against the shared Store. Tests seed extra records under the store lock so that lists run past
 * one page of ten, then page with pull-ups. Actions run through the long-press popup, whose
 * photograph, albums and phone entries carry each screen's own actions. Results are checked in
 * toasts, in reloaded rows and in the Store fields the actions change. addInform and notice create
 * records with fresh ids from store.nextId(); copy and inform find them again by id, taking the
 * lock themselves.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.AdvertActivity;
import com.bm.dingdongteacher.activity.MyFavoriteActivity;
import com.bm.dingdongteacher.activity.MyReleaseActivity;
import com.bm.dingdongteacher.activity.MyReleaseDetailActivity;
import com.bm.dingdongteacher.activity.MyReleaseNotifiContentActivity;
import com.bm.dingdongteacher.activity.MyReleaseNotificationActivity;
import com.bm.dingdongteacher.activity.NotificationActivity;
import com.bm.dingdongteacher.activity.NotificationDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import backend.NoticeArea;
import backend.SchoolData;
import backend.Store;

/** Received notices and their detail, published notices, publishing and resending, favourites. */
public class NoticeTest extends JobTestBase {

	/** Pages of ten; mark read and unread, favourite (twice is refused), delete; "详情" opens the notice. */
	@Test
	public void receivedPagesReadFavouriteDeleteAndDetail() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			// Seven more notices for teacher 1 make eleven in all: ten on the first page (11 rows
			// with the header) and one on the second.
			for (int i = 1; i <= 7; i++) {
				notice(store, 1, "2017-09-0" + i + " 08:00:00", 0);
			}
		}
		NotificationActivity list = launch(NotificationActivity.class);
		ListView lv = pullList(list, R.id.lv_notifi);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11); // 10 rows + the header
		assertEquals("国庆节放假通知", text(row(lv, 1), R.id.tv_content));
		assertEquals("学校通知", text(row(lv, 1), R.id.tv_type));
		assertEquals("未读", text(row(lv, 1), R.id.tv_status));
		assertEquals("教育局通知", text(row(lv, 3), R.id.tv_type));
		// A direction of -1 pulls up for the next page; later, 1 pulls down to reload.
		pull(list, R.id.lv_notifi, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(list, R.id.lv_notifi, -1);
		// With all eleven shown, a third pull finds nothing more.
		waitToast("已到最后一页");

		// A live reference to the Store's record for informutId 1; its fields are read under the
		// lock because the server thread changes them.
		SchoolData.Notice first = copy(store, 1);
		longPress(lv, 1);
		// For an unread notice the photograph entry reads "mark read"; after marking, it offers
		// the opposite.
		assertEquals("标记已读", text(popup(), R.id.photograph));
		click(popup(), R.id.photograph);
		waitToast("标记成功");
		synchronized (store) {
			assertEquals(1, first.isRead);
		}
		// After marking, the list reloads only its first page, so the count drops back from 12 to
		// 11.
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_status).equals("已读"));
		longPress(lv, 1);
		assertEquals("标记未读", text(popup(), R.id.photograph));
		click(popup(), R.id.photograph);
		waitToast("标记成功");
		synchronized (store) {
			assertEquals(0, first.isRead);
		}
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_status).equals("未读"));

		longPress(lv, 1);
		// Kept so the wait below can tell that the favourite made the list reload.
		Object shown = lv.getAdapter();
		click(popup(), R.id.albums);
		waitToast("收藏成功");
		synchronized (store) {
			assertEquals(1, first.isCollection);
		}
		waitFor(() -> lv.getAdapter() != shown); // reloaded
		// Favouriting the same notice a second time is refused by the server.
		longPress(lv, 1);
		click(popup(), R.id.albums);
		waitToast("已收藏过该通知");
		idle();

		// the third row is the education bureau's notice (informutId 4)
		longPress(lv, 3);
		click(popup(), R.id.phone);
		waitToast("删除成功");
		synchronized (store) {
			assertFalse(SchoolData.notices(store).contains(copy(store, 4)));
		}
		// Once the deleted notice is gone, the notice after it moves up into the third row.
		waitFor(() -> text(row(lv, 3), R.id.tv_content).equals("一年级数学组听课安排"));

		row(lv, 1).findViewById(R.id.tv_detail).performClick();
		Intent detail = waitStarted(list);
		assertEquals(NotificationDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail gets the notice's informId and its own id, both "1" for this first row.
		assertEquals("1", detail.getStringExtra("informId"));
		assertEquals("1", detail.getStringExtra("id"));
	}

	/** The detail marks the notice read, switches the favourite, and counts advert taps; a link opens AdvertActivity. */
	@Test
	public void detailFavouriteAndAdverts() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		NotificationDetailActivity detail = launch(NotificationDetailActivity.class,
				new Intent().putExtra("informId", "3"));
		waitFor(() -> text(detail, R.id.tv_title0).equals("秋季校园安全检查"));
		// The Store copy with informutId 4 is the teacher's copy of inform 3, and opening the
		// detail has already marked it read.
		SchoolData.Notice n = copy(store, 4);
		synchronized (store) {
			assertEquals(1, n.isRead);
		}
		// love1 is the empty heart before any favourite; each click on ll_collect switches between
		// love1 and love2.
		assertEquals(R.mipmap.love1, heart(detail));

		click(detail, R.id.ll_collect);
		waitToast("收藏成功");
		waitFor(() -> heart(detail) == R.mipmap.love2);
		synchronized (store) {
			assertEquals(1, n.isCollection);
		}
		click(detail, R.id.ll_collect);
		waitToast("取消收藏成功");
		waitFor(() -> heart(detail) == R.mipmap.love1);
		synchronized (store) {
			assertEquals(0, n.isCollection);
		}

		// the class's advert (a link) and the school-wide one (an image only)
		ViewPager pager = (ViewPager) ((ViewGroup) detail.findViewById(R.id.notifi_arl)).getChildAt(0);
		// A layout pass is needed before the pager creates its page views, which are clicked
		// below.
		layout(detail);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 0, the class's advert, carries a link and opens AdvertActivity with it as the url
		// extra.
		pager.getChildAt(0).performClick();
		Intent advert = waitStarted(detail);
		assertEquals(AdvertActivity.class.getName(), advert.getComponent().getClassName());
		assertEquals("http://reading.example.org/month", advert.getStringExtra("url"));
		// Page 1 has no link, so it opens nothing, yet its click is counted just like the first.
		pager.getChildAt(1).performClick();
		waitFor(() -> {
			synchronized (store) {
				return store.adverts.get(0).clicks == 1 && store.adverts.get(1).clicks == 1;
			}
		});
		assertNull(shadowOf(detail).getNextStartedActivity());
		// The advert screen loads the url extra into its WebView.
		AdvertActivity page = launch(AdvertActivity.class, advert);
		assertEquals("http://reading.example.org/month",
				shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	/** Pages of the published notices; a row opens its detail; revoke, resend offered for a revoked one, delete. */
	@Test
	public void publishedPagesRevokeDeleteAndDetail() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			// Nine added informs give eleven published in all, again ten plus one across two
			// pages.
			for (int i = 1; i <= 9; i++) {
				addInform(store, i, "2017-09-0" + i + " 08:00:00");
			}
		}
		MyReleaseActivity list = launch(MyReleaseActivity.class);
		ListView lv = pullList(list, R.id.lv_release);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 11);
		assertEquals("周五家长会", text(row(lv, 1), R.id.tv_title));
		assertEquals("已发送", text(row(lv, 1), R.id.tv_status));
		assertEquals("已撤销", text(row(lv, 2), R.id.tv_status));
		pull(list, R.id.lv_release, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);
		pull(list, R.id.lv_release, -1);
		waitToast("已到最后一页");

		lv.performItemClick(row(lv, 1), 1, 0);
		Intent open = waitStarted(list);
		// The newest row is inform 11; its detail shows the same title.
		assertEquals("11", open.getStringExtra("informId"));
		MyReleaseDetailActivity detail = launch(MyReleaseDetailActivity.class, open);
		waitFor(() -> text(detail, R.id.tv_title0).equals("周五家长会"));

		longPress(lv, 1);
		// A sent notice cannot be resent, so the photograph entry is hidden and albums revokes.
		assertEquals(View.GONE, popup().findViewById(R.id.photograph).getVisibility());
		click(popup(), R.id.albums);
		waitToast("撤销成功");
		NoticeArea.Inform sent = inform(store, 11);
		synchronized (store) {
			assertEquals(0, sent.isSend);
		}
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.tv_status).equals("已撤销"));
		// A revoked row no longer opens its detail.
		lv.performItemClick(row(lv, 1), 1, 0);
		assertNull(shadowOf(list).getNextStartedActivity());
		longPress(lv, 1);
		// For a revoked notice the entries swap: albums is hidden and photograph starts the
		// publish form with the informId, to send it again.
		assertEquals(View.GONE, popup().findViewById(R.id.albums).getVisibility());
		click(popup(), R.id.photograph);
		Intent resend = waitStarted(list);
		assertEquals(MyReleaseNotificationActivity.class.getName(), resend.getComponent().getClassName());
		assertEquals("11", resend.getStringExtra("informId"));

		// Row 2 is inform 12, the revoked one, deleted through the phone entry.
		longPress(lv, 2);
		click(popup(), R.id.phone);
		waitToast("删除成功");
		synchronized (store) {
			assertFalse(NoticeArea.informs(store).contains(inform(store, 12)));
		}
	}

	/** A deletion with two pages shown reloads the first; the next pull-up brings the second, none skipped. */
	@Test
	public void pullUpAfterADeletionLoadsTheNextPage() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			// With the seeded records, 17 received and 19 published notices fill more than two
			// pages each, so a page three exists.
			for (int i = 1; i <= 19; i++) {
				if (i <= 17) {
					notice(store, 1, "2017-08-01 08:00:00", 0);
				}
				addInform(store, i, "2017-08-01 08:00:00");
			}
		}
		NotificationActivity received = launch(NotificationActivity.class);
		// For each list, two pages are shown, a row is deleted, and the next pull-up must bring
		// page two with no record skipped.
		twoPages(received, R.id.lv_notifi);
		actThenPullUp(received, R.id.lv_notifi, R.id.phone, "删除成功");
		MyReleaseActivity published = launch(MyReleaseActivity.class);
		twoPages(published, R.id.lv_release);
		actThenPullUp(published, R.id.lv_release, R.id.phone, "删除成功");
	}

	/** Title and content are required in turn; recipients through the picker; publishing; a revoked one sent again. */
	@Test
	public void publishAndResend() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		MyReleaseNotificationActivity form = launch(MyReleaseNotificationActivity.class);
		// Title is checked before content, so an empty form reports the title first.
		click(form, R.id.tv_right_operate);
		waitToast("请输入标题");
		click(form, R.id.ll_title);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming the title dialog with its field left empty is refused as well.
		click(dialog.getWindow().getDecorView(), R.id.change_name_dialog_confirm);
		waitToast("请输入标题");
		inputDialog(R.id.et_dialog, "秋游通知");
		assertEquals("秋游通知", text(form, R.id.tv_title));
		click(form, R.id.tv_right_operate);
		waitToast("请输入通知内容");

		click(form, R.id.ll_content);
		// The content editor is launched from the intent the form recorded.
		MyReleaseNotifiContentActivity editor = launch(MyReleaseNotifiContentActivity.class, waitStarted(form));
		click(editor, R.id.bt_sure);
		waitToast("请输入通知内容");
		type(editor, R.id.et_content, "下周三去植物园秋游，请带好水和午餐。");
		click(editor, R.id.bt_sure);
		// Robolectric does not deliver activity results itself, so the editor's result intent is
		// handed to the form by hand.
		form.onActivityResult(MyReleaseNotificationActivity.NOTIFI_CONTENT, Activity.RESULT_OK,
				shadowOf(editor).getResultIntent());
		// no recipients chosen: the server refuses
		click(form, R.id.tv_right_operate);
		waitToast("发布通知失败");

		// pickOnlyClass returns a picker result that selects just the teacher's class, shown here
		// by name.
		form.onActivityResult(MyReleaseNotificationActivity.NOTIFI_PEOPLE, Activity.RESULT_OK, pickOnlyClass(form));
		assertEquals("一年级(1)班", text(form, R.id.tv_people));
		int before;
		synchronized (store) {
			// The size before publishing lets the check below pick out exactly one new inform,
			// taken from the end of the list.
			before = NoticeArea.informs(store).size();
		}
		click(form, R.id.tv_right_operate);
		waitToast("发布通知成功");
		assertTrue(form.isFinishing());
		synchronized (store) {
			List<NoticeArea.Inform> all = NoticeArea.informs(store);
			assertEquals(before + 1, all.size());
			NoticeArea.Inform made = all.get(all.size() - 1);
			assertEquals("秋游通知", made.title);
			assertEquals("下周三去植物园秋游，请带好水和午餐。", made.content);
			assertEquals("一年级(1)班", made.className);
			// Picking the class sends the notice to its two students.
			assertEquals(2, made.studentIds.size());
			assertEquals(1, made.isSend);
		}

		// Resending inform 12 loads its title and its recipient, the label 朗读小组, into the form.
		MyReleaseNotificationActivity again = launch(MyReleaseNotificationActivity.class,
				new Intent().putExtra("informId", "12"));
		waitFor(() -> text(again, R.id.tv_title).equals("朗读比赛报名"));
		assertEquals("朗读小组", text(again, R.id.tv_people));
		click(again, R.id.tv_right_operate);
		waitToast("发布通知成功");
		NoticeArea.Inform resent = inform(store, 12);
		synchronized (store) {
			assertEquals(1, resent.isSend);
			assertEquals(2, resent.objectType);
		}
	}

	/** A favourite made on the detail shows first; pages; removing it through the dialog; a row opens its notice. */
	@Test
	public void favouritesListRemoveAndOpen() {
		loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			for (int i = 1; i <= 9; i++) {
				// Nine favourites with their own collect times fill the favourites list beyond one
				// page.
				notice(store, 1, "2017-09-0" + i + " 08:00:00", 1).collectTime = "2017-09-0" + i + " 09:00:00";
			}
		}
		NotificationDetailActivity detail = launch(NotificationDetailActivity.class,
				new Intent().putExtra("informId", "3"));
		waitFor(() -> text(detail, R.id.tv_title0).equals("秋季校园安全检查"));
		click(detail, R.id.ll_collect);
		waitToast("收藏成功");

		MyFavoriteActivity list = launch(MyFavoriteActivity.class);
		ListView lv = pullList(list, R.id.my_favorite_list);
		// The favourite made just now on the detail is listed first, ahead of the older ones.
		waitFor(() -> lv.getAdapter().getCount() == 11);
		assertEquals("秋季校园安全检查", text(row(lv, 1), R.id.item_favorite_title));
		assertEquals("教育局通知", text(row(lv, 1), R.id.item_favorite_type));
		assertEquals("已读", text(row(lv, 1), R.id.item_favorite_is_reding));
		assertEquals("教研活动安排", text(row(lv, 2), R.id.item_favorite_title));
		pull(list, R.id.my_favorite_list, -1);
		waitFor(() -> lv.getAdapter().getCount() == 12);

		// The long-click listener is called directly with row 1, which opens the favourite's
		// dialog.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// tv_one in that dialog removes the favourite.
		click(dialog.getWindow().getDecorView(), R.id.tv_one);
		waitToast("取消收藏成功");
		synchronized (store) {
			assertEquals(0, copy(store, 4).isCollection);
		}
		// The list reloads its first page, and the next favourite, 教研活动安排, moves up to row 1.
		waitFor(() -> lv.getAdapter().getCount() == 11 && text(row(lv, 1), R.id.item_favorite_title).equals("教研活动安排"));

		row(lv, 1).findViewById(R.id.item_favorite_detail).performClick();
		Intent open = waitStarted(list);
		assertEquals(NotificationDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail link passes the row's informId, "2" for this notice.
		assertEquals("2", open.getStringExtra("informId"));
	}

	// ---- helpers ----

	/** A notice published by teacher 1 (旧通知i, 内容i); the caller holds the store. */
	private static void addInform(Store store, int i, String time) {
		// Each call takes a fresh informId, so added informs never reuse an id; the title and
		// content carry the index i.
		NoticeArea.Inform in = new NoticeArea.Inform();
		in.informId = store.nextId();
		in.teacherId = 1;
		in.title = "旧通知" + i;
		in.content = "内容" + i;
		in.createTime = time;
		NoticeArea.informs(store).add(in);
	}

	/** A received notice added for the teacher (a new informId and copy). */
	private static SchoolData.Notice notice(Store store, int teacherId, String time, int collected) {
		// Two nextId calls give the teacher's copy its own informutId and the notice a distinct
		// informId; the title is built from that informId.
		SchoolData.Notice n = new SchoolData.Notice();
		n.informutId = store.nextId();
		n.informId = store.nextId();
		n.teacherId = teacherId;
		n.title = "通知" + n.informId;
		n.introduction = "简介";
		n.type = 1;
		// Added notices start read, so the unread ones on screen are seeded ones.
		n.isRead = 1;
		n.isCollection = collected;
		n.createTime = time;
		n.updateTime = time;
		SchoolData.notices(store).add(n);
		return n;
	}

	/**
	 * Returns the first notice whose informutId matches, or null. Java locks are reentrant, so a
	 * caller that already holds the store can call it.
	 */
	private static SchoolData.Notice copy(Store store, int informutId) {
		synchronized (store) {
			for (SchoolData.Notice n : SchoolData.notices(store)) {
				if (n.informutId == informutId) {
					return n;
				}
			}
		}
		return null;
	}

	/**
	 * Finds the inform by informId, or returns null; it takes the lock the same way copy does.
	 */
	private static NoticeArea.Inform inform(Store store, int informId) {
		synchronized (store) {
			for (NoticeArea.Inform i : NoticeArea.informs(store)) {
				if (i.informId == informId) {
					return i;
				}
			}
		}
		return null;
	}

	private static int heart(Activity a) {
		// Reports which drawable resource the collect icon's background was created from, so love1
		// and love2 can be told apart.
		return shadowOf(a.findViewById(R.id.iv_collect).getBackground()).getCreatedFromResId();
	}
}
