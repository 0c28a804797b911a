// Stand-in for the school's backend (which can't be had): the home tab's data and the teacher's classes.
package backend;

import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;

final class HomeArea {

	private HomeArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("teacher/homepageData", HomeArea::homepageData);
		routes.put("classLabel/myclassByToken", HomeArea::myClasses);
	}

	/**
	 * token -> classList (each class with today's counts), leaveMap (the newest leave request to the teacher that is
	 * not withdrawn, or none), informMap (the newest received notice, or none), singMap (today's sign-ins in the
	 * teacher's classes).
	 */
	static String homepageData(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String today = SchoolData.today();
		JsonArray classList = new JsonArray();
		int signed = 0;
		for (Store.Clazz c : SchoolData.classesOf(store, t)) {
			List<Store.Student> students = SchoolData.studentsOf(store, c.id);
			int[] byStatus = new int[5];
			for (SchoolData.Sign s : SchoolData.signs(store)) {
				Store.Student st = store.studentById(s.studentId);
				if (st != null && st.classId == c.id && today.equals(s.date) && s.status >= 0 && s.status < 5) {
					byStatus[s.status]++;
				}
			}
			signed += byStatus[0] + byStatus[1] + byStatus[2] + byStatus[3];
			classList.add(Json.obj("id", c.id, "classesId", c.id, "className", c.className, "classNum", students.size(),
					"lateNum", byStatus[1], "leaveEarlyNum", byStatus[2], "leaveNum", byStatus[4]));
		}
		JsonArray leaveMap = new JsonArray();
		for (SchoolData.Leave l : SchoolData.leavesTo(store, t.id)) {
			if (l.status != 2) {
				leaveMap.add(SchoolData.leaveRow(store, l));
				break;
			}
		}
		JsonArray informMap = new JsonArray();
		List<SchoolData.Notice> notices = SchoolData.noticesOf(store, t.id);
		if (!notices.isEmpty()) {
			informMap.add(SchoolData.noticeRow(notices.get(0)));
		}
		return Json.ok(Json.obj("classList", classList, "leaveMap", leaveMap, "informMap", informMap, "singMap", signed));
	}

	/**
	 * token -> labelNum (the teacher's labels) and classList: the teacher's classes with their group (groupIsExist 1
	 * when the group exists and the teacher is in it), size, class master, and type "1" where the teacher is the master.
	 */
	static String myClasses(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		JsonArray classList = new JsonArray();
		for (Store.Clazz c : SchoolData.classesOf(store, t)) {
			Store.Group g = store.groupById(c.groupId);
			Store.Teacher master = store.teacherById(c.classMasterId);
			classList.add(Json.obj("classesId", c.id, "className", c.className, "classNum",
					SchoolData.studentsOf(store, c.id).size(), "groupId", String.valueOf(c.groupId), "groupIsExist",
					g != null && g.members.contains(t.imId()) ? 1 : 0, "classMasterId", c.classMasterId,
					"classMasterName", master == null ? "" : master.teacherName, "teacherName", t.teacherName,
					"type", c.classMasterId == t.id ? "1" : "0"));
		}
		int labels = 0;
		for (SchoolData.Label l : SchoolData.labels(store)) {
			if (l.teacherId == t.id) {
				labels++;
			}
		}
		return Json.ok(Json.obj("labelNum", labels, "classList", classList));
	}
}
