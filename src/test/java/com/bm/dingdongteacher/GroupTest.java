/*
 * Runs the group screens end to end under Robolectric against the in-process backend that
 * JobTestBase starts and reseeds before each test. The tests cover creating a group from picked
 * contacts, searching for a group and asking to join, answering join requests, and the management
 * screen as owner and as member. They also cover the paged member list with muting and removal,
 * inviting parents, and the group QR code. Each test logs in through the login screen and reaches
 * its screen either from the messages tab (fromMessagesTab) or through a group chat's bar icon
 * (management). It then checks both the views and the backend Store, reading the Store under its
 * lock because the server answers on other threads.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import com.bm.dingdongteacher.activity.AllMemberActivity;
import com.bm.dingdongteacher.activity.FindGroupActivity;
import com.bm.dingdongteacher.activity.FoundGroupActivity;
import com.bm.dingdongteacher.activity.GroupManagementActivity;
import com.bm.dingdongteacher.activity.GroupNotificationActivity;
import com.bm.dingdongteacher.activity.GroupTwoCodeActivity;
import com.bm.dingdongteacher.activity.InvitedParentsActivity;
import com.bm.dingdongteacher.activity.MainActivity;
import com.bm.dingdongteacher.activity.RongIMChatActivity;
import com.bm.dingdongteacher.activity.ScanResultActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import backend.BackendServer;
import backend.Json;
import backend.Store;
import io.rong.imkit.RongIM;

/** Groups, from the messages tab and the group chat's bar. */
public class GroupTest extends JobTestBase {

	// ---- helpers ----

	/** Logs in, opens the messages tab and clicks one of its entries; returns the screen it starts. */
	private static Intent fromMessagesTab(String phone, int entry) {
		// The intent loginAs returns is the main screen's, so the main screen starts exactly as a
		// real login would open it.
		MainActivity main = launch(MainActivity.class, loginAs(phone));
		click(main, R.id.rlyout_school);
		click(main, entry);
		// Robolectric only records the started intent without creating the screen, so callers
		// launch the returned intent themselves.
		return waitStarted(main);
	}

	/** Logs in, opens the group's chat as RongIM does, and its bar's icon: the management screen, loaded. */
	private static GroupManagementActivity management(String phone, String groupId) {
		MainActivity main = launch(MainActivity.class, loginAs(phone));
		// Goes through RongIM as the app would, so the chat screen is started by main and its
		// intent is picked up by waitStarted.
		RongIM.getInstance().startGroupChat(main, groupId, "群聊");
		RongIMChatActivity chat = launch(RongIMChatActivity.class, waitStarted(main));
		// Opening the chat must have recorded the group id in the app-wide field before the bar
		// icon is tapped.
		assertEquals(groupId, App.GruopId);
		click(chat, R.id.iv_right_operate);
		final GroupManagementActivity m = launch(GroupManagementActivity.class, waitStarted(chat));
		// The name view is filled only once the group's details arrive, so callers always get a
		// loaded screen.
		waitFor(() -> text(m, R.id.tv_name).length() > 0);
		return m;
	}

	/**
	 * Reads the PNG with ImageIO and copies its ARGB pixels row by row into one array, using the
	 * image width as the scan width. ZXing's QRCodeReader then decodes them through a hybrid
	 * binarizer and the encoded text is returned; ZXing throws if it finds no code.
	 */
	private static String decodeQr(byte[] png) throws Exception {
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
	}

	/**
	 * Reads one group under the store's lock, which lets waitFor poll it while the backend changes
	 * it on its own threads; the result is null once the group is deleted.
	 */
	private static Store.Group group(int id) {
		Store store = BackendServer.store();
		synchronized (store) {
			return store.groupById(id);
		}
	}

	@Test
	public void createGroupFromChosenFriendsOpensItsChat() {
		final FoundGroupActivity found = launch(FoundGroupActivity.class, fromMessagesTab("13800000001", R.id.tv_found_group));
		final ListView list = (ListView) found.findViewById(R.id.list_contact);
		// The teacher's three contacts; confirming before any pick only toasts a request to choose
		// members, and nothing is created.
		waitFor(() -> list.getAdapter().getCount() == 3);
		click(found, R.id.tv_right_operate);
		waitToast("请选择群成员");
		assertEquals("陈丽", text(row(list, 0), R.id.item_name));
		// Tapping the first row picks it, and the toast counts the picks made so far.
		list.performItemClick(row(list, 0), 0, 0);
		waitToast("选择了1人");

		// a search that hides the first pick keeps it
		type(found, R.id.et_search, "刘");
		// The search leaves one row, so the first pick is now hidden.
		waitFor(() -> list.getAdapter().getCount() == 1);
		View row = row(list, 0);
		assertEquals("刘建国", text(row, R.id.item_name));
		list.performItemClick(row, 0, 0);
		// The count reaching 2 shows the pick hidden by the filter was kept.
		waitToast("选择了2人");
		click(found, R.id.tv_right_operate);
		waitToast("创建成功");
		// Creating starts the new group's chat and finishes the picker.
		Intent chat = waitStarted(found);
		assertTrue(found.isFinishing());

		Store store = BackendServer.store();
		synchronized (store) {
			// The newest group is the last entry of store.groups.
			Store.Group g = store.groups.get(store.groups.size() - 1);
			assertEquals("t1", g.groupMaster);
			// The picks were made as s2 and then s1, yet both the member list and the name come
			// out owner first, then s1, then s2; the name joins the display names with the
			// ideographic comma.
			assertEquals("[t1, s1, s2]", g.members.toString());
			assertEquals("张明、刘建国、陈丽", g.groupName);
			// The chat intent's URI carries the new id as targetId and ends with the conversation
			// type "group".
			assertEquals(String.valueOf(g.id), chat.getData().getQueryParameter("targetId"));
			assertEquals("group", chat.getData().getLastPathSegment());
		}
	}

	@Test
	public void findGroupByNameAndAskToJoin() {
		final FindGroupActivity find = launch(FindGroupActivity.class, fromMessagesTab("13800000001", R.id.tv_find_group));
		click(find, R.id.tv_searche);
		// An empty keyword is refused before any search is sent.
		waitToast("请输入关键字");

		type(find, R.id.et_search, "家长群");
		click(find, R.id.tv_searche);
		final ListView list = pullList(find, R.id.pull_add_friend);
		// Row 0 is the pull list's header; of the two groups found, row 1 already has t1 as a
		// member, so it offers to send a message, while row 2 offers to join.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals("发消息", text(row(list, 1), R.id.tv_add));
		View other = row(list, 2);
		assertEquals("一年级(2)班家长群", text(other, R.id.tv_title));
		assertEquals("加入", text(other, R.id.tv_add));

		// Joining toasts success but only leaves a pending request; the button turns to its
		// awaiting state while group 3 stays without t1 until the owner agrees.
		other.findViewById(R.id.tv_add).performClick();
		waitToast("加入成功");
		waitFor(() -> "待确认".equals(text(row(list, 2), R.id.tv_add)));
		Store store = BackendServer.store();
		synchronized (store) {
			assertFalse(store.groupById(3).members.contains("t1"));
		}
		// Tapping the pending button again only toasts that the request is awaiting confirmation.
		row(list, 2).findViewById(R.id.tv_add).performClick();
		waitToast("请求已发送，等待对方确认");
	}

	@Test
	public void agreeOrIgnoreJoinRequests() {
		GroupNotificationActivity n = launch(GroupNotificationActivity.class, fromMessagesTab("13800000001", R.id.tv_group_notification));
		final ListView list = pullList(n, R.id.pull_group_notification);
		// Header plus the two seeded requests, the earlier one in row 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		View first = row(list, 1);
		assertEquals("赵刚", text(first, R.id.tv_title));
		assertEquals("申请加入群组“一年级(1)班家长群”", text(first, R.id.tv_msg));
		View second = row(list, 2);
		assertEquals("王强", text(second, R.id.tv_title));

		// Agreeing adds the requester t3 to group 1, and the reloaded row shows its "added" mark.
		second.findViewById(R.id.tv_add).performClick();
		waitFor(() -> group(1).members.contains("t3"));
		waitFor(() -> row(list, 2).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);

		// Ignoring removes the row instead, leaving header and one request, and s3 never joins.
		row(list, 1).findViewById(R.id.tv_overlook).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("王强", text(row(list, 1), R.id.tv_title));
		assertFalse(group(1).members.contains("s3"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void requestsPageOn() throws Exception {
		// The request type is loaded by name, so rows are built as plain Objects by the backend's
		// Gson and added to the store's raw list.
		Class<?> type = Class.forName("backend.GroupArea$GroupRequest");
		Store store = BackendServer.store();
		synchronized (store) {
			List<Object> all = (List<Object>) store.list("groupRequests", type);
			// Nine more pending requests from s4 for group 1, so with the two seeded ones there
			// are eleven in all.
			for (int i = 0; i < 9; i++) {
				all.add(Json.GSON.fromJson("{\"groupId\": 1, \"userId\": \"s4\", \"status\": \"0\"}", type));
			}
		}
		GroupNotificationActivity n = launch(GroupNotificationActivity.class, fromMessagesTab("13800000001", R.id.tv_group_notification));
		final ListView list = pullList(n, R.id.pull_group_notification);
		// 11 rows means the header plus a first page of ten requests.
		waitFor(() -> list.getAdapter().getCount() == 11);
		pull(n, R.id.pull_group_notification, -1);
		// The pull-up brings the eleventh request; the seeded request that was second in the
		// previous test now sits last at index 11, after the added ones.
		waitFor(() -> list.getAdapter().getCount() == 12);
		assertEquals("王强", text(row(list, 11), R.id.tv_title));
	}

	@Test
	public void ownerRenamesAndDismissesGroup() {
		final GroupManagementActivity m = management("13800000001", "1");
		assertEquals("一年级(1)班家长群", text(m, R.id.tv_name));
		// Four members, matching the four rows of the member strip.
		assertEquals("4", text(m, R.id.tv_gruopNum));
		assertEquals("解散群组", text(m, R.id.dissolve_group));
		// Only the owner sees the bar icon; inviteParentsByPhoneAndStudentName uses it to open the
		// invite screen.
		assertEquals(View.VISIBLE, m.findViewById(R.id.iv_right_operate).getVisibility());
		assertEquals(4, ((ListView) m.findViewById(R.id.my_listview)).getAdapter().getCount());

		click(m, R.id.rl_group_name);
		// A name of only spaces is refused like an empty one.
		inputDialog(R.id.et_dialog, "  ");
		waitToast("请输入群组名称");
		inputDialog(R.id.et_dialog, "一(1)班家校群");
		waitToast("修改成功");
		// The new name shows on screen and is stored.
		assertEquals("一(1)班家校群", text(m, R.id.tv_name));
		assertEquals("一(1)班家校群", group(1).groupName);

		// Dissolving asks first; confirming finishes both this screen and the still-open chat, and
		// deletes the group so group(1) is null.
		click(m, R.id.dissolve_group);
		assertEquals("是否解散该群组？", lastDialogMessage());
		confirmAlert();
		waitToast("解散成功");
		assertTrue(m.isFinishing());
		assertTrue(RongIMChatActivity.instance.isFinishing());
		assertNull(group(1));
	}

	@Test
	public void memberMayNotRenameOrSeeClassCodeButQuits() {
		// The second account is a plain member, so the button reads quit and the bar icon is
		// hidden.
		GroupManagementActivity m = management("13800000002", "1");
		assertEquals("退出群组", text(m, R.id.dissolve_group));
		assertEquals(View.GONE, m.findViewById(R.id.iv_right_operate).getVisibility());
		// Renaming and viewing the QR code are refused with toasts, while the member list still
		// opens, without its mute-all icon.
		click(m, R.id.rl_group_name);
		waitToast("您无权限，不能修改名称");
		click(m, R.id.rl_two_code);
		waitToast("您暂无查看群组二维码的权限！");
		click(m, R.id.rl_group_member);
		AllMemberActivity all = launch(AllMemberActivity.class, waitStarted(m));
		assertEquals(View.GONE, all.findViewById(R.id.iv_right_operate).getVisibility());

		click(m, R.id.dissolve_group);
		assertEquals("是否退出该群组？", lastDialogMessage());
		confirmAlert();
		waitToast("退出成功");
		assertTrue(m.isFinishing());
		// Quitting removes t2 and finishes the screen.
		assertFalse(group(1).members.contains("t2"));

		// A fresh management screen is launched with an empty intent and toasts that t2 is not a
		// member. Its rows then start nothing, as the null next activity shows.
		GroupManagementActivity left = launch(GroupManagementActivity.class);
		waitToast("您不是该群成员");
		click(left, R.id.rl_group_name);
		click(left, R.id.rl_group_member);
		assertNull(shadowOf(left).getNextStartedActivity());
	}

	@Test
	public void membersListSearchMuteAndRemove() {
		GroupManagementActivity m = management("13800000001", "1");
		click(m, R.id.rl_group_member);
		Intent intent = waitStarted(m);
		// The owner's tap passes type "1" to the member list.
		assertEquals("1", intent.getStringExtra("type"));
		final AllMemberActivity all = launch(AllMemberActivity.class, intent);
		final ListView list = pullList(all, R.id.all_member_list);
		// Header plus four members, while the title counts four.
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("群组成员(4)", text(all, R.id.tv_title_bar));
		// Row 3 is s1, as the gag check below confirms.
		View liu = row(list, 3);
		assertEquals("刘建国", text(liu, R.id.tv_title));

		// Tapping the row's box gags s1. The test waits for the store and then for the reloaded
		// row, checking the count too so that it reads rows of the refreshed list.
		liu.findViewById(R.id.im_notsee).performClick();
		waitFor(() -> group(1).gagged.contains("s1"));
		waitFor(() -> list.getAdapter().getCount() == 5 && ((CheckBox) row(list, 3).findViewById(R.id.im_notsee)).isChecked());
		row(list, 3).findViewById(R.id.im_notsee).performClick();
		waitFor(() -> group(1).gagged.isEmpty());
		waitFor(() -> list.getAdapter().getCount() == 5 && !((CheckBox) row(list, 3).findViewById(R.id.im_notsee)).isChecked());

		// mute all ticks every row, the owner's too; the icon's second tap unmutes all
		click(all, R.id.iv_right_operate);
		// Four gagged means every member, the owner included.
		waitFor(() -> group(1).gagged.size() == 4);
		waitFor(() -> list.getAdapter().getCount() == 5 && ((CheckBox) row(list, 1).findViewById(R.id.im_notsee)).isChecked());
		click(all, R.id.iv_right_operate);
		waitFor(() -> group(1).gagged.isEmpty());
		waitFor(() -> list.getAdapter().getCount() == 5 && !((CheckBox) row(list, 1).findViewById(R.id.im_notsee)).isChecked());

		// The search leaves the header and one match.
		type(all, R.id.et_key_search, "陈");
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("陈丽", text(row(list, 1), R.id.tv_title));
		// Removal asks first; afterwards s2 is gone, leaving t1, t2 and s1, and the title drops to
		// three.
		row(list, 1).findViewById(R.id.im_del).performClick();
		assertEquals("该成员将被移除群组？", lastDialogMessage());
		confirmAlert();
		waitToast("删除成功");
		waitFor(() -> "群组成员(3)".equals(text(all, R.id.tv_title_bar)));
		assertEquals("[t1, t2, s1]", group(1).members.toString());
	}

	@Test
	public void membersPageOnInPlaceAndSearchIsOnePage() {
		Store store = BackendServer.store();
		// Ten new teachers join group 1, making fourteen members.
		for (int i = 0; i < 10; i++) {
			Store.Teacher t = ProfileTest.newTeacher(store, "1380000060" + i, "新老师" + i);
			synchronized (store) {
				store.groupById(1).members.add(t.imId());
			}
		}
		GroupManagementActivity m = management("13800000001", "1");
		click(m, R.id.rl_group_member);
		final AllMemberActivity all = launch(AllMemberActivity.class, waitStarted(m));
		final ListView list = pullList(all, R.id.all_member_list);
		// First page of ten plus the header.
		waitFor(() -> list.getAdapter().getCount() == 11);
		// the next page is added below the rows the user scrolled to; a search answers in one page
		pull(all, R.id.all_member_list, -1);
		// The second page holds the remaining four: 15 rows.
		waitFor(() -> list.getAdapter().getCount() == 15);
		// After a layout the list is still scrolled past the top, so the page was appended without
		// jumping back.
		layout(all);
		assertTrue(list.getFirstVisiblePosition() > 0);

		// The search matches all ten new teachers in one answer: header plus ten, beginning with
		// the teacher numbered 0.
		type(all, R.id.et_key_search, "新老师");
		waitFor(() -> list.getAdapter().getCount() == 11 && "新老师0".equals(text(row(list, 1), R.id.tv_title)));
		// A pull-up after that search only toasts the last-page message and adds nothing.
		pull(all, R.id.all_member_list, -1);
		waitToast("已到最后一页");
		assertEquals(11, list.getAdapter().getCount());
	}

	@Test
	public void inviteParentsByPhoneAndStudentName() {
		GroupManagementActivity m = management("13800000001", "1");
		// The owner's bar icon opens the invite screen.
		click(m, R.id.iv_right_operate);
		InvitedParentsActivity inv = launch(InvitedParentsActivity.class, waitStarted(m));
		// The first entry has no student name yet, so confirming is refused.
		click(inv, R.id.tv_right_operate);
		waitToast("请输入学生名称");

		ListView rows = (ListView) inv.findViewById(R.id.myListview);
		View first = row(rows, 0);
		assertEquals("邀请对象一", text(first, R.id.tv_object));
		first.findViewById(R.id.rl_student_name).performClick();
		inputDialog(R.id.change_name_dialog_nickname, "赵一鸣");
		// bu_add appends a second entry row.
		click(inv, R.id.bu_add);
		View second = row(rows, 1);
		second.findViewById(R.id.rl_parents_account).performClick();
		inputDialog(R.id.change_name_dialog_nickname, "13900000099");
		// The second entry still lacks a student name, so it is refused again.
		click(inv, R.id.tv_right_operate);
		waitToast("请输入学生名称");
		first.findViewById(R.id.rl_parents_account).performClick();
		// A ten-digit number, one digit short of the others, is given as the first entry's phone.
		inputDialog(R.id.change_name_dialog_nickname, "1390000000");
		second.findViewById(R.id.rl_student_name).performClick();
		inputDialog(R.id.change_name_dialog_nickname, "孙悦");
		click(inv, R.id.tv_right_operate);
		// Both problems come in one toast, the malformed number first and then the unregistered
		// one, and nobody joins.
		waitToast("手机号格式不正确：1390000000；未注册：13900000099");
		assertFalse(group(1).members.contains("s3"));

		first.findViewById(R.id.rl_parents_account).performClick();
		// With two registered phones both parents are appended as s3 and s4, and the screen
		// finishes.
		inputDialog(R.id.change_name_dialog_nickname, "13900000003");
		second.findViewById(R.id.rl_parents_account).performClick();
		inputDialog(R.id.change_name_dialog_nickname, "13900000004");
		click(inv, R.id.tv_right_operate);
		waitToast("邀请已提交");
		assertTrue(inv.isFinishing());
		assertEquals("[t1, t2, s1, s2, s3, s4]", group(1).members.toString());
	}

	@Test
	public void groupQrCodeEncodesItsIdAndIsShared() throws Exception {
		GroupManagementActivity m = management("13800000001", "1");
		click(m, R.id.rl_two_code);
		Intent intent = waitStarted(m);
		// The twoCode extra is the address of the QR image the backend serves.
		String twoCode = intent.getStringExtra("twoCode");
		final GroupTwoCodeActivity code = launch(GroupTwoCodeActivity.class, intent);
		assertEquals("一年级(1)班家长群", text(code, R.id.tv_group_name));
		assertEquals("群组码:1", text(code, R.id.tv_class));
		// The served image decodes to "1", the group's id.
		try (InputStream in = new URL(twoCode).openStream()) {
			assertEquals("1", decodeQr(in.readAllBytes()));
		}
		// Picasso's own drawable replaces the placeholder once the served image has loaded
		waitForPicasso(() -> "PicassoDrawable".equals(((ImageView) code.findViewById(R.id.im_code)).getDrawable().getClass().getSimpleName()));

		// The share icon starts a chooser that wraps an ACTION_SEND whose text holds the group
		// name.
		click(code, R.id.iv_right_operate);
		Intent chooser = waitStarted(code);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("一年级(1)班家长群"));
	}

	@Test
	public void scannedCodeShowsGroupJoinsThenOpensChat() throws Exception {
		// Only the session matters here; the screen the login opens is not launched.
		loginAs("13800000003");
		Store store = BackendServer.store();
		byte[] png;
		synchronized (store) {
			// The PNG the backend serves for group 1, read from its file table.
			png = store.files.get("static/qr_group_1.png").bytes;
		}
		// The decoded text goes in as groupId, as a scan result would.
		final ScanResultActivity scan = launch(ScanResultActivity.class, new Intent().putExtra("groupId", decodeQr(png)));
		// Once loaded, a non-member sees the join label.
		waitFor(() -> "加入该群".equals(text(scan, R.id.add_group)));
		assertEquals("一年级(1)班家长群", text(scan, R.id.tv_group_name));

		click(scan, R.id.add_group);
		waitToast("成功加入");
		// After joining, the same button opens the chat, with group 1 as targetId.
		waitFor(() -> "进入该群".equals(text(scan, R.id.add_group)));
		assertTrue(group(1).members.contains("t3"));
		click(scan, R.id.add_group);
		Intent chat = waitStarted(scan);
		assertEquals("1", chat.getData().getQueryParameter("targetId"));

		// An unknown id toasts that the group does not exist, and the button starts nothing.
		ScanResultActivity none = launch(ScanResultActivity.class, new Intent().putExtra("groupId", "999"));
		waitToast("群组不存在");
		click(none, R.id.add_group);
		assertNull(shadowOf(none).getNextStartedActivity());
	}
}
