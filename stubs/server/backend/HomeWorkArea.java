// Stand-in for the school's backend (which can't be had): homework (list, publish, revoke, delete, progress, reminders,
// comments), the recipient picker's classes and class labels, and the course list.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class HomeWorkArea {

	/** A homework (seed key "works"); status "1" published, "0" revoked. */
	public static class Work {
		public int id;
		public int teacherId;
		public String subject;
		public String content;
		/** 0 all the teacher's classes, 1 classes, 2 labels. */
		public int objectType;
		/** Comma-joined class or label ids ("" for all). */
		public String objectId = "";
		/** The recipients as the screens name them. */
		public String className;
		public String status = "1";
		public String createDate;
		public List<Progress> students = new ArrayList<>();
	}

	/** One recipient student of a homework; read is set on the parents' side. */
	public static class Progress {
		public int id;
		public int studentId;
		public boolean read;
		public String isComment = "0";
		public String isRemind = "0";
		public String comment = "";
	}

	private HomeWorkArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("work/getWorkListByteacherId", HomeWorkArea::list);
		routes.put("work/revokerWork", HomeWorkArea::revoke);
		routes.put("work/deleteWorkById", HomeWorkArea::delete);
		routes.put("work/revokerSendWork", HomeWorkArea::content);
		routes.put("work/getWorkContent", HomeWorkArea::content);
		routes.put("work/releaseWork", HomeWorkArea::release);
		routes.put("work/choiceRecipient", HomeWorkArea::choiceRecipient);
		routes.put("work/WorkSchedule", HomeWorkArea::schedule);
		routes.put("work/remindMessage", HomeWorkArea::remind);
		routes.put("work/commentWork", HomeWorkArea::comment);
		routes.put("teacher/getCourseList", HomeWorkArea::courses);
	}

	public static List<Work> works(Store store) {
		return store.list("works", Work.class);
	}

	/** token, pageNo, pageSize -> the teacher's homework, newest first. */
	static String list(Req req) {
		Store.Teacher t = req.requireTeacher();
		List<Work> mine = new ArrayList<>();
		for (Work w : works(req.store())) {
			if (w.teacherId == t.id) {
				mine.add(0, w);
			}
		}
		JsonArray rows = new JsonArray();
		for (Work w : req.page(mine)) {
			JsonObject row = workJson(req.store(), w);
			row.addProperty("introduction", w.content);
			rows.add(row);
		}
		return Json.ok(rows);
	}

	/** workId: a published homework is withdrawn. */
	static String revoke(Req req) {
		Work w = work(req);
		if ("0".equals(w.status)) {
			return Json.fail("该作业已撤销");
		}
		w.status = "0";
		return Json.ok();
	}

	/** workId: the homework and its progress rows are removed. */
	static String delete(Req req) {
		works(req.store()).remove(work(req));
		return Json.ok();
	}

	/** workId -> the homework (edit screen and content screen). */
	static String content(Req req) {
		return Json.ok(workJson(req.store(), work(req)));
	}

	/**
	 * token, type (0/1/2), recipient (class or label ids), subject, content, workId (resend of a revoked one): the
	 * homework goes to the recipients' students, one progress row each.
	 */
	static String release(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String subject = req.param("subject", "").trim();
		String content = req.param("content", "").trim();
		if (subject.isEmpty()) {
			return Json.fail("请选择科目");
		}
		if (content.isEmpty()) {
			return Json.fail("请输入作业内容");
		}
		int type = req.intParam("type", -1);
		SchoolData.Recipients to = SchoolData.recipients(store, t, type, req.param("recipient", ""));
		Work w;
		String workId = req.param("workId");
		if (workId != null) {
			w = work(req);
			if (w.teacherId != t.id || !"0".equals(w.status)) {
				return Json.fail("只能编辑已撤销的作业");
			}
			works(store).remove(w);
		} else {
			w = new Work();
			w.id = store.nextId();
			w.teacherId = t.id;
		}
		w.subject = subject;
		w.content = content;
		w.objectType = type;
		w.objectId = to.objectId;
		w.className = to.className;
		w.status = "1";
		w.createDate = SchoolData.now();
		w.students = new ArrayList<>();
		for (int id : to.studentIds) {
			Progress p = new Progress();
			p.id = store.nextId();
			p.studentId = id;
			w.students.add(p);
		}
		works(store).add(w);
		return Json.ok(Json.obj("workId", w.id));
	}

	/** token -> allClass (the teacher's classes) and allLabel (the teacher's labels with their students). */
	static String choiceRecipient(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		JsonArray classes = new JsonArray();
		for (Store.Clazz c : SchoolData.classesOf(store, t)) {
			Store.Teacher master = store.teacherById(c.classMasterId);
			classes.add(Json.obj("classesId", c.id, "className", c.className, "classMasterId", c.classMasterId,
					"classMasterName", master == null ? "" : master.teacherName, "teacherName", t.teacherName));
		}
		JsonArray labels = new JsonArray();
		for (SchoolData.Label l : SchoolData.labels(store)) {
			if (l.teacherId != t.id) {
				continue;
			}
			JsonArray stu = new JsonArray();
			for (int id : l.studentIds) {
				Store.Student s = store.studentById(id);
				if (s != null) {
					stu.add(Json.obj("classlabelId", l.id, "id", s.id, "name", s.studentName, "sex", s.sex,
							"studentId", s.id));
				}
			}
			labels.add(Json.obj("id", l.id, "labelName", l.labelName, "teacherId", l.teacherId, "stuList", stu));
		}
		return Json.ok(Json.obj("allClass", classes, "allLabel", labels));
	}

	/** workId -> the homework with its students split into alreadyRead and noRead. */
	static String schedule(Req req) {
		Store store = req.store();
		Work w = work(req);
		JsonObject o = workJson(store, w);
		JsonArray read = new JsonArray();
		JsonArray noRead = new JsonArray();
		for (Progress p : w.students) {
			Store.Student s = store.studentById(p.studentId);
			(p.read ? read : noRead).add(Json.obj("id", p.id, "workId", w.id, "studentId", p.studentId,
					"studentName", s == null ? "" : s.studentName, "sex", s == null ? 0 : s.sex,
					"isComment", p.isComment, "isRemind", p.isRemind));
		}
		o.add("alreadyRead", read);
		o.add("noRead", noRead);
		return Json.ok(o);
	}

	/** workId, token, studentId (comma-joined): the students who have not viewed it are reminded. */
	static String remind(Req req) {
		req.requireTeacher();
		Work w = work(req);
		List<Progress> chosen = chosen(w, req.param("studentId", ""));
		for (Progress p : chosen) {
			if (p.read) {
				return Json.fail("该学生已查看作业");
			}
		}
		for (Progress p : chosen) {
			p.isRemind = "1";
		}
		return Json.ok();
	}

	/** workId, token, studentId (comma-joined), comment: the students who have viewed it get the comment. */
	static String comment(Req req) {
		req.requireTeacher();
		Work w = work(req);
		String text = req.param("comment", "").trim();
		if (text.isEmpty()) {
			return Json.fail("请输入评价");
		}
		List<Progress> chosen = chosen(w, req.param("studentId", ""));
		for (Progress p : chosen) {
			if (!p.read) {
				return Json.fail("该学生还未查看作业");
			}
		}
		for (Progress p : chosen) {
			p.isComment = "1";
			p.comment = text;
		}
		return Json.ok();
	}

	/** -> the school's courses. */
	static String courses(Req req) {
		JsonArray rows = new JsonArray();
		for (Store.Course c : req.store().courses) {
			rows.add(Json.obj("id", c.id, "courseName", c.courseName));
		}
		return Json.ok(rows);
	}

	// ---- helpers ----

	private static Work work(Req req) {
		int id = req.intParam("workId", -1);
		for (Work w : works(req.store())) {
			if (w.id == id) {
				return w;
			}
		}
		throw new Json.Fail("作业不存在");
	}

	private static JsonObject workJson(Store store, Work w) {
		Store.Teacher t = store.teacherById(w.teacherId);
		int commented = 0;
		for (Progress p : w.students) {
			if ("1".equals(p.isComment)) {
				commented++;
			}
		}
		return Json.obj("workId", w.id, "teacherId", w.teacherId, "teacherName", t == null ? "" : t.teacherName,
				"subject", w.subject, "content", w.content, "objectType", w.objectType, "objectId", w.objectId,
				"className", w.className, "status", w.status, "createDate", w.createDate,
				"commentCount", commented + "/" + w.students.size());
	}

	/** The progress rows of the comma-joined student ids; an id not among the recipients fails. */
	private static List<Progress> chosen(Work w, String ids) {
		List<Progress> out = new ArrayList<>();
		for (String id : ids.split(",")) {
			int n = Req.toInt(id, -1);
			Progress found = null;
			for (Progress p : w.students) {
				if (p.studentId == n) {
					found = p;
				}
			}
			if (found == null) {
				throw new Json.Fail("请选择学生");
			}
			out.add(found);
		}
		return out;
	}
}
