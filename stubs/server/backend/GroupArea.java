// Stand-in for the school's backend (which can't be had): IM groups: creating, finding and joining them, join requests, management, members, QR codes.
package backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

final class GroupArea {

	/** A request to join a group (seed key "groupRequests"). */
	static class GroupRequest {
		int id;
		int groupId;
		/** The requester's IM user id. */
		String userId;
		/** "0" waiting, "1" agreed, "2" ignored. */
		String status = "0";
		String createTime;
	}

	private GroupArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("rongyun/establishGroup", GroupArea::establish);
		routes.put("rongyun/findGroupInfoByName", GroupArea::findByName);
		routes.put("rongyun/addGroup", GroupArea::askToJoin);
		routes.put("rongyun/groupForm", GroupArea::requests);
		routes.put("rongyun/agreeOrIgnoreReqerAddgroup", GroupArea::answerRequest);
		routes.put("rongyun/chatManager", GroupArea::manager);
		routes.put("rongyun/updateGroupName", GroupArea::rename);
		routes.put("rongyun/deleteGroup", GroupArea::dismiss);
		routes.put("rongyun/withdrawalGroup", GroupArea::quit);
		routes.put("rongyun/getChatGroupUsers", GroupArea::members);
		routes.put("rongyun/queryGroupUserByName", GroupArea::membersByName);
		routes.put("rongyun/delgagOrgagGroupUser", GroupArea::mute);
		routes.put("rongyun/delGroupUserInfo", GroupArea::removeMember);
		routes.put("rongyun/addParentToGroup", GroupArea::addParents);
		routes.put("rongyun/saulQrCode", GroupArea::scanned);
		routes.put("rongyun/saulQrCodeAddGroup", GroupArea::joinScanned);
	}

	/** Renders the group's QR code (its text is the group id), serves it under STATIC_URL and sets groupQrCode. */
	static void putQrCode(Store store, Store.Group g) {
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(String.valueOf(g.id), BarcodeFormat.QR_CODE, 240, 240);
		} catch (WriterException e) {
			throw new IllegalStateException(e);
		}
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				img.setRGB(x, y, m.get(x, y) ? Color.BLACK.getRGB() : Color.WHITE.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String name = "qr_group_" + g.id + ".png";
		store.files.put("static/" + name, new Store.StoredFile("image/png", out.toByteArray()));
		g.groupQrCode = Store.STATIC_URL + name;
	}

	/** token, userId ("a, b": the chosen friends' IM ids) -> a new group owned by the teacher: {id, groupName, groupMaster, groupQrCode}. */
	static String establish(Req req) {
		Store store = req.store();
		Store.Teacher me = req.requireTeacher();
		Store.Group g = new Store.Group();
		g.members.add(me.imId());
		StringBuilder name = new StringBuilder(me.teacherName);
		for (String imId : req.param("userId", "").split(",")) {
			Store.Contact c = store.contact(imId.trim());
			if (c != null && !g.members.contains(c.userId)) {
				g.members.add(c.userId);
				name.append("、").append(c.userName);
			}
		}
		if (g.members.size() < 2) {
			return Json.fail("请选择群成员");
		}
		g.id = store.nextId();
		g.groupName = name.length() > 20 ? name.substring(0, 20) : name.toString();
		g.groupMaster = me.imId();
		g.createTime = now();
		putQrCode(store, g);
		store.groups.add(g);
		return Json.ok(Json.obj("id", g.id, "groupName", g.groupName, "groupMaster", g.groupMaster, "groupQrCode", g.groupQrCode));
	}

	/** token, name -> groups whose name contains it, each with status "0" member, "1" waiting, "2" not a member. */
	static String findByName(Req req) {
		Store.Teacher me = req.requireTeacher();
		String name = req.param("name", "").trim();
		JsonArray list = new JsonArray();
		for (Store.Group g : req.store().groups) {
			if (!g.groupName.contains(name)) {
				continue;
			}
			String status = g.members.contains(me.imId()) ? "0" : waiting(req.store(), g.id, me.imId()) != null ? "1" : "2";
			list.add(Json.obj("groupId", g.id, "groupName", g.groupName, "groupMaster", g.groupMaster, "groupImg", g.groupImg,
					"status", status));
		}
		return Json.ok(list);
	}

	/** token, groupId, groupMaster: asks the owner to let the teacher in. */
	static String askToJoin(Req req) {
		Store store = req.store();
		Store.Teacher me = req.requireTeacher();
		Store.Group g = group(req);
		if (g.members.contains(me.imId())) {
			return Json.fail("您已是该群成员");
		}
		if (waiting(store, g.id, me.imId()) != null) {
			return Json.fail("请求已发送，等待对方确认");
		}
		GroupRequest r = new GroupRequest();
		r.id = store.nextId();
		r.groupId = g.id;
		r.userId = me.imId();
		r.createTime = now();
		requests(store).add(r);
		return Json.ok();
	}

	/** token, pageNo, pageSize -> requests to join the teacher's groups, newest first (ignored ones left out). */
	static String requests(Req req) {
		Store store = req.store();
		Store.Teacher me = req.requireTeacher();
		List<JsonObject> rows = new ArrayList<>();
		List<GroupRequest> all = requests(store);
		for (int i = all.size() - 1; i >= 0; i--) {
			GroupRequest r = all.get(i);
			Store.Group g = store.groupById(r.groupId);
			Store.Contact c = store.contact(r.userId);
			if (g == null || c == null || !me.imId().equals(g.groupMaster) || "2".equals(r.status)) {
				continue;
			}
			rows.add(Json.obj("userId", r.userId, "userName", c.userName, "headImg", c.headImg, "groupId", String.valueOf(g.id),
					"message", "申请加入群组“" + g.groupName + "”", "type", "1".equals(r.status) ? "1" : "0", "status", r.status));
		}
		return Json.ok(req.page(rows));
	}

	/** status ("0" agree, "1" ignore), reqUserId, groupId: answers a waiting request. */
	static String answerRequest(Req req) {
		Store store = req.store();
		Store.Group g = group(req);
		GroupRequest r = waiting(store, g.id, req.param("reqUserId"));
		if (r == null) {
			return Json.fail("该申请已处理");
		}
		if ("0".equals(req.param("status"))) {
			r.status = "1";
			if (!g.members.contains(r.userId)) {
				g.members.add(r.userId);
			}
		} else {
			r.status = "2";
		}
		return Json.ok();
	}

	/** token, groupId -> {memberNum, type ("1" owner, "0" member), groupInfo, memberList}. */
	static String manager(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = memberGroup(req, me);
		return Json.ok(Json.obj("memberNum", g.members.size(), "type", me.imId().equals(g.groupMaster) ? "1" : "0",
				"groupInfo", Json.obj("id", g.id, "groupName", g.groupName, "groupType", g.groupType, "groupUserNum",
						g.members.size(), "groupQrCode", g.groupQrCode),
				"memberList", memberRows(req.store(), g, g.members)));
	}

	/** token, groupId, groupName: the owner renames the group. */
	static String rename(Req req) {
		Store.Group g = ownGroup(req);
		String name = req.param("groupName", "").trim();
		if (name.isEmpty()) {
			return Json.fail("请输入群组名称");
		}
		g.groupName = name;
		return Json.ok();
	}

	/** token, groupId: the owner dismisses the group (its join requests go with it; a class loses its group). */
	static String dismiss(Req req) {
		Store store = req.store();
		Store.Group g = ownGroup(req);
		store.groups.remove(g);
		store.files.remove("static/qr_group_" + g.id + ".png");
		requests(store).removeIf(r -> r.groupId == g.id);
		for (Store.Clazz c : store.classes) {
			if (c.groupId == g.id) {
				c.groupId = 0;
			}
		}
		return Json.ok();
	}

	/** token, groupId: a member (not the owner) leaves the group. */
	static String quit(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = memberGroup(req, me);
		if (me.imId().equals(g.groupMaster)) {
			return Json.fail("群主不能退出群组");
		}
		g.members.remove(me.imId());
		g.gagged.remove(me.imId());
		return Json.ok();
	}

	/** token, groupId, pageNo, pageSize -> a page of members; the top-level "code" is the member count. */
	static String members(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = memberGroup(req, me);
		JsonObject answer = JsonParser.parseString(Json.ok(req.page(memberRows(req.store(), g, g.members)))).getAsJsonObject();
		answer.addProperty("code", String.valueOf(g.members.size()));
		return Json.GSON.toJson(answer);
	}

	/** groupId, optional userName (part of the name) -> the matching members. */
	static String membersByName(Req req) {
		Store store = req.store();
		Store.Group g = group(req);
		String name = req.param("userName", "");
		List<String> found = new ArrayList<>();
		for (String imId : g.members) {
			Store.Contact c = store.contact(imId);
			if (c != null && c.userName.contains(name)) {
				found.add(imId);
			}
		}
		return Json.ok(memberRows(store, g, found));
	}

	/** token, groupId, passivityUserId (one IM id or "a,b"), isGag ("1" mute, "0" unmute): the owner mutes or unmutes. */
	static String mute(Req req) {
		Store.Group g = ownGroup(req);
		boolean gag = "1".equals(req.param("isGag"));
		for (String imId : req.param("passivityUserId", "").split(",")) {
			imId = imId.trim();
			if (!g.members.contains(imId)) {
				continue;
			}
			g.gagged.remove(imId);
			if (gag) {
				g.gagged.add(imId);
			}
		}
		return Json.ok();
	}

	/** token, groupId, passivityUserId: the owner removes a member. */
	static String removeMember(Req req) {
		Store.Group g = ownGroup(req);
		String imId = req.param("passivityUserId", "");
		if (imId.equals(g.groupMaster)) {
			return Json.fail("不能移除群主");
		}
		if (!g.members.remove(imId)) {
			return Json.fail("该用户不是群成员");
		}
		g.gagged.remove(imId);
		return Json.ok();
	}

	/**
	 * groupId, phone ("a,b"), studentName ("x,y", in the same order): adds each parent whose child has that name.
	 * Answers {formatPhone, noRegisterPhone, existPhone} (comma lists, "" if none); nobody is added while the first
	 * two are not empty.
	 */
	static String addParents(Req req) {
		Store store = req.store();
		Store.Group g = group(req);
		String[] phones = req.param("phone", "").split(",");
		String[] names = req.param("studentName", "").split(",");
		List<String> badFormat = new ArrayList<>();
		List<String> notRegistered = new ArrayList<>();
		List<String> exist = new ArrayList<>();
		List<String> toAdd = new ArrayList<>();
		for (int i = 0; i < phones.length; i++) {
			String phone = phones[i].trim();
			if (!phone.matches("1\\d{10}")) {
				badFormat.add(phone);
				continue;
			}
			Store.Parent p = parentByPhone(store, phone);
			if (p == null) {
				notRegistered.add(phone);
			} else if (!hasChild(store, p, i < names.length ? names[i].trim() : "")) {
				return Json.fail("学生名称与家长账号" + phone + "不符");
			} else if (g.members.contains(p.imId()) || toAdd.contains(p.imId())) {
				exist.add(phone);
			} else {
				toAdd.add(p.imId());
			}
		}
		JsonObject answer = Json.obj("formatPhone", String.join(",", badFormat), "noRegisterPhone", String.join(",", notRegistered),
				"existPhone", String.join(",", exist));
		if (!badFormat.isEmpty() || !notRegistered.isEmpty()) {
			StringBuilder msg = new StringBuilder();
			if (!badFormat.isEmpty()) {
				msg.append("手机号格式不正确：").append(String.join(",", badFormat));
			}
			if (!notRegistered.isEmpty()) {
				msg.append(msg.length() > 0 ? "；" : "").append("未注册：").append(String.join(",", notRegistered));
			}
			JsonObject o = JsonParser.parseString(Json.ok(answer)).getAsJsonObject();
			o.addProperty("msg", msg.toString());
			return Json.GSON.toJson(o);
		}
		g.members.addAll(toAdd);
		return Json.ok(answer);
	}

	/** token, groupId (scanned from the group's QR code) -> {groupImg, groupName, status ("0" not a member, "1" member)}. */
	static String scanned(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = group(req);
		return Json.ok(Json.obj("groupImg", g.groupImg, "groupName", g.groupName, "status", g.members.contains(me.imId()) ? "1" : "0"));
	}

	/** token, groupId: joins the scanned group. */
	static String joinScanned(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = group(req);
		if (g.members.contains(me.imId())) {
			return Json.fail("您已是该群成员");
		}
		g.members.add(me.imId());
		return Json.ok();
	}

	// ---- helpers ----

	private static List<GroupRequest> requests(Store store) {
		return store.list("groupRequests", GroupRequest.class);
	}

	private static GroupRequest waiting(Store store, int groupId, String imId) {
		for (GroupRequest r : requests(store)) {
			if (r.groupId == groupId && r.userId.equals(imId) && "0".equals(r.status)) {
				return r;
			}
		}
		return null;
	}

	/** The group of the "groupId" parameter; otherwise Json.Fail("群组不存在"). */
	private static Store.Group group(Req req) {
		Store.Group g = req.store().groupById(req.intParam("groupId", 0));
		if (g == null) {
			throw new Json.Fail("群组不存在");
		}
		return g;
	}

	private static Store.Group memberGroup(Req req, Store.Teacher me) {
		Store.Group g = group(req);
		if (!g.members.contains(me.imId())) {
			throw new Json.Fail("您不是该群成员");
		}
		return g;
	}

	private static Store.Group ownGroup(Req req) {
		Store.Teacher me = req.requireTeacher();
		Store.Group g = group(req);
		if (!me.imId().equals(g.groupMaster)) {
			throw new Json.Fail("您无权限操作该群组");
		}
		return g;
	}

	/** [{id (the row number in the group), userId, userName, headImg, rongyunToken, isGag}] of the given members. */
	private static List<JsonObject> memberRows(Store store, Store.Group g, List<String> imIds) {
		List<JsonObject> rows = new ArrayList<>();
		for (String imId : imIds) {
			Store.Contact c = store.contact(imId);
			if (c == null) {
				continue;
			}
			rows.add(Json.obj("id", g.members.indexOf(imId) + 1, "userId", imId, "userName", c.userName, "headImg", c.headImg,
					"rongyunToken", Store.imToken(imId), "isGag", g.gagged.contains(imId) ? "1" : "0"));
		}
		return rows;
	}

	private static Store.Parent parentByPhone(Store store, String phone) {
		for (Store.Parent p : store.parents) {
			if (p.cellphone.equals(phone)) {
				return p;
			}
		}
		return null;
	}

	private static boolean hasChild(Store store, Store.Parent p, String studentName) {
		for (Store.Student s : store.students) {
			if (s.parentId == p.id && s.studentName.equals(studentName)) {
				return true;
			}
		}
		return false;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
