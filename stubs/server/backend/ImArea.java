// Stand-in for the school's backend (which can't be had): what the IM user and group providers ask for.
package backend;

import java.util.Map;

import com.google.gson.JsonArray;

final class ImArea {

	private ImArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("rongyun/getFriendListById", ImArea::friendList);
		routes.put("rongyun/getGroupsInfo", ImArea::groups);
		routes.put("rongyun/getLatelyFriendInfo", ImArea::latelyFriendInfo);
	}

	/**
	 * token, type, optional userName (part of the name) -> [{id, userId, userName, headImg, rongyunToken, phone}];
	 * id numbers the teacher's friendships, so that a teacher and a parent never share one.
	 */
	static String friendList(Req req) {
		Store.Teacher me = req.requireTeacher();
		String name = req.param("userName", "");
		JsonArray list = new JsonArray();
		for (String imId : me.friends) {
			Store.Contact c = req.store().contact(imId);
			if (c == null || !c.userName.contains(name)) {
				continue;
			}
			list.add(Json.obj("id", me.friends.indexOf(imId) + 1, "userId", c.userId, "userName", c.userName, "headImg", c.headImg,
					"rongyunToken", Store.imToken(c.userId), "phone", c.phone));
		}
		return Json.ok(list);
	}

	/** token, type -> the teacher's groups [{id, groupName, groupMaster, groupImg, createTime, groupQrCode, groupUserNum}]. */
	static String groups(Req req) {
		Store.Teacher me = req.requireTeacher();
		JsonArray list = new JsonArray();
		for (Store.Group g : req.store().groups) {
			if (!g.members.contains(me.imId())) {
				continue;
			}
			list.add(Json.obj("id", g.id, "groupName", g.groupName, "groupMaster", g.groupMaster, "groupImg", g.groupImg,
					"createTime", g.createTime, "groupQrCode", g.groupQrCode, "groupUserNum", g.members.size()));
		}
		return Json.ok(list);
	}

	/** userId (an IM user id) -> {id (the IM user id), userName, headImg, phone (a number)}. */
	static String latelyFriendInfo(Req req) {
		Store.Contact c = req.store().contact(req.param("userId"));
		if (c == null) {
			return Json.fail("用户不存在");
		}
		return Json.ok(Json.obj("id", c.userId, "userName", c.userName, "headImg", c.headImg, "phone", Long.parseLong(c.phone)));
	}
}
