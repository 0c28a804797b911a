// Stand-in for the school's backend (which can't be had): the teacher's class labels (named sets of students).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;

final class LabelArea {

	private LabelArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("classLabel/getLabelList", LabelArea::list);
		routes.put("classLabel/updateLabeName", LabelArea::rename);
		routes.put("classLabel/deleteLableById", LabelArea::delete);
		routes.put("classLabel/getStudentList", LabelArea::students);
		routes.put("classLabel/submittedCheck", LabelArea::submit);
	}

	static SchoolData.Label label(Store store, String id) {
		for (SchoolData.Label l : SchoolData.labels(store)) {
			if (String.valueOf(l.id).equals(id)) {
				return l;
			}
		}
		throw new Json.Fail("标签不存在");
	}

	/** token -> labelList: the teacher's labels with their student count (key "LabelStuNum"). */
	static String list(Req req) {
		Store.Teacher t = req.requireTeacher();
		JsonArray labels = new JsonArray();
		for (SchoolData.Label l : SchoolData.labels(req.store())) {
			if (l.teacherId == t.id) {
				labels.add(Json.obj("id", l.id, "teacherId", l.teacherId, "labelName", l.labelName, "LabelStuNum",
						l.studentIds.size(), "createTime", l.createTime));
			}
		}
		return Json.ok(Json.obj("labelList", labels));
	}

	/** labelId, labelName. */
	static String rename(Req req) {
		SchoolData.Label l = label(req.store(), req.param("labelId"));
		String name = req.param("labelName", "").trim();
		if (name.isEmpty()) {
			return Json.fail("请输入标签名称");
		}
		l.labelName = name;
		return Json.ok();
	}

	/** labelId. */
	static String delete(Req req) {
		SchoolData.labels(req.store()).remove(label(req.store(), req.param("labelId")));
		return Json.ok();
	}

	/**
	 * token, studentName (part of the name, "" for all), labelId (optional) -> the teacher's classes with their
	 * matching students (classes without one are left out); status 1 marks a student in the label.
	 */
	static String students(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String name = req.param("studentName", "").trim();
		String labelId = req.param("labelId", "");
		List<Integer> inLabel = labelId.isEmpty() ? new ArrayList<Integer>() : label(store, labelId).studentIds;
		JsonArray classes = new JsonArray();
		for (Store.Clazz c : SchoolData.classesOf(store, t)) {
			JsonArray stuList = new JsonArray();
			for (Store.Student s : SchoolData.studentsOf(store, c.id)) {
				if (s.studentName.contains(name)) {
					stuList.add(Json.obj("classesId", c.id, "studentId", s.id, "studentName", s.studentName, "sex",
							s.sex, "status", inLabel.contains(s.id) ? 1 : 0));
				}
			}
			if (stuList.size() > 0) {
				classes.add(Json.obj("classesId", c.id, "className", c.className, "stuList", stuList));
			}
		}
		return Json.ok(classes);
	}

	/**
	 * token, studentId (comma-joined "studentId@classesId"), labelName, type (0 a new label, 1 the label labelId gets
	 * these students).
	 */
	static String submit(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		List<Integer> ids = new ArrayList<>();
		for (String part : req.param("studentId", "").split(",")) {
			String sid = part.contains("@") ? part.substring(0, part.indexOf('@')) : part;
			Store.Student s = sid.trim().isEmpty() ? null : store.studentById(Integer.parseInt(sid.trim()));
			if (s == null || !SchoolData.classesOf(store, t).contains(store.classById(s.classId))) {
				return Json.fail("请选择学生");
			}
			if (!ids.contains(s.id)) {
				ids.add(s.id);
			}
		}
		String name = req.param("labelName", "").trim();
		if ("1".equals(req.param("type"))) {
			SchoolData.Label l = label(store, req.param("labelId"));
			if (l.teacherId != t.id) {
				return Json.fail("标签不存在");
			}
			l.studentIds = ids;
			return Json.ok();
		}
		if (name.isEmpty()) {
			return Json.fail("请输入标签名");
		}
		SchoolData.Label l = new SchoolData.Label();
		l.id = store.nextId();
		l.teacherId = t.id;
		l.labelName = name;
		l.studentIds = ids;
		l.createTime = SchoolData.now();
		SchoolData.labels(store).add(l);
		return Json.ok(l.id);
	}
}
