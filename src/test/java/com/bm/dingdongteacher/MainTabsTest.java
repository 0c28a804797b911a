/*
 * Drives the app's main screen under Robolectric against the in-process backend store, checking
 * tab switching, the unread badge, the double back press, the home tab's class pager and
 * summaries, the tool area's add, edit and delete, the messages tab and the me tab. Each test logs
 * in through the base class helpers, builds MainActivity with the intent that login returns, then
 * clicks views and reads the intents the activity starts. Tests that seed or change backend data
 * do so inside a synchronized block on the store, the same lock tool() holds while scanning. The
 * private helpers wrap grid clicks, badge checks and turning a started intent into one comparable
 * string.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.bm.dingdongteacher.activity.AccountBalanceActivity;
import com.bm.dingdongteacher.activity.AddFriendsActivity;
import com.bm.dingdongteacher.activity.AddedToolActivity;
import com.bm.dingdongteacher.activity.AddressBookActivity;
import com.bm.dingdongteacher.activity.ChangeMessageActivity;
import com.bm.dingdongteacher.activity.FindGroupActivity;
import com.bm.dingdongteacher.activity.FoundGroupActivity;
import com.bm.dingdongteacher.activity.FriendNotificationActivity;
import com.bm.dingdongteacher.activity.GroupManagementActivity;
import com.bm.dingdongteacher.activity.GroupNotificationActivity;
import com.bm.dingdongteacher.activity.HomeWorkActivity;
import com.bm.dingdongteacher.activity.HomeWorkReleaseActivity;
import com.bm.dingdongteacher.activity.LeaveStripActivity;
import com.bm.dingdongteacher.activity.LeaveStripDetailActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.activity.MyClassActivity;
import com.bm.dingdongteacher.activity.MyFavoriteActivity;
import com.bm.dingdongteacher.activity.MyReleaseActivity;
import com.bm.dingdongteacher.activity.NotificationActivity;
import com.bm.dingdongteacher.activity.NotificationDetailActivity;
import com.bm.dingdongteacher.activity.PaymentActivity;
import com.bm.dingdongteacher.activity.PersonalProfileActivity;
import com.bm.dingdongteacher.activity.RongIMChatActivity;
import com.bm.dingdongteacher.activity.SettingActivity;
import com.bm.dingdongteacher.activity.SignRecordActivity;
import com.bm.dingdongteacher.activity.ToolActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import backend.BackendServer;
import backend.Store;
import backend.ToolArea;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

/** The main screen, its four tabs, the tools screens and the chat screen. */
public class MainTabsTest extends JobTestBase {

	/** Logs in and opens the main screen that login starts, with the home tab's data loaded. */
	private static ActivityController<MainActivity> main(String phone) {
		// setup() takes the activity through create, start and resume, so the home tab sends its
		// requests; waitHome is then called so callers can read the home views straight away.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, loginAs(phone)).setup();
		waitHome(c.get());
		return c;
	}

	private static String started(Activity from) {
		Intent i = waitStarted(from);
		return i.getComponent() == null ? i.getDataString() : i.getComponent().getClassName();
	}

	private static void clickGrid(Activity a, int id, int position) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(id);
		// The position is passed as both position and id; idle() follows so work the click posts
		// runs before the caller checks for a started screen.
		grid.performItemClick(grid.getChildAt(position), position, position);
		idle();
	}

	private static boolean gridBadge(Activity a, int position) {
		AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.home_grid_view);
		// Only VISIBLE counts as a shown badge, so GONE and INVISIBLE both give false; the grid
		// must already have its child views, since getChildAt returns null for a missing index and
		// this line would then throw.
		return grid.getChildAt(position).findViewById(R.id.tv_obligation_num).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tabsBadgeAndBackTwice() throws Exception {
		MainActivity m = main("13800000001").get();
		assertTrue(m.findViewById(R.id.home_grid_view).isShown());
		// The clicks go round all four tabs; each pair of isShown checks proves the new tab
		// appears while the previous one is hidden.
		click(m, R.id.rlyout_im);
		assertTrue(m.findViewById(R.id.general_utility_tool_list).isShown());
		assertFalse(m.findViewById(R.id.home_grid_view).isShown());
		click(m, R.id.rlyout_school);
		assertTrue(m.findViewById(R.id.lv_conversation).isShown());
		click(m, R.id.rlyout_my);
		assertTrue(m.findViewById(R.id.my_fragment_name).isShown());
		assertFalse(m.findViewById(R.id.lv_conversation).isShown());
		click(m, R.id.rlyout_products);
		assertTrue(m.findViewById(R.id.home_grid_view).isShown());

		// the listener the main screen gives the IM stand-in half a second after start
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		// The listener is read by reflection from RongIM's private field so the test can call it
		// directly, as the IM kit would on a new message.
		Field f = RongIM.class.getDeclaredField("mUnreadCountListener");
		f.setAccessible(true);
		RongIM.OnReceiveUnreadCountChangedListener unread = (RongIM.OnReceiveUnreadCountChangedListener) f.get(RongIM.getInstance());
		assertEquals(View.GONE, m.findViewById(R.id.tv_num).getVisibility());
		// Three cases of the badge: a count of 3 is shown as is, 120 is replaced by the ellipsis,
		// and 0 hides the badge again.
		unread.onMessageIncreased(3);
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_num).getVisibility());
		assertEquals("3", text(m, R.id.tv_num));
		unread.onMessageIncreased(120);
		assertEquals("···", text(m, R.id.tv_num));
		unread.onMessageIncreased(0);
		assertEquals(View.GONE, m.findViewById(R.id.tv_num).getVisibility());

		// The first back press only shows the toast and keeps the screen open.
		m.onBackPressed();
		waitToast("再按一次退出");
		assertFalse(m.isFinishing());
		// Advancing the clock 2.1 seconds lets the exit window run out, so the next press counts
		// as a first press again; the toast log is reset so the assertion sees that new toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		m.onBackPressed();
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		// A second press inside the window finishes the activity.
		m.onBackPressed();
		assertTrue(m.isFinishing());
	}

	@Test
	public void homeShowsClassesNewestLeaveAndNoticeAndOpensEachScreen() {
		MainActivity m = main("13800000002").get();
		// classes 1 and 2 of teacher 2: two pages, two dots
		ViewPager pager = (ViewPager) m.findViewById(R.id.vp_viewpager);
		LinearLayout dots = (LinearLayout) m.findViewById(R.id.ll_pager_num);
		// The pager and the dot row both have one entry per class of the teacher.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, dots.getChildCount());
		View page2 = pager.getChildAt(1);
		assertEquals("一年级(2)班", ((TextView) page2.findViewById(R.id.tv_class_name)).getText().toString());
		assertEquals("2人", ((TextView) page2.findViewById(R.id.tv_all)).getText().toString());
		assertEquals("1人", ((TextView) page2.findViewById(R.id.tv_leave)).getText().toString());
		assertEquals("1人", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_late)).getText().toString());
		// the pager moves on by itself after five seconds; a drawn frame runs its scroll to the end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5500));
		m.getWindow().getDecorView().draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(480, 800, android.graphics.Bitmap.Config.ARGB_8888)));
		assertEquals(1, pager.getCurrentItem());
		// The dots show the current page by background resource: after the move, dot 1 was created
		// from dot_select and dot 0 from dot_unselect.
		assertEquals(R.mipmap.dot_select, shadowOf(dots.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.mipmap.dot_unselect, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());

		// The summary rows show the sign count, the newest leave request of teacher 2's classes
		// and the newest notice.
		assertEquals("3", text(m, R.id.tv_sign_count));
		assertEquals("赵一鸣", text(m, R.id.tv_leave_name));
		assertEquals("一年级(2)班", text(m, R.id.tv_leave_class));
		assertEquals("参加市里的绘画比赛。", text(m, R.id.tv_leave_reason));
		assertEquals("国庆节放假通知", text(m, R.id.tv_inform_title));
		assertEquals("10月1日至7日放假，8日正常上课。", text(m, R.id.tv_inform_content));
		// a leave request waits for teacher 2; the notice is read
		assertTrue(gridBadge(m, 2));
		assertFalse(gridBadge(m, 5));

		// The leave row opens the newest request's detail with its id and the student's name; the
		// notice row opens the notice detail with its informId.
		click(m, R.id.ll_leave);
		Intent leave = waitStarted(m);
		assertEquals(LeaveStripDetailActivity.class.getName(), leave.getComponent().getClassName());
		assertEquals("3", leave.getStringExtra("leaveId"));
		assertEquals("赵一鸣", leave.getStringExtra("studentName"));
		click(m, R.id.ll_notification);
		Intent notice = waitStarted(m);
		assertEquals(NotificationDetailActivity.class.getName(), notice.getComponent().getClassName());
		assertEquals("1", notice.getStringExtra("informId"));
		click(m, R.id.ll_sign);
		assertEquals(SignRecordActivity.class.getName(), started(m));

		Class<?>[] screens = {SignRecordActivity.class, HomeWorkActivity.class, LeaveStripActivity.class,
				PaymentActivity.class, MyClassActivity.class, NotificationActivity.class,
				HomeWorkReleaseActivity.class, MyReleaseActivity.class};
		// Grid positions 0 to 7 map in order to the screens listed above; each click is checked
		// against the intent it started.
		for (int i = 0; i < screens.length; i++) {
			clickGrid(m, R.id.home_grid_view, i);
			assertEquals(screens[i].getName(), started(m));
		}
	}

	@Test
	public void unreadNoticeMarksGridAndEmptyHomeSaysSo() {
		MainActivity m = main("13800000001").get();
		// Teacher 1 has both a pending leave request at position 2 and an unread notice at
		// position 5.
		assertTrue(gridBadge(m, 2));
		assertTrue(gridBadge(m, 5));

		Store store = BackendServer.store();
		// A new teacher with no classes, requests or notices is added under the store lock, with
		// an id from nextId.
		synchronized (store) {
			Store.Teacher t = new Store.Teacher();
			t.id = store.nextId();
			t.cellphone = "13800000099";
			t.password = "123456";
			t.teacherName = "新老师";
			store.teachers.add(t);
		}
		MainActivity empty = main("13800000099").get();
		// Each empty summary shows the placeholder text and hides its detail views; no classes
		// means no pager dots.
		assertEquals("暂无信息", text(empty, R.id.tv_leave_reason));
		assertEquals(View.GONE, empty.findViewById(R.id.ll_leave1).getVisibility());
		assertEquals("暂无信息", text(empty, R.id.tv_inform_content));
		assertEquals(View.GONE, empty.findViewById(R.id.tv_inform_title).getVisibility());
		assertEquals("0", text(empty, R.id.tv_sign_count));
		assertEquals(0, ((LinearLayout) empty.findViewById(R.id.ll_pager_num)).getChildCount());
		assertFalse(gridBadge(empty, 2));
		assertFalse(gridBadge(empty, 5));
		// With no class, the sign record entry refuses with a toast, and the leave and notice rows
		// start nothing.
		clickGrid(empty, R.id.home_grid_view, 0);
		assertEquals("抱歉，您当前无班级，无法查看签到记录!", ShadowToast.getTextOfLatestToast());
		click(empty, R.id.ll_leave);
		click(empty, R.id.ll_notification);
		assertNull(shadowOf(empty).getNextStartedActivity());
	}

	private static List<ToolArea.Tool> tools() {
		// Returns the store's list of tools as ToolArea gives it; tool() scans it while holding
		// the store lock.
		return ToolArea.tools(BackendServer.store());
	}

	/**
	 * A linear scan by name that returns the first match, or null when none matches, which is how
	 * a deletion is checked.
	 */
	private static ToolArea.Tool tool(String name) {
		synchronized (BackendServer.store()) {
			for (ToolArea.Tool t : tools()) {
				if (t.toolName.equals(name)) {
					return t;
				}
			}
		}
		return null;
	}

	/** Opens a dialog row of AddedToolActivity (ToolNameDialog, ConnentDialog), types the text and confirms. */
	private static void dialogInput(Activity a, int row, String input) {
		// Both dialogs are typed into through the same edit field id.
		inputDialog(a, row, R.id.change_name_dialog_nickname, input);
	}

	/** With the home data refused (the session has ended), a touch on the class pager leaves it still. */
	@Test
	public void pagerTouchedWithoutHomeDataStaysStill() {
		// Logging in first yields the intent; clearing every token afterwards makes the new main
		// screen's requests fail, so the pager has no pages to move to.
		Intent home = loginAs("13800000001");
		Store store = BackendServer.store();
		synchronized (store) {
			store.tokens.clear();
		}
		MainActivity m = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		ViewPager pager = (ViewPager) m.findViewById(R.id.vp_viewpager);
		// A lone ACTION_UP at the origin and six seconds, longer than the five second auto
		// advance, still leave the pager at item 0.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertEquals(0, pager.getCurrentItem());
	}

	/** The main screen answers the IM kit's question on a stranger; the signed-in user stays who they are. */
	@Test
	public void strangerInfoLeavesTheSignedInUser() throws Exception {
		MainActivity m = main("13800000001").get();
		// The cache is primed with an empty name so the wait below passes only once the main
		// screen's answer replaces it with the backend's name.
		RongIM.getInstance().refreshUserInfoCache(new UserInfo("s4", "", null));
		m.getUserInfo("s4");
		waitFor(() -> "家长-孙梅".equals(RongIM.getInstance().getUserInfo("s4").getName()));
		// The private current user field is read to prove that answering for s4 did not replace
		// the signed-in t1.
		Field current = RongIM.class.getDeclaredField("mCurrentUserInfo");
		current.setAccessible(true);
		assertEquals("t1", ((UserInfo) current.get(RongIM.getInstance())).getUserId());
	}

	@Test
	public void toolsListOpenAddEditDelete() {
		ActivityController<MainActivity> c = main("13800000001");
		MainActivity m = c.get();
		click(m, R.id.rlyout_im);
		final AdapterView<?> grid = (AdapterView<?>) m.findViewById(R.id.general_utility_tool_list);
		// The wait checks both the adapter count and the laid-out children, since the rows are
		// read through getChildAt.
		waitFor(() -> grid.getCount() == 2 && grid.getChildCount() == 2);
		assertEquals("在线词典", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		clickGrid(m, R.id.general_utility_tool_list, 1);
		Intent open = waitStarted(m);
		ToolActivity web = launch(ToolActivity.class, open);
		assertEquals("课件库", text(web, R.id.tv_title_bar));
		// The tool screen takes its title and link from the intent and loads the link into its
		// WebView, whose shadow records the last URL.
		assertEquals("http://courseware.example.org/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

		// add
		click(m, R.id.iv_right_add);
		Intent addIntent = waitStarted(m);
		// Type "0" means add; editing below uses type "1" together with the toolId.
		assertEquals("0", addIntent.getStringExtra("type"));
		AddedToolActivity add = launch(AddedToolActivity.class, addIntent);
		dialogInput(add, R.id.rl_tool_name, "百科");
		dialogInput(add, R.id.rl_tool_connect, "wiki.example.org");
		assertEquals("http://wiki.example.org", text(add, R.id.tv_tool_net));
		click(add, R.id.tv_right_operate);
		waitToast("保存成功");
		assertTrue(add.isFinishing());
		ToolArea.Tool added = tool("百科");
		assertEquals("http://wiki.example.org", added.linkURL);
		// The new tool belongs to the logged-in teacher, whose id is 1.
		assertEquals(1, added.teacherId);

		// the list reloads when the tab comes back; edit the new tool through the long-press popup
		c.pause().resume();
		waitFor(() -> grid.getCount() == 3 && grid.getChildCount() == 3);
		// The third row is the newly added tool; popup() returns the long-press popup's view.
		grid.getChildAt(2).performLongClick();
		View pop = popup();
		pop.findViewById(R.id.edit).performClick();
		Intent editIntent = waitStarted(m);
		assertEquals("1", editIntent.getStringExtra("type"));
		assertEquals("" + added.id, editIntent.getStringExtra("toolId"));
		AddedToolActivity edit = launch(AddedToolActivity.class, editIntent);
		assertEquals("百科", text(edit, R.id.tv_tool_name));
		dialogInput(edit, R.id.rl_tool_name, "百科全书");
		click(edit, R.id.tv_right_operate);
		waitToast("保存成功");
		// The edit changed the same stored Tool object, and the count of teacher 1's tools stays
		// at three, so no new entry was made.
		assertEquals("百科全书", added.toolName);
		assertEquals(3, tools().stream().filter(t -> t.teacherId == 1).count());

		// delete it
		grid.getChildAt(2).performLongClick();
		pop.findViewById(R.id.del).performClick();
		waitToast("删除成功");
		// After the delete the list reloads down to the two seeded tools.
		waitFor(() -> grid.getCount() == 2);
		assertNull(tool("百科全书"));
	}

	@Test
	public void toolDialogsRefuseEmptyAndShortInput() {
		loginAs("13800000001");
		// The add screen is launched directly with type "0", without going through the main
		// screen.
		AddedToolActivity add = launch(AddedToolActivity.class, new Intent().putExtra("type", "0"));
		// Saving with no name asks for the name first; an empty entry repeats that prompt, one
		// character is too short and leaves the dialog open, two are accepted.
		click(add, R.id.tv_right_operate);
		assertEquals("请输入工具名称", ShadowToast.getTextOfLatestToast());
		dialogInput(add, R.id.rl_tool_name, "");
		assertEquals("请输入工具名称", ShadowToast.getTextOfLatestToast());
		dialogInput(add, R.id.rl_tool_name, "百");
		assertEquals("名称长度过短", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		dialogInput(add, R.id.rl_tool_name, "百科");
		click(add, R.id.tv_right_operate);
		// The link follows the same rules: missing or empty asks for it, one character is too
		// short.
		assertEquals("请输入工具链接", ShadowToast.getTextOfLatestToast());
		dialogInput(add, R.id.rl_tool_connect, "");
		assertEquals("请输入工具链接", ShadowToast.getTextOfLatestToast());
		dialogInput(add, R.id.rl_tool_connect, "w");
		assertEquals("链接长度过短", ShadowToast.getTextOfLatestToast());
		// Nothing was saved, so the store still holds its three tools.
		assertEquals(3, tools().size());
	}

	@Test
	public void messagesTabEntriesConversationsAndChatBar() {
		ActivityController<MainActivity> c = main("13800000001");
		MainActivity m = c.get();
		click(m, R.id.rlyout_school);
		// Teacher 1 starts with no conversations, so the empty hint shows.
		assertEquals(View.VISIBLE, m.findViewById(R.id.tv_no_conversation).getVisibility());
		int[] rows = {R.id.tv_address_book, R.id.tv_add_friends, R.id.tv_find_group, R.id.tv_found_group,
				R.id.tv_friend_notification, R.id.tv_group_notification};
		Class<?>[] screens = {AddressBookActivity.class, AddFriendsActivity.class, FindGroupActivity.class,
				FoundGroupActivity.class, FriendNotificationActivity.class, GroupNotificationActivity.class};
		for (int i = 0; i < rows.length; i++) {
			click(m, rows[i]);
			assertEquals(screens[i].getName(), started(m));
		}

		// chats opened elsewhere appear in the list when the main screen comes back
		RongIM.getInstance().startPrivateChat(m, "t2", "李芳");
		RongIM.getInstance().startGroupChat(m, "1", "一年级(1)班家长群");
		// One wait for each of the two chat starts above.
		waitStarted(m);
		waitStarted(m);
		// Pausing and resuming reloads the conversation list, which now holds both chats with the
		// group one first.
		c.pause().resume();
		idle();
		AdapterView<?> list = (AdapterView<?>) m.findViewById(R.id.lv_conversation);
		assertEquals(2, list.getCount());
		assertEquals(View.GONE, m.findViewById(R.id.tv_no_conversation).getVisibility());
		assertEquals("一年级(1)班家长群", ((TextView) list.getChildAt(0).findViewById(R.id.tv_conversation_title)).getText().toString());
		assertEquals("群聊", ((TextView) list.getChildAt(0).findViewById(R.id.tv_conversation_type)).getText().toString());

		clickGrid(m, R.id.lv_conversation, 1);
		Intent privateChat = waitStarted(m);
		// The title parameter is the UTF-8 percent-encoding of the name passed to
		// startPrivateChat.
		assertEquals("rong://com.bm.dingdongteacher/conversation/private?targetId=t2&title=%E6%9D%8E%E8%8A%B3", privateChat.getDataString());
		RongIMChatActivity chat = launch(RongIMChatActivity.class, privateChat);
		// The chat title shows a role prefix with the name the backend gives, not the title from
		// the URI.
		assertEquals("老师-李芳", text(chat, R.id.tv_title_bar));
		click(chat, R.id.iv_right_operate);
		Intent profile = waitStarted(chat);
		assertEquals(PersonalProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals("t2", profile.getStringExtra("byUserId"));

		clickGrid(m, R.id.lv_conversation, 0);
		RongIMChatActivity group = launch(RongIMChatActivity.class, waitStarted(m));
		// Opening a group chat records the group id in App.GruopId.
		assertEquals("1", App.GruopId);
		assertEquals("一年级(1)班家长群", text(group, R.id.tv_title_bar));
		click(group, R.id.iv_right_operate);
		// For a group the right button opens group management; for a private chat it opened the
		// other user's profile.
		assertEquals(GroupManagementActivity.class.getName(), started(group));
	}

	@Test
	public void meTabShowsNameAndAvatarAndOpensRows() {
		MainActivity m = main("13800000001").get();
		click(m, R.id.rlyout_my);
		final ImageView head = (ImageView) m.findViewById(R.id.my_fragment_img);
		// The placeholder is captured before loading so the wait below passes only once Picasso
		// has set a different drawable.
		final android.graphics.drawable.Drawable placeholder = head.getDrawable();
		waitForPicasso(() -> "张明".equals(text(m, R.id.my_fragment_name)) && head.getDrawable() != null
				&& head.getDrawable() != placeholder);
		int[] rows = {R.id.mine_change_message, R.id.mine_acount, R.id.mine_favorite, R.id.mine_setting};
		Class<?>[] screens = {ChangeMessageActivity.class, AccountBalanceActivity.class, MyFavoriteActivity.class,
				SettingActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Each row of the me tab opens its screen, in the order of the arrays above.
			click(m, rows[i]);
			assertEquals(screens[i].getName(), started(m));
		}
	}
}
