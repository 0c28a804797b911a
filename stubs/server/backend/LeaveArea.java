// Stand-in for the school's backend (which can't be had): the leave requests of the teacher's classes, their detail, approval and deletion.
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;

final class LeaveArea {

	private LeaveArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("leave/geLeavetListByToken", LeaveArea::list);
		routes.put("leave/geLeavetDetail", LeaveArea::detail);
		routes.put("leave/checkPassLeave", LeaveArea::pass);
		routes.put("leave/deleteLeave", LeaveArea::delete);
	}

	/** The leave requests of the students in the teacher's classes, newest first. */
	static List<SchoolData.Leave> leavesOfClasses(Store store, Store.Teacher t) {
		List<Integer> classIds = new ArrayList<>();
		for (Store.Clazz c : SchoolData.classesOf(store, t)) {
			classIds.add(c.id);
		}
		List<SchoolData.Leave> list = new ArrayList<>();
		for (SchoolData.Leave l : SchoolData.leaves(store)) {
			Store.Student s = store.studentById(l.studentId);
			if (s != null && classIds.contains(s.classId)) {
				list.add(l);
			}
		}
		list.sort((a, b) -> b.createTime.compareTo(a.createTime));
		return list;
	}

	static SchoolData.Leave leave(Store store, String id) {
		for (SchoolData.Leave l : SchoolData.leaves(store)) {
			if (String.valueOf(l.leaveId).equals(id)) {
				return l;
			}
		}
		throw new Json.Fail("请假条不存在");
	}

	/** token, pageNo (from 1), pageSize -> that page of leavesOfClasses. */
	static String list(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		JsonArray page = new JsonArray();
		for (SchoolData.Leave l : req.page(leavesOfClasses(store, t))) {
			page.add(SchoolData.leaveRow(store, l));
		}
		return Json.ok(page);
	}

	/** leaveId -> the request with its student's class and the filing parent (name, phone, avatar, IM user id). */
	static String detail(Req req) {
		Store store = req.store();
		SchoolData.Leave l = leave(store, req.param("leaveId"));
		Store.Student s = store.studentById(l.studentId);
		Store.Parent p = s == null ? null : store.parentById(s.parentId);
		Store.Clazz c = s == null ? null : store.classById(s.classId);
		return Json.ok(Json.obj("leaveId", l.leaveId, "studentId", l.studentId, "teacherId", l.teacherId,
				"studentName", s == null ? "" : s.studentName, "className", c == null ? "" : c.className,
				"beginDate", l.beginDate, "endDate", l.endDate, "reason", l.reason, "status", l.status,
				"relation", l.relation, "createTime", l.createTime, "parentName", p == null ? "" : p.userName,
				"phone", p == null ? 0 : Long.parseLong(p.cellphone), "userId", p == null ? "" : p.imId(),
				"headImg", p == null ? "" : p.headImg));
	}

	/** leaveId: a request waiting for approval becomes approved. */
	static String pass(Req req) {
		SchoolData.Leave l = leave(req.store(), req.param("leaveId"));
		if (l.status == 1) {
			return Json.fail("该请假条已审批");
		}
		if (l.status == 2) {
			return Json.fail("该请假条已撤销");
		}
		l.status = 1;
		return Json.ok();
	}

	/** token, leaveId, type: a handled request of the teacher's classes is removed; a waiting one stays. */
	static String delete(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		SchoolData.Leave l = leave(store, req.param("leaveId"));
		if (!leavesOfClasses(store, t).contains(l)) {
			return Json.fail("请假条不存在");
		}
		if (l.status == 0) {
			return Json.fail("请先审批该请假条");
		}
		SchoolData.leaves(store).remove(l);
		return Json.ok();
	}
}
