/*
 * Drives the address book, contact search, add-friend search, friend-request and profile screens
 * and checks both what rows show and what the backend store holds. Lists are found by the class of
 * their adapter, unwrapping header wrappers, and rows are read only after a forced measure and
 * layout, so positions count data rows past any headers. Friends and users are named by IM ids
 * such as "t2" for teachers and "s3" for parents, as seen in the stored friends and requests.
 * Store checks run under the store's monitor, and some launches hold that lock on purpose so a tap
 * comes before the backend answers.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.activity.AddFriendsActivity;
import com.bm.dingdongteacher.activity.AddressBookActivity;
import com.bm.dingdongteacher.activity.FriendNotificationActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.activity.PersonalProfileActivity;
import com.bm.dingdongteacher.activity.RongIMChatActivity;
import com.bm.dingdongteacher.activity.SearchAddressBookActivity;
import com.bm.dingdongteacher.fragment.FriendFragment;
import com.bm.dingdongteacher.fragment.GroupFragment;
import com.bm.dingdongteacher.views.FastIndexBar;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import backend.Store;

/** Address book, search, add a friend by phone, friend requests, a person's profile. */
public class ContactsTest extends JobTestBase {

	/** Friends sorted by pinyin with the letter bar, the groups tab opens a group chat, the icon opens the search. */
	@Test
	public void addressBookSortsFriendsJumpsByLetterAndOpensChats() {
		AddressBookActivity book = fromMessagesTab("13800000001", R.id.tv_address_book, AddressBookActivity.class);
		// The friends tab's list, whose adapter may sit behind a header wrapper.
		final ListView friends = list(book, FriendFragment.AddressBookAdapter.class);
		waitFor(() -> friends.getAdapter().getCount() >= 3);
		// Sorted by the pinyin of the names: 陈 (C) before 李 and 刘 (both L).
		assertEquals("家长-陈丽", drawnText(friends, 0, R.id.item_name));
		assertEquals("老师-李芳", drawnText(friends, 1, R.id.item_name));
		assertEquals("家长-刘建国", drawnText(friends, 2, R.id.item_name));
		// The letter shows on the first row of a letter group (李芳) and is hidden on the next row
		// with the same letter (刘建国).
		assertEquals("L", drawnText(friends, 1, R.id.item_letter));
		assertEquals(View.GONE, drawnRow(friends, 2).findViewById(R.id.item_letter).getVisibility());

		FastIndexBar bar = (FastIndexBar) book.findViewById(R.id.fib);
		bar.draw(new android.graphics.Canvas());
		// With 27 cells, 12.5/27 of the height is the middle of the cell at index 12, the 13th.
		touch(bar, bar.getHeight() * 12.5f / 27); // "#ABCDEFGHIJKL": L is the 13th cell
		friends.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
		friends.layout(0, 0, 480, 100); // a short list, so that the jump shows as its first visible row
		assertEquals(1, friends.getFirstVisiblePosition());
		// Running queued work lets the big letter overlay show the touched letter.
		idle();
		assertEquals("L", text(book, R.id.big_tv));

		click(book, R.id.carpool_tab1);
		final ListView groups = list(book, GroupFragment.GroupAdapter.class);
		waitFor(() -> groups.getAdapter().getCount() == 2);
		// The two groups may come in either order, so the row named 教研组 is looked up first.
		int first = drawnText(groups, 0, R.id.tv_group_name).equals("教研组") ? 0 : 1;
		assertEquals("3人", drawnText(groups, first, R.id.tv_group_num));
		groups.performItemClick(drawnRow(groups, first), first, 0);
		Intent chat = shadowOf(book).getNextStartedActivity();
		// The chat link carries the group id as targetId and the group name percent-encoded as the
		// title.
		assertEquals("rong://com.bm.dingdongteacher/conversation/group?targetId=2&title=%E6%95%99%E7%A0%94%E7%BB%84",
				chat.getData().toString());

		click(book, R.id.iv_right_operate);
		assertEquals(SearchAddressBookActivity.class.getName(), waitStarted(book).getComponent().getClassName());
	}

	/**
	 * Friends who have set no name sort into '#' before the lettered ones (the pinyin compare had none to read);
	 * a row reused for a friend with no photo shows the default face, not the last friend's photo.
	 */
	@Test
	public void friendsWithoutNameOrPhoto() {
		Store store = BackendServer.store();
		synchronized (store) {
			// Two parents lose their names and one of them its photo, to test sorting and view
			// reuse with empty values.
			store.parentById(1).userName = "";
			store.parentById(2).userName = "";
			store.parentById(2).headImg = "";
		}
		AddressBookActivity book = fromMessagesTab("13800000001", R.id.tv_address_book, AddressBookActivity.class);
		final ListView friends = list(book, FriendFragment.AddressBookAdapter.class);
		waitFor(() -> friends.getAdapter().getCount() == 3);
		// Nameless friends sort under '#', ahead of the lettered ones, which pushes 李芳 down to
		// position 2.
		assertEquals("#", drawnText(friends, 0, R.id.item_letter));
		assertEquals("老师-李芳", drawnText(friends, 2, R.id.item_name));

		final View row = friends.getAdapter().getView(0, null, friends); // 刘建国, with a photo
		final ImageView face = (ImageView) row.findViewById(R.id.contactitem_avatar_iv);
		waitForPicasso(() -> face.getDrawable() != null && face.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
		// Binds position 1 into the very row just used for position 0; its image must no longer be
		// Picasso's drawable.
		friends.getAdapter().getView(1, row, friends); // 陈丽, without
		assertFalse(face.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
	}

	/** The keyword finds the teacher's friends and groups whose names contain it. */
	@Test
	public void searchFindsFriendsAndGroupsByName() {
		loginAs("13800000001");
		SearchAddressBookActivity search = launch(SearchAddressBookActivity.class);
		click(search, R.id.tv_searche);
		// Searching with an empty keyword is refused before any request.
		waitToast("请输入关键字");

		type(search, R.id.et_search, "家长");
		click(search, R.id.tv_searche);
		final ListView groups = (ListView) search.findViewById(R.id.group_list);
		waitFor(() -> groups.getAdapter().getCount() == 1);
		assertEquals("一年级(1)班家长群", drawnText(groups, 0, R.id.item_group_name));
		// With no matching friend, the friends heading is hidden.
		assertEquals(View.GONE, search.findViewById(R.id.tv_friend).getVisibility());

		type(search, R.id.et_search, "李");
		click(search, R.id.tv_searche);
		final ListView friends = (ListView) search.findViewById(R.id.friend_list);
		waitFor(() -> friends.getAdapter().getCount() == 1);
		assertEquals("李芳", drawnText(friends, 0, R.id.item_name));
		// A new keyword replaces the earlier results: the group list is now empty.
		assertEquals(0, groups.getAdapter().getCount());
		friends.performItemClick(drawnRow(friends, 0), 0, 0);
		// Tapping the friend opens a chat whose targetId is the friend's IM id.
		assertEquals("t2", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
		drawnRow(friends, 0).findViewById(R.id.im_more).performClick();
		// The row's more button opens a popup whose photograph entry leads to the same chat.
		click(popup(), R.id.photograph);
		assertEquals("t2", shadowOf(search).getNextStartedActivity().getData().getQueryParameter("targetId"));
	}

	/** A phone finds users with their relation to the teacher; "添加" sends a request that the other one sees. */
	@Test
	public void addFriendByPhoneShowsRelationAndSendsARequest() {
		AddFriendsActivity add = fromMessagesTab("13800000001", R.id.tv_add_friends, AddFriendsActivity.class);
		click(add, R.id.tv_searche);
		waitToast("请输入手机号");

		final ListView rows = list(add, AddFriendsActivity.AddfriendAdapter.class);
		search(add, "13900009999");
		waitFor(() -> add.findViewById(R.id.ll_default).getVisibility() == View.VISIBLE);
		// An unknown phone gives no data rows; the header rows are subtracted from the adapter
		// count.
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount());

		search(add, "13800000002");
		waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == 1);
		// This user is already a friend, so the row offers a message instead of adding.
		assertEquals("发消息", drawnText(rows, 0, R.id.tv_add));

		search(add, "13800000003");
		waitFor(() -> "王强".equals(drawnText(rows, 0, R.id.tv_title)));
		assertEquals("添加", drawnText(rows, 0, R.id.tv_add));
		drawnRow(rows, 0).findViewById(R.id.tv_add).performClick();
		waitToast("添加成功，待对方确认");
		waitFor(() -> "待确认".equals(drawnText(rows, 0, R.id.tv_add)));
		synchronized (BackendServer.store()) {
			// The new request is stored with status 0 (pending).
			assertEquals("[t1->t3 0]", requests("t1", "t3").toString());
		}

		FriendNotificationActivity asked = fromMessagesTab("13800000003", R.id.tv_friend_notification, FriendNotificationActivity.class);
		final ListView notes = list(asked, FriendNotificationActivity.FriendNotificationAdapter.class);
		waitFor(() -> rowOf(notes, "张明") >= 0);
		// The other user's notification list shows the request with its add button visible.
		assertEquals(View.VISIBLE, drawnRow(notes, rowOf(notes, "张明")).findViewById(R.id.tv_add).getVisibility());
	}

	/** The requests made to the teacher; agreeing makes both friends, ignoring drops the request. */
	@Test
	public void friendRequestsAreAgreedOrIgnored() {
		// 13800000002 sends its own request to 13800000003 first, so the notification list below
		// has a request to agree to.
		AddFriendsActivity add = fromMessagesTab("13800000002", R.id.tv_add_friends, AddFriendsActivity.class);
		final ListView found = list(add, AddFriendsActivity.AddfriendAdapter.class);
		search(add, "13800000003");
		waitFor(() -> "添加".equals(drawnText(found, 0, R.id.tv_add)));
		drawnRow(found, 0).findViewById(R.id.tv_add).performClick();
		waitToast("添加成功，待对方确认");

		FriendNotificationActivity asked = fromMessagesTab("13800000003", R.id.tv_friend_notification, FriendNotificationActivity.class);
		assertEquals("好友通知", text(asked, R.id.tv_title_bar));
		final ListView rows = list(asked, FriendNotificationActivity.FriendNotificationAdapter.class);
		waitFor(() -> rowOf(rows, "李芳") >= 0 && rowOf(rows, "孙梅") >= 0);
		drawnRow(rows, rowOf(rows, "李芳")).findViewById(R.id.tv_add).performClick();
		// Agreeing swaps the add button for the "added" mark on the same row.
		waitFor(() -> drawnRow(rows, rowOf(rows, "李芳")).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
		drawnRow(rows, rowOf(rows, "孙梅")).findViewById(R.id.tv_overlook).performClick();
		// Ignoring removes the row from the list.
		waitFor(() -> rowOf(rows, "孙梅") < 0);
		synchronized (BackendServer.store()) {
			Store store = BackendServer.store();
			assertTrue(store.teacherById(2).friends.contains("t3"));
			assertTrue(store.teacherById(3).friends.contains("t2"));
			assertFalse(store.teacherById(3).friends.contains("s4"));
			// Agreeing stores status 1 and ignoring status 2; only the agreed pair becomes friends
			// on both sides.
			assertEquals("[t2->t3 1]", requests("t2", "t3").toString());
			assertEquals("[s4->t3 2]", requests("s4", "t3").toString());
		}
	}

	/** Ten to a page, the next page adds to the list; an answer reloads the first page. */
	@Test
	@SuppressWarnings("unchecked")
	public void friendRequestsPageOn() throws Exception {
		// The request type is loaded by name and each request is built from JSON, so the test
		// depends only on its field names.
		Class<?> type = Class.forName("backend.ContactsArea$FriendRequest");
		Store store = BackendServer.store();
		for (int i = 0; i < 10; i++) {
			// Phones 13800000700 to 13800000709, one new teacher each, each sending a pending
			// request to t3.
			Store.Teacher t = ProfileTest.newTeacher(store, "1380000070" + i, "请求" + i);
			synchronized (store) {
				((List<Object>) store.list("friendRequests", type)).add(
						backend.Json.GSON.fromJson("{\"from\": \"" + t.imId() + "\", \"to\": \"t3\", \"status\": \"0\"}", type));
			}
		}
		FriendNotificationActivity asked = fromMessagesTab("13800000003", R.id.tv_friend_notification, FriendNotificationActivity.class);
		final ListView rows = list(asked, FriendNotificationActivity.FriendNotificationAdapter.class);
		// The first page fills the adapter to 11 rows, the next pull adds two more, and a third
		// pull reports the last page.
		waitFor(() -> rows.getAdapter().getCount() == 11);
		pull(asked, R.id.pull_friend_notification, -1);
		waitFor(() -> rows.getAdapter().getCount() == 13);
		pull(asked, R.id.pull_friend_notification, -1);
		waitToast("已到最后一页");
		drawnRow(rows, rowOf(rows, "请求0")).findViewById(R.id.tv_add).performClick();
		// Answering reloads only the first page, so the count drops back to 11 and the answered
		// row shows as added.
		waitFor(() -> rows.getAdapter().getCount() == 11
				&& drawnRow(rows, rowOf(rows, "请求0")).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
	}

	/** A friend's profile from the chat, deleting the friend; a stranger's profile, asking to be friends. */
	@Test
	public void profileDeletesAFriendAndAsksAStranger() {
		AddressBookActivity book = fromMessagesTab("13800000002", R.id.tv_address_book, AddressBookActivity.class);
		final ListView friends = list(book, FriendFragment.AddressBookAdapter.class);
		waitFor(() -> rowOf(friends, "家长-赵刚") >= 0);
		int at = rowOf(friends, "家长-赵刚");
		// Opening the friend's row leads into the chat, whose top-right button opens the profile.
		friends.performItemClick(drawnRow(friends, at), at, 0);
		RongIMChatActivity chat = launch(RongIMChatActivity.class, shadowOf(book).getNextStartedActivity());
		click(chat, R.id.iv_right_operate);
		final PersonalProfileActivity profile = launch(PersonalProfileActivity.class, waitStarted(chat));
		waitFor(() -> "发送消息".equals(text(profile, R.id.send_message)));
		assertEquals("赵刚", text(profile, R.id.tv_name));
		assertEquals("13900000003", text(profile, R.id.tv_phone));

		click(profile, R.id.iv_right_operate);
		// The popup's re_del entry deletes the friend and closes both the profile and the chat
		// behind it.
		popup().findViewById(R.id.re_del).performClick();
		waitToast("删除成功");
		assertTrue(profile.isFinishing());
		assertTrue(chat.isFinishing());
		synchronized (BackendServer.store()) {
			assertFalse(BackendServer.store().teacherById(2).friends.contains("s3"));
		}

		final PersonalProfileActivity stranger;
		synchronized (BackendServer.store()) {
			// a tap before the details arrive does nothing
			stranger = launch(PersonalProfileActivity.class, new Intent().putExtra("byUserId", "s2"));
			click(stranger, R.id.send_message);
		}
		waitFor(() -> "添加联系人".equals(text(stranger, R.id.send_message)));
		// A stranger's profile has no menu button, and its main button asks to add the contact.
		assertEquals(View.GONE, stranger.findViewById(R.id.iv_right_operate).getVisibility());
		click(stranger, R.id.send_message);
		waitFor(() -> "等待添加".equals(text(stranger, R.id.send_message)));
		synchronized (BackendServer.store()) {
			// The request to the stranger is stored as pending.
			assertEquals("[t2->s2 0]", requests("t2", "s2").toString());
		}
	}

	// ---- helpers ----

	/** Logs in, opens the messages tab and the entry with the given id, and starts the screen it opens. */
	private static <T extends Activity> T fromMessagesTab(String phone, int entry, Class<T> cls) {
		// Launches MainActivity with the login intent, opens the tab at rlyout_school, taps the
		// entry and asserts which screen it started before launching that screen.
		Intent intent = loginAs(phone);
		MainActivity main = launch(MainActivity.class, intent);
		click(main, R.id.rlyout_school);
		click(main, entry);
		Intent started = waitStarted(main);
		assertEquals(cls.getName(), started.getComponent().getClassName());
		return launch(cls, started);
	}

	/**
	 * Types the phone into the search field and taps search; the result arrives later, so callers
	 * wait for the list.
	 */
	private static void search(Activity a, String phone) {
		type(a, R.id.et_search, phone);
		click(a, R.id.tv_searche);
	}

	/** The ListView on the screen whose adapter (or the adapter behind its header wrapper) is of the class. */
	private static ListView list(Activity a, Class<?> adapterClass) {
		// Walks every view under the window's decor view and returns the first ListView whose
		// adapter, unwrapped from HeaderViewListAdapter if needed, is of the given class; if none
		// matches, the test fails with an AssertionError.
		List<View> all = new ArrayList<>();
		collect(a.getWindow().getDecorView(), all);
		for (View v : all) {
			if (v instanceof ListView) {
				ListView lv = (ListView) v;
				Object adapter = lv.getAdapter();
				if (adapter instanceof android.widget.HeaderViewListAdapter) {
					adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
				}
				if (adapterClass.isInstance(adapter)) {
					return lv;
				}
			}
		}
		throw new AssertionError("no list with " + adapterClass.getSimpleName());
	}

	/**
	 * Adds the view, then its children depth-first, so parents come before their descendants.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	/** The laid-out row of a data position (header rows skipped). */
	private static View drawnRow(ListView lv, int position) {
		// The 2000-pixel height lets all rows in these tests be laid out at once. The child index
		// adds the header count and subtracts the first visible position: with one header and no
		// scrolling, data position 0 is child 1; a row outside the laid-out range gives null.
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 2000);
		return lv.getChildAt(position + lv.getHeaderViewsCount() - lv.getFirstVisiblePosition());
	}

	private static String drawnText(ListView lv, int position, int id) {
		View row = drawnRow(lv, position);
		// Returns null for a row that is not laid out, so wait conditions written as
		// "x".equals(...) simply keep waiting.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The data position of the row whose tv_title/item_name shows the text, or -1. */
	private static int rowOf(ListView lv, String name) {
		// Data rows only: the header count comes off the adapter count, and each row is laid out
		// before it is read.
		int n = lv.getAdapter().getCount() - lv.getHeaderViewsCount();
		for (int i = 0; i < n; i++) {
			View row = drawnRow(lv, i);
			// Notification rows carry tv_title and address-book rows item_name, so the second is
			// tried when the first is missing; a match must equal the text exactly.
			TextView t = (TextView) row.findViewById(R.id.tv_title);
			if (t == null) {
				t = (TextView) row.findViewById(R.id.item_name);
			}
			if (name.equals(t.getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	private static void touch(View v, float y) {
		long now = SystemClock.uptimeMillis();
		// A down and an up event at the same point, centred across the view and 50 ms apart, make
		// a single tap at the given height.
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(down);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0);
		v.dispatchTouchEvent(up);
	}

	/** The stored requests from one user to another, as "from->to status". */
	private static List<String> requests(String from, String to) {
		List<String> out = new ArrayList<>();
		// The list is read as plain objects, so each one is turned to JSON with Gson and its from,
		// to and status fields are read back as strings; callers hold the store's monitor while
		// this runs.
		for (Object o : BackendServer.store().list("friendRequests", Object.class)) {
			String s = backend.Json.GSON.toJson(o);
			com.google.gson.JsonObject r = com.google.gson.JsonParser.parseString(s).getAsJsonObject();
			if (r.get("from").getAsString().equals(from) && r.get("to").getAsString().equals(to)) {
				out.add(from + "->" + to + " " + r.get("status").getAsString());
			}
		}
		return out;
	}
}
