// Stand-in for the school's backend (which can't be had): the address book, friend requests and a person's profile.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;

/**
 * Friendship is kept in the teachers' friend lists (a parent's friends are the teachers that list the parent);
 * requests are the collection "friendRequests". Users are named by IM user ids ("t1", "s2").
 */
final class ContactsArea {

	/** A friend request from one user to another. */
	static class FriendRequest {
		int id;
		/** The requester's IM user id. */
		String from;
		/** The asked user's IM user id. */
		String to;
		/** "0" waiting, "1" agreed, "2" ignored. */
		String status = "0";
	}

	private ContactsArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("rongyun/queryContactBook", ContactsArea::queryContactBook);
		routes.put("rongyun/queryUserByPhone", ContactsArea::queryUserByPhone);
		routes.put("rongyun/addFriendsByPhone", ContactsArea::addFriendsByPhone);
		routes.put("rongyun/findFriendForm", ContactsArea::findFriendForm);
		routes.put("rongyun/agreeOrIgnorAddFriend", ContactsArea::agreeOrIgnore);
		routes.put("rongyun/getDetailInfo", ContactsArea::detailInfo);
		routes.put("rongyun/addFriends", ContactsArea::addFriends);
		routes.put("rongyun/delInfoById", ContactsArea::delete);
	}

	static List<FriendRequest> requests(Store store) {
		return store.list("friendRequests", FriendRequest.class);
	}

	/** token, name -> {friendList: friends whose names contain it, groupList: the teacher's groups whose names contain it}. */
	static String queryContactBook(Req req) {
		Store.Teacher me = req.requireTeacher();
		String name = req.param("name", "");
		JsonArray friends = new JsonArray();
		for (String imId : me.friends) {
			Store.Contact c = req.store().contact(imId);
			if (c != null && c.userName.contains(name)) {
				friends.add(Json.obj("userId", c.userId, "userName", c.userName, "rongyunToken", Store.imToken(c.userId),
						"phone", c.phone, "headImg", c.headImg));
			}
		}
		JsonArray groups = new JsonArray();
		for (Store.Group g : req.store().groups) {
			if (g.members.contains(me.imId()) && g.groupName.contains(name)) {
				groups.add(Json.obj("groupMaster", g.groupMaster, "id", g.id, "groupImg", g.groupImg, "groupName", g.groupName));
			}
		}
		return Json.ok(Json.obj("friendList", friends, "groupList", groups));
	}

	/** token, phone -> the teachers and parents with that phone: [{id, phone (a number), type, userName, headImg}]. */
	static String queryUserByPhone(Req req) {
		Store.Teacher me = req.requireTeacher();
		String phone = req.param("phone", "").trim();
		List<String> ids = new ArrayList<>();
		for (Store.Teacher t : req.store().teachers) {
			if (t.cellphone.equals(phone) && t.id != me.id) {
				ids.add(t.imId());
			}
		}
		for (Store.Parent p : req.store().parents) {
			if (p.cellphone.equals(phone)) {
				ids.add(p.imId());
			}
		}
		JsonArray list = new JsonArray();
		for (String imId : ids) {
			Store.Contact c = req.store().contact(imId);
			list.add(Json.obj("id", c.userId, "phone", Long.parseLong(c.phone), "type", relation(req.store(), me.imId(), imId),
					"userName", c.userName, "headImg", c.headImg));
		}
		return Json.ok(list);
	}

	/** token, passivityUserId -> a request from the teacher to that user. */
	static String addFriendsByPhone(Req req) {
		Store.Teacher me = req.requireTeacher();
		ask(req.store(), me.imId(), req.param("passivityUserId"));
		return Json.ok();
	}

	/** accordUserId (the asker's IM user id), passivityUserId -> a request (this call sends no token). */
	static String addFriends(Req req) {
		String from = req.param("accordUserId");
		if (req.store().contact(from) == null) {
			return Json.fail("用户不存在");
		}
		ask(req.store(), from, req.param("passivityUserId"));
		return Json.ok();
	}

	/** token, pageNo, pageSize -> the requests made to the teacher, newest first (ignored ones left out). */
	static String findFriendForm(Req req) {
		Store.Teacher me = req.requireTeacher();
		List<FriendRequest> mine = new ArrayList<>();
		List<FriendRequest> all = requests(req.store());
		for (int i = all.size() - 1; i >= 0; i--) {
			FriendRequest r = all.get(i);
			if (r.to.equals(me.imId()) && !"2".equals(r.status)) {
				mine.add(r);
			}
		}
		JsonArray list = new JsonArray();
		for (FriendRequest r : req.page(mine)) {
			Store.Contact c = req.store().contact(r.from);
			if (c == null) {
				continue;
			}
			list.add(Json.obj("userId", c.userId, "userName", c.userName, "headImg", c.headImg,
					"rongyunToken", Store.imToken(c.userId), "status", r.status));
		}
		return Json.ok(list);
	}

	/** token, reqUserId, status ("0" agree, "1" ignore) -> answers the waiting request from reqUserId. */
	static String agreeOrIgnore(Req req) {
		Store.Teacher me = req.requireTeacher();
		FriendRequest r = waiting(req.store(), req.param("reqUserId"), me.imId());
		if (r == null) {
			return Json.fail("好友请求不存在");
		}
		if ("0".equals(req.param("status"))) {
			r.status = "1";
			link(req.store(), r.from, r.to, true);
		} else {
			r.status = "2";
		}
		return Json.ok();
	}

	/** token, byUserId -> {userName, type ("1" friend, "0" asked, "2" stranger), headImg, phone (a number), id}. */
	static String detailInfo(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Contact c = req.store().contact(req.param("byUserId"));
		if (c == null) {
			return Json.fail("用户不存在");
		}
		return Json.ok(Json.obj("userName", c.userName, "type", relation(req.store(), me.imId(), c.userId), "headImg", c.headImg,
				"phone", Long.parseLong(c.phone), "id", c.userId));
	}

	/** token, passvitiyUserId -> the friendship ends on both sides. */
	static String delete(Req req) {
		Store.Teacher me = req.requireTeacher();
		String other = req.param("passvitiyUserId");
		if (!me.friends.contains(other)) {
			return Json.fail("对方不是您的好友");
		}
		link(req.store(), me.imId(), other, false);
		return Json.ok();
	}

	/** "1" friends, "0" a request from a to b waits, "2" otherwise. */
	static String relation(Store store, String a, String b) {
		if (friends(store, a, b)) {
			return "1";
		}
		return waiting(store, a, b) != null ? "0" : "2";
	}

	private static void ask(Store store, String from, String to) {
		if (store.contact(to) == null) {
			throw new Json.Fail("用户不存在");
		}
		if (friends(store, from, to)) {
			throw new Json.Fail("对方已是您的好友");
		}
		if (waiting(store, from, to) != null) {
			throw new Json.Fail("请求已发送，等待对方确认");
		}
		FriendRequest r = new FriendRequest();
		r.id = store.nextId();
		r.from = from;
		r.to = to;
		requests(store).add(r);
	}

	private static FriendRequest waiting(Store store, String from, String to) {
		for (FriendRequest r : requests(store)) {
			if (r.from.equals(from) && r.to.equals(to) && "0".equals(r.status)) {
				return r;
			}
		}
		return null;
	}

	private static boolean friends(Store store, String a, String b) {
		Store.Teacher ta = teacher(store, a);
		Store.Teacher tb = teacher(store, b);
		return ta != null ? ta.friends.contains(b) : tb != null && tb.friends.contains(a);
	}

	/** Makes (or, with on false, ends) the friendship in the friend list of each side that is a teacher. */
	private static void link(Store store, String a, String b, boolean on) {
		Store.Teacher ta = teacher(store, a);
		Store.Teacher tb = teacher(store, b);
		if (ta != null) {
			ta.friends.remove(b);
			if (on) {
				ta.friends.add(b);
			}
		}
		if (tb != null) {
			tb.friends.remove(a);
			if (on) {
				tb.friends.add(a);
			}
		}
	}

	private static Store.Teacher teacher(Store store, String imId) {
		Store.Contact c = store.contact(imId);
		return c != null && imId.charAt(0) == 't' ? store.teacherById(c.id) : null;
	}
}
