// Stand-in for the school's backend (which can't be had): the logged-in teacher's own information.
package backend;

import java.util.Map;

final class TeacherArea {

	private TeacherArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("teacher/getTeacherInfoByToken", TeacherArea::teacherInfo);
	}

	/**
	 * token -> the teacher's profile, push switches and unread counts (leaveNoReadNum: leave requests waiting for the
	 * teacher's approval; infromNoReadNum: received notices not read yet).
	 */
	static String teacherInfo(Req req) {
		Store.Teacher t = req.requireTeacher();
		int leaves = 0;
		for (SchoolData.Leave l : SchoolData.leavesTo(req.store(), t.id)) {
			if (l.status == 0) {
				leaves++;
			}
		}
		int notices = 0;
		for (SchoolData.Notice n : SchoolData.noticesOf(req.store(), t.id)) {
			if (n.isRead == 0) {
				notices++;
			}
		}
		return Json.ok(Json.obj("id", t.id, "phone", t.cellphone, "teacherName", t.teacherName, "nickName",
				t.teacherName, "sex", t.sex, "headImg", t.headImg, "schoolAge", t.schoolAge, "teacherInfo",
				t.teacherInfo, "balance", t.balance, "isSystem", t.isSystem, "isNews", t.isNews,
				"rongyunToken", Store.imToken(t.imId()), "friendNoReadNum", 0, "groupNoReadNum", 0,
				"leaveNoReadNum", leaves, "infromNoReadNum", notices));
	}
}
