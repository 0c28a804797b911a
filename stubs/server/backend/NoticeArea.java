// Stand-in for the school's backend (which can't be had): the notices a teacher received (list, read flag, delete,
// detail with the adverts), the teacher's favourites, and the notices a teacher publishes to students' parents.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class NoticeArea {

	/** A notice a teacher published (seed key "informs"); isSend 1 sent, 0 revoked. */
	public static class Inform {
		public int informId;
		public int teacherId;
		public String title = "";
		/** Plain text as the teacher typed it. */
		public String content = "";
		/** 0 all the teacher's classes, 1 classes, 2 labels. */
		public int objectType;
		/** Comma-joined class or label ids ("" for all). */
		public String objectId = "";
		/** The recipients as the screens name them. */
		public String className = "";
		/** The students whose parents receive it. */
		public List<Integer> studentIds = new ArrayList<>();
		public int isSend = 1;
		public String createTime = "";
	}

	/** The type a teacher's notice has among the notice types (2 teacher). */
	static final int TEACHER_NOTICE = 2;

	private NoticeArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("inform/myInformList", NoticeArea::received);
		routes.put("inform/updateRead", NoticeArea::updateRead);
		routes.put("inform/delete", NoticeArea::deleteReceived);
		routes.put("inform/myInformDetailById", NoticeArea::receivedDetail);
		routes.put("advertisement/click", NoticeArea::advertClick);
		routes.put("collection/add", NoticeArea::addFavourite);
		routes.put("collection/quitCollectionById", NoticeArea::quitFavourite);
		routes.put("collection/getCollectionByTeacherId", NoticeArea::favourites);
		routes.put("inform/getInformByTeacherId", NoticeArea::published);
		routes.put("inform/revokeInform", NoticeArea::revoke);
		routes.put("inform/delInform", NoticeArea::deletePublished);
		routes.put("inform/getDetailInform", NoticeArea::publishedDetail);
		routes.put("inform/reSendInform", NoticeArea::reSend);
		routes.put("inform/sendInform", NoticeArea::send);
	}

	public static List<Inform> informs(Store store) {
		return store.list("informs", Inform.class);
	}

	// ---- received notices ----

	/** token, pageNo, pageSize -> the notices the teacher received, newest first. */
	static String received(Req req) {
		Store.Teacher t = req.requireTeacher();
		JsonArray rows = new JsonArray();
		for (SchoolData.Notice n : req.page(SchoolData.noticesOf(req.store(), t.id))) {
			rows.add(SchoolData.noticeRow(n));
		}
		return Json.ok(rows);
	}

	/** informutId, type ("1" read, "0" unread): the teacher's copy gets the read flag. */
	static String updateRead(Req req) {
		SchoolData.Notice n = copy(req.store(), req.intParam("informutId", -1));
		String type = req.param("type", "");
		if (!type.equals("0") && !type.equals("1")) {
			return Json.fail("参数错误");
		}
		n.isRead = Integer.parseInt(type);
		return Json.ok();
	}

	/** token, informutId: the teacher's copy (and with it the favourite) is removed. */
	static String deleteReceived(Req req) {
		SchoolData.Notice n = ownCopy(req, req.requireTeacher(), "informutId");
		SchoolData.notices(req.store()).remove(n);
		return Json.ok();
	}

	/**
	 * informId, token -> the teacher's copy of the notice with its favourite flag and imgs, the adverts of the
	 * teacher's classes (and those for every class); opening it marks it read.
	 */
	static String receivedDetail(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		int informId = req.intParam("informId", -1);
		SchoolData.Notice found = null;
		for (SchoolData.Notice n : SchoolData.noticesOf(store, t.id)) {
			if (n.informId == informId) {
				found = n;
			}
		}
		if (found == null) {
			return Json.fail("通知不存在");
		}
		found.isRead = 1;
		JsonObject o = SchoolData.noticeRow(found);
		o.addProperty("isCollection", found.isCollection);
		o.add("imgs", advertRows(store, t));
		return Json.ok(o);
	}

	/** id: one more tap on the advert. */
	static String advertClick(Req req) {
		int id = req.intParam("id", -1);
		for (Store.Advert a : req.store().adverts) {
			if (a.id == id) {
				a.clicks++;
				return Json.ok();
			}
		}
		return Json.fail("广告不存在");
	}

	// ---- favourites ----

	/** type 2, token, objectType 1, id (informutId): the teacher's copy becomes a favourite. */
	static String addFavourite(Req req) {
		Store.Teacher t = req.requireTeacher();
		if (!"1".equals(req.param("objectType"))) {
			return Json.fail("只能收藏通知");
		}
		SchoolData.Notice n = ownCopy(req, t, "id");
		if (n.isCollection == 1) {
			return Json.fail("已收藏过该通知");
		}
		n.isCollection = 1;
		n.collectTime = SchoolData.now();
		return Json.ok();
	}

	/** informutId: the copy is no longer a favourite. */
	static String quitFavourite(Req req) {
		SchoolData.Notice n = copy(req.store(), req.intParam("informutId", -1));
		if (n.isCollection == 0) {
			return Json.fail("该通知未收藏");
		}
		n.isCollection = 0;
		n.collectTime = "";
		return Json.ok();
	}

	/** pageNo, pageSize, token -> the teacher's favourites, the newest favourite first. */
	static String favourites(Req req) {
		Store.Teacher t = req.requireTeacher();
		List<SchoolData.Notice> mine = new ArrayList<>();
		for (SchoolData.Notice n : SchoolData.noticesOf(req.store(), t.id)) {
			if (n.isCollection == 1) {
				mine.add(n);
			}
		}
		mine.sort((a, b) -> b.collectTime.compareTo(a.collectTime));
		JsonArray rows = new JsonArray();
		for (SchoolData.Notice n : req.page(mine)) {
			rows.add(SchoolData.noticeRow(n));
		}
		return Json.ok(rows);
	}

	// ---- published notices ----

	/** token, pageNo, pageSize -> the notices the teacher published, newest first. */
	static String published(Req req) {
		Store.Teacher t = req.requireTeacher();
		List<Inform> mine = new ArrayList<>();
		for (Inform i : informs(req.store())) {
			if (i.teacherId == t.id) {
				mine.add(i);
			}
		}
		mine.sort((a, b) -> b.createTime.compareTo(a.createTime));
		JsonArray rows = new JsonArray();
		for (Inform i : req.page(mine)) {
			rows.add(Json.obj("informId", i.informId, "title", i.title, "introduction", introduction(i.content),
					"content", i.content, "type", TEACHER_NOTICE, "isSend", i.isSend, "createTime", i.createTime));
		}
		return Json.ok(rows);
	}

	/** token, informId: a sent notice of the teacher's is withdrawn. */
	static String revoke(Req req) {
		Inform i = own(req);
		if (i.isSend == 0) {
			return Json.fail("该通知已撤销");
		}
		i.isSend = 0;
		return Json.ok();
	}

	/** informId: the published notice is removed. */
	static String deletePublished(Req req) {
		informs(req.store()).remove(inform(req));
		return Json.ok();
	}

	/** informId -> the published notice (title, content, adverImg: the first advert of the teacher's classes). */
	static String publishedDetail(Req req) {
		Store store = req.store();
		Inform i = inform(req);
		JsonObject o = Json.obj("informId", i.informId, "title", i.title, "content", i.content, "type",
				TEACHER_NOTICE, "createTime", i.createTime, "updateTime", i.createTime, "imgs", new JsonArray());
		JsonArray ads = advertRows(store, store.teacherById(i.teacherId));
		if (ads.size() > 0) {
			o.add("adverImg", ads.get(0).getAsJsonObject().get("img"));
		}
		return Json.ok(o);
	}

	/** token, informId -> a revoked notice of the teacher's, to be sent again. */
	static String reSend(Req req) {
		Inform i = own(req);
		return Json.ok(Json.obj("informId", i.informId, "objectId", i.objectId, "objectType", i.objectType,
				"className", i.className, "title", i.title, "content", i.content));
	}

	/**
	 * token, type (0/1/2), recipient (class or label ids), title, content, informId (a revoked one sent again): the
	 * notice goes to the parents of the recipients' students.
	 */
	static String send(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String title = req.param("title", "").trim();
		String content = req.param("content", "").trim();
		if (title.isEmpty()) {
			return Json.fail("请输入标题");
		}
		if (content.isEmpty()) {
			return Json.fail("请输入通知内容");
		}
		int type = req.intParam("type", -1);
		SchoolData.Recipients to = SchoolData.recipients(store, t, type, req.param("recipient", ""));
		Inform i;
		if (req.param("informId") != null) {
			i = inform(req);
			if (i.teacherId != t.id || i.isSend != 0) {
				return Json.fail("只能重新发送已撤销的通知");
			}
		} else {
			i = new Inform();
			i.informId = store.nextId();
			i.teacherId = t.id;
			informs(store).add(i);
		}
		i.title = title;
		i.content = content;
		i.objectType = type;
		i.objectId = to.objectId;
		i.className = to.className;
		i.studentIds = new ArrayList<>(to.studentIds);
		i.isSend = 1;
		i.createTime = SchoolData.now();
		return Json.ok(Json.obj("informId", i.informId));
	}

	// ---- helpers ----

	/** A teacher's copy of a received notice; otherwise Json.Fail("通知不存在"). */
	private static SchoolData.Notice copy(Store store, int informutId) {
		for (SchoolData.Notice n : SchoolData.notices(store)) {
			if (n.informutId == informutId) {
				return n;
			}
		}
		throw new Json.Fail("通知不存在");
	}

	/** The teacher's own copy of the id in that parameter; otherwise Json.Fail("通知不存在"). */
	private static SchoolData.Notice ownCopy(Req req, Store.Teacher t, String param) {
		SchoolData.Notice n = copy(req.store(), req.intParam(param, -1));
		if (n.teacherId != t.id) {
			throw new Json.Fail("通知不存在");
		}
		return n;
	}

	private static Inform inform(Req req) {
		int id = req.intParam("informId", -1);
		for (Inform i : informs(req.store())) {
			if (i.informId == id) {
				return i;
			}
		}
		throw new Json.Fail("通知不存在");
	}

	/** The published notice of informId, sent by the token's teacher; otherwise Json.Fail("通知不存在"). */
	private static Inform own(Req req) {
		Store.Teacher t = req.requireTeacher();
		Inform i = inform(req);
		if (i.teacherId != t.id) {
			throw new Json.Fail("通知不存在");
		}
		return i;
	}

	/** The adverts for the teacher's classes and for every class, as NotificationDetailBean's imgs. */
	private static JsonArray advertRows(Store store, Store.Teacher t) {
		List<Store.Clazz> classes = t == null ? new ArrayList<Store.Clazz>() : SchoolData.classesOf(store, t);
		JsonArray rows = new JsonArray();
		for (Store.Advert a : store.adverts) {
			if (a.classesId == 0 || classes.contains(store.classById(a.classesId))) {
				rows.add(Json.obj("id", a.id, "img", a.img, "title", a.title, "type", a.type, "link", a.link,
						"isVerify", 1, "location", 0));
			}
		}
		return rows;
	}

	/** The first 30 characters of the content, as the lists show it. */
	private static String introduction(String content) {
		return content.length() <= 30 ? content : content.substring(0, 30) + "…";
	}
}
