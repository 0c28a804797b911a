// Stand-in for the school's backend (which can't be had): a class's sign-in records of a day, and signing a student in by hand.
package backend;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;

final class SignArea {

	private SignArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("teacher/getSignByClassesId", SignArea::day);
		routes.put("teacher/addSign", SignArea::addSign);
	}

	/** The app's "y-M-d" (unpadded) as the store's "yyyy-MM-dd". */
	static String day(String date) {
		SimpleDateFormat in = new SimpleDateFormat("y-M-d", Locale.CHINA);
		in.setLenient(false);
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(in.parse(date == null ? "" : date));
		} catch (ParseException e) {
			throw new Json.Fail("日期格式错误");
		}
	}

	/** The student's sign-in of the day (the latest, if several), or null. */
	static SchoolData.Sign signOf(Store store, int studentId, String day) {
		SchoolData.Sign found = null;
		for (SchoolData.Sign s : SchoolData.signs(store)) {
			if (s.studentId == studentId && day.equals(s.date) && (found == null || s.time.compareTo(found.time) > 0)) {
				found = s;
			}
		}
		return found;
	}

	/**
	 * classesId, date ("y-M-d") -> classNum and, per kind, a count and the students: lateList (status 1), earlyList
	 * (2), errList (3), leaveList (4), noSignList (no sign-in that day); normal sign-ins are in no list. A row has
	 * the student and the parent (nickName, phone, userId = the parent's id).
	 */
	static String day(Req req) {
		Store store = req.store();
		Store.Clazz c = store.classById(req.intParam("classesId", 0));
		if (c == null) {
			return Json.fail("班级不存在");
		}
		String day = day(req.param("date"));
		JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
		int classNum = 0;
		for (Store.Student st : SchoolData.studentsOf(store, c.id)) {
			classNum++;
			SchoolData.Sign s = signOf(store, st.id, day);
			int kind = s == null ? 0 : s.status;
			if (kind < 0 || kind > 4 || (s != null && kind == 0)) {
				continue;
			}
			Store.Parent p = store.parentById(st.parentId);
			lists[kind].add(Json.obj("studentId", st.id, "name", st.studentName, "status", s == null ? -1 : s.status,
					"createTime", s == null ? "" : s.createTime(), "nickName", p == null ? "" : p.userName, "phone",
					p == null ? "" : p.cellphone, "userId", p == null ? 0 : p.id));
		}
		return Json.ok(Json.obj("classNum", classNum, "noSignNum", lists[0].size(), "noSignList", lists[0],
				"lateNum", lists[1].size(), "lateList", lists[1], "earlyNum", lists[2].size(), "earlyList", lists[2],
				"errNum", lists[3].size(), "errList", lists[3], "leaveNum", lists[4].size(), "leaveList", lists[4]));
	}

	/** studentId, type (0 signed by hand, 1 on leave), date ("y-M-d"): a sign-in for a student without one that day. */
	static String addSign(Req req) {
		Store store = req.store();
		Store.Student st = store.studentById(req.intParam("studentId", 0));
		if (st == null) {
			return Json.fail("学生不存在");
		}
		String day = day(req.param("date"));
		if (signOf(store, st.id, day) != null) {
			return Json.fail("该学生当天已签到");
		}
		SchoolData.Sign s = new SchoolData.Sign();
		s.id = store.nextId();
		s.studentId = st.id;
		s.date = day;
		s.time = new SimpleDateFormat("HH:mm:ss", Locale.CHINA).format(new Date());
		s.status = "1".equals(req.param("type")) ? 4 : 0;
		SchoolData.signs(store).add(s);
		return Json.ok();
	}
}
