// Stand-in for the school's backend (which can't be had): the teacher's own profile edits and avatar upload.
package backend;

import java.util.Map;

final class ProfileArea {

	private ProfileArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("teacher/editTeacherInfoByToken", ProfileArea::edit);
		routes.put("teacher/uploadImg", ProfileArea::uploadImg);
	}

	/** token and any of teacherName, sex (1 male, 2 female), schoolAge, teacherInfo: changes those given. */
	static String edit(Req req) {
		Store.Teacher t = req.requireTeacher();
		String name = req.param("teacherName");
		String sex = req.param("sex");
		String schoolAge = req.param("schoolAge");
		String info = req.param("teacherInfo");
		if (name != null && name.trim().length() < 2) {
			return Json.fail("姓名长度过短");
		}
		if (sex != null && !sex.equals("1") && !sex.equals("2")) {
			return Json.fail("请选择性别");
		}
		if (schoolAge != null && req.intParam("schoolAge", -1) < 0) {
			return Json.fail("请输入正确的教龄");
		}
		if (info != null && info.trim().isEmpty()) {
			return Json.fail("请输入简介");
		}
		if (name != null) {
			t.teacherName = name.trim();
		}
		if (sex != null) {
			t.sex = Integer.parseInt(sex);
		}
		if (schoolAge != null) {
			t.schoolAge = req.intParam("schoolAge", 0);
		}
		if (info != null) {
			t.teacherInfo = info.trim();
		}
		return Json.ok();
	}

	/** token, multipart part "file": keeps the image and makes it the teacher's headImg. */
	static String uploadImg(Req req) {
		Store.Teacher t = req.requireTeacher();
		Req.Part file = req.file("file");
		if (file == null || file.bytes.length == 0) {
			return Json.fail("请选择图片");
		}
		t.headImg = req.store().putUpload(file);
		return Json.ok();
	}
}
