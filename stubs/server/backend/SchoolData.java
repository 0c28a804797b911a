// Stand-in for the school's backend (which can't be had): what the parents' side and the school make for the teachers (leave requests, received notices, sign-ins, class labels), shared by every area that shows them.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.JsonObject;

/**
 * The collections (seed keys "leaves", "notices", "signs", "labels"), their entities with the field names the app's
 * beans read, and the lookups several areas need. Times are "yyyy-MM-dd HH:mm:ss" strings, so newer sorts higher.
 */
public final class SchoolData {

	private SchoolData() {
	}

	/** A leave request a parent filed for a student, addressed to a teacher (LeaveStripBean, HomeDataBean.leaveMap). */
	public static class Leave {
		public int leaveId;
		public int studentId;
		/** The teacher who approves it. */
		public int teacherId;
		/** As the parents' app writes them: "2017年09月21日 08:00". */
		public String beginDate = "";
		public String endDate = "";
		public String reason = "";
		/** 0 waiting for approval, 1 approved, 2 withdrawn. */
		public int status;
		/** The kind of leave (0 personal, 1 sick). */
		public int type;
		/** The filing parent's relation to the student ("父亲"). */
		public String relation = "";
		public String createTime = "";
	}

	/** A notice as one teacher received it, with that teacher's read flag (NotificationBean, HomeDataBean.informMap). */
	public static class Notice {
		/** This teacher's copy. */
		public int informutId;
		/** The notice itself (the same for every receiver). */
		public int informId;
		public int teacherId;
		public String title = "";
		public String introduction = "";
		/** HTML. */
		public String content = "";
		/** 0 sign, 1 school, 2 teacher, 3 education bureau, 4 platform, 5 homework, 6 leave, 7 payment. */
		public int type;
		/** 0 unread, 1 read. */
		public int isRead;
		public String createTime = "";
		public String updateTime = "";
		/** 1 when this teacher keeps it among the favourites (collection/add), else 0. */
		public int isCollection;
		/** When it was made a favourite ("" if never); the favourites list shows the newest first. */
		public String collectTime = "";
	}

	/** One student's sign-in record of one day. */
	public static class Sign {
		public int id;
		public int studentId;
		/** "yyyy-MM-dd"; a seed row without a date is today's. */
		public String date = today();
		/** "HH:mm:ss". */
		public String time = "";
		/** 0 normal, 1 late, 2 left early, 3 abnormal, 4 on leave. */
		public int status;

		public String createTime() {
			return date + " " + time;
		}
	}

	/** A teacher's named set of students (ClassLabelBean). */
	public static class Label {
		public int id;
		public int teacherId;
		public String labelName = "";
		public List<Integer> studentIds = new ArrayList<>();
		public String createTime = "";
	}

	public static List<Leave> leaves(Store store) {
		return store.list("leaves", Leave.class);
	}

	public static List<Notice> notices(Store store) {
		return store.list("notices", Notice.class);
	}

	public static List<Sign> signs(Store store) {
		return store.list("signs", Sign.class);
	}

	public static List<Label> labels(Store store) {
		return store.list("labels", Label.class);
	}

	/** The label of that id, or null. */
	public static Label label(Store store, int id) {
		for (Label l : labels(store)) {
			if (l.id == id) {
				return l;
			}
		}
		return null;
	}

	/** "yyyy-MM-dd" of now. */
	public static String today() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" of now. */
	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** Whom a homework, payment or notice goes to (its objectType, objectId and className) and their students. */
	public static final class Recipients {
		/** The comma-joined class or label ids ("" for all the teacher's classes). */
		public final String objectId;
		/** The classes' or labels' names, comma-joined, as the screens name the recipients. */
		public final String className;
		/** The students, each once, in the order the classes or labels give them. */
		public final Set<Integer> studentIds;

		Recipients(String objectId, String className, Set<Integer> studentIds) {
			this.objectId = objectId;
			this.className = className;
			this.studentIds = studentIds;
		}
	}

	/**
	 * type 0: all the teacher's classes; 1: the class ids in recipient (the teacher's own); 2: the label ids in
	 * recipient (the teacher's own). Otherwise, or without a student, Json.Fail with the message the screen shows.
	 */
	public static Recipients recipients(Store store, Store.Teacher t, int type, String recipient) {
		if (type == 0) {
			recipient = "";
		}
		Set<Integer> studentIds = new LinkedHashSet<>();
		List<String> names = new ArrayList<>();
		if (type == 0) {
			for (Store.Clazz c : classesOf(store, t)) {
				names.add(c.className);
				for (Store.Student s : studentsOf(store, c.id)) {
					studentIds.add(s.id);
				}
			}
		} else if (type == 1 || type == 2) {
			for (String id : recipient.split(",")) {
				int n = Req.toInt(id, -1);
				if (type == 1) {
					Store.Clazz c = store.classById(n);
					if (c == null || !classesOf(store, t).contains(c)) {
						throw new Json.Fail("班级不存在");
					}
					names.add(c.className);
					for (Store.Student s : studentsOf(store, c.id)) {
						studentIds.add(s.id);
					}
				} else {
					Label l = label(store, n);
					if (l == null || l.teacherId != t.id) {
						throw new Json.Fail("标签不存在");
					}
					names.add(l.labelName);
					studentIds.addAll(l.studentIds);
				}
			}
		} else {
			throw new Json.Fail("请选择接收人");
		}
		if (studentIds.isEmpty()) {
			throw new Json.Fail("接收人中没有学生");
		}
		return new Recipients(recipient, String.join(",", names), studentIds);
	}

	/** The classes the teacher teaches or leads, in store order. */
	public static List<Store.Clazz> classesOf(Store store, Store.Teacher t) {
		List<Store.Clazz> list = new ArrayList<>();
		for (Store.Clazz c : store.classes) {
			if (c.classMasterId == t.id || c.teacherIds.contains(t.id)) {
				list.add(c);
			}
		}
		return list;
	}

	/** The students of a class, in store order. */
	public static List<Store.Student> studentsOf(Store store, int classId) {
		List<Store.Student> list = new ArrayList<>();
		for (Store.Student s : store.students) {
			if (s.classId == classId) {
				list.add(s);
			}
		}
		return list;
	}

	/** The leave requests addressed to the teacher, newest first. */
	public static List<Leave> leavesTo(Store store, int teacherId) {
		List<Leave> list = new ArrayList<>();
		for (Leave l : leaves(store)) {
			if (l.teacherId == teacherId) {
				list.add(l);
			}
		}
		list.sort((a, b) -> b.createTime.compareTo(a.createTime));
		return list;
	}

	/** The notices the teacher received, newest first. */
	public static List<Notice> noticesOf(Store store, int teacherId) {
		List<Notice> list = new ArrayList<>();
		for (Notice n : notices(store)) {
			if (n.teacherId == teacherId) {
				list.add(n);
			}
		}
		list.sort((a, b) -> b.createTime.compareTo(a.createTime));
		return list;
	}

	/** A leave request as the lists show it (LeaveStripBean's row; HomeDataBean.leaveMap reads the same names). */
	public static JsonObject leaveRow(Store store, Leave l) {
		Store.Student s = store.studentById(l.studentId);
		Store.Clazz c = s == null ? null : store.classById(s.classId);
		Store.Teacher t = store.teacherById(l.teacherId);
		return Json.obj("leaveId", l.leaveId, "studentId", l.studentId, "studentName", s == null ? "" : s.studentName,
				"className", c == null ? "" : c.className, "teacherId", l.teacherId, "teacherName",
				t == null ? "" : t.teacherName, "beginDate", l.beginDate, "endDate", l.endDate, "reason", l.reason,
				"status", l.status, "type", l.type, "createTime", l.createTime);
	}

	/** A received notice as the lists show it (NotificationBean's row, "id" being this teacher's copy). */
	public static JsonObject noticeRow(Notice n) {
		return Json.obj("id", n.informutId, "informutId", n.informutId, "informId", n.informId, "title", n.title,
				"introduction", n.introduction, "content", n.content, "type", n.type, "isRead", n.isRead,
				"createTime", n.createTime, "updateTime", n.updateTime);
	}
}
