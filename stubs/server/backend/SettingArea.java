// Stand-in for the school's backend (which can't be had): the settings screens (push switches, password, phone, feedback, version, logout).
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Map;

final class SettingArea {

	private SettingArea() {
	}

	/** A teacher's feedback (seed key "feedbacks"). */
	static class Feedback {
		int id;
		int teacherId;
		String content;
		String type;
		long createTime;
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("setting/systemPush", SettingArea::systemPush);
		routes.put("setting/rongPush", SettingArea::rongPush);
		routes.put("teacher/changePassword", SettingArea::changePassword);
		routes.put("setting/getVerifyCode", SettingArea::verifyCode);
		routes.put("setting/changePhone", SettingArea::changePhone);
		routes.put("setting/addFeedback", SettingArea::addFeedback);
		routes.put("other/getVersion", SettingArea::version);
		routes.put("teacher/logout", SettingArea::logout);
	}

	/** token, systemPush ("0" on, "1" off). */
	static String systemPush(Req req) {
		Store.Teacher t = req.requireTeacher();
		t.isSystem = onOff(req.param("systemPush"));
		return Json.ok();
	}

	/** token, rongPush ("0" on, "1" off). */
	static String rongPush(Req req) {
		Store.Teacher t = req.requireTeacher();
		t.isNews = onOff(req.param("rongPush"));
		return Json.ok();
	}

	private static int onOff(String value) {
		if ("0".equals(value)) {
			return 0;
		}
		if ("1".equals(value)) {
			return 1;
		}
		throw new Json.Fail("参数错误");
	}

	/** token, password (the old one), newPassword. */
	static String changePassword(Req req) {
		Store.Teacher t = req.requireTeacher();
		String password = req.param("newPassword", "");
		if (!t.password.equals(req.param("password"))) {
			return Json.fail("原密码错误");
		}
		if (password.length() < 6) {
			return Json.fail("密码长度过短");
		}
		t.password = password;
		return Json.ok();
	}

	/** cellphone: sends a code to a phone that no teacher uses yet. */
	static String verifyCode(Req req) {
		String phone = req.param("cellphone", "");
		if (phone.isEmpty()) {
			return Json.fail("请输入手机号");
		}
		if (req.store().teacherByPhone(phone) != null) {
			return Json.fail("该手机号已被绑定");
		}
		req.store().newSmsCode(phone);
		return Json.ok();
	}

	/** token, cellphone, verifyCode: the teacher's phone becomes the new one. */
	static String changePhone(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String phone = req.param("cellphone", "");
		if (store.teacherByPhone(phone) != null) {
			return Json.fail("该手机号已被绑定");
		}
		if (!store.useSmsCode(phone, req.param("verifyCode"))) {
			return Json.fail("验证码错误");
		}
		t.cellphone = phone;
		return Json.ok();
	}

	/** token, content, type. */
	static String addFeedback(Req req) {
		Store.Teacher t = req.requireTeacher();
		String content = req.param("content", "").trim();
		if (content.isEmpty()) {
			return Json.fail("请输入您的意见");
		}
		Feedback f = new Feedback();
		f.id = req.store().nextId();
		f.teacherId = t.id;
		f.content = content;
		f.type = req.param("type", "");
		f.createTime = System.currentTimeMillis();
		req.store().list("feedbacks", Feedback.class).add(f);
		return Json.ok();
	}

	/** type -> the current version; its download file is served under STATIC_URL. */
	static String version(Req req) {
		Store store = req.store();
		Store.Version v = store.version;
		if (v == null) {
			return Json.fail("暂无版本信息");
		}
		String key = "static/" + v.downloadLink;
		if (!store.files.containsKey(key)) {
			byte[] bytes = (v.name + " " + v.version + "\n" + v.versionDes + "\n").getBytes(StandardCharsets.UTF_8);
			store.files.put(key, new Store.StoredFile("application/vnd.android.package-archive", bytes));
		}
		return Json.ok(v);
	}

	/** token: the token stops working. */
	static String logout(Req req) {
		req.requireTeacher();
		req.store().tokens.remove(req.param("token"));
		return Json.ok();
	}
}
