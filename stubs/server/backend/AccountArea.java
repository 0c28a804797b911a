// Stand-in for the school's backend (which can't be had): login, registration and the forgotten password.
package backend;

import java.util.Map;

final class AccountArea {

	private AccountArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("teacher/login", AccountArea::login);
		routes.put("teacher/getRegVerifyCode", AccountArea::regVerifyCode);
		routes.put("teacher/register", AccountArea::register);
		routes.put("teacher/getFpwVerifyCode", AccountArea::fpwVerifyCode);
		routes.put("member/checkFpVerifyCode", AccountArea::checkFpVerifyCode);
		routes.put("teacher/setNewPassword", AccountArea::setNewPassword);
	}

	/** cellphone, password -> id, token, teacherToken, headImg, teacherName. */
	static String login(Req req) {
		Store store = req.store();
		Store.Teacher t = store.teacherByPhone(req.param("cellphone", ""));
		if (t == null) {
			return Json.fail("该手机号未注册");
		}
		if (!t.password.equals(req.param("password"))) {
			return Json.fail("密码错误");
		}
		return Json.ok(Json.obj("id", t.id, "token", store.newToken(t), "teacherToken", Store.imToken(t.imId()),
				"headImg", t.headImg, "teacherName", t.teacherName));
	}

	/** cellphone: sends a code unless the phone is registered already. */
	static String regVerifyCode(Req req) {
		String phone = req.param("cellphone", "");
		if (phone.isEmpty()) {
			return Json.fail("请输入手机号");
		}
		if (req.store().teacherByPhone(phone) != null) {
			return Json.fail("该手机号已注册");
		}
		req.store().newSmsCode(phone);
		return Json.ok();
	}

	/** cellphone, verifyCode, password -> the new teacher's id, token, teacherToken. */
	static String register(Req req) {
		Store store = req.store();
		String phone = req.param("cellphone", "");
		String password = req.param("password", "");
		if (store.teacherByPhone(phone) != null) {
			return Json.fail("该手机号已注册");
		}
		if (!store.useSmsCode(phone, req.param("verifyCode"))) {
			return Json.fail("验证码错误");
		}
		if (password.length() < 6) {
			return Json.fail("密码长度过短");
		}
		Store.Teacher t = new Store.Teacher();
		t.id = store.nextId();
		t.cellphone = phone;
		t.password = password;
		if (store.school != null) {
			t.schoolId = store.school.id;
		}
		store.teachers.add(t);
		return Json.ok(Json.obj("id", t.id, "token", store.newToken(t), "teacherToken", Store.imToken(t.imId())));
	}

	/** cellphone: sends a code to a registered phone. */
	static String fpwVerifyCode(Req req) {
		String phone = req.param("cellphone", "");
		if (req.store().teacherByPhone(phone) == null) {
			return Json.fail("该手机号未注册");
		}
		req.store().newSmsCode(phone);
		return Json.ok();
	}

	/** cellphone, verifyCode: a right code lets teacher/setNewPassword run once for that phone. */
	static String checkFpVerifyCode(Req req) {
		Store store = req.store();
		String phone = req.param("cellphone", "");
		if (store.teacherByPhone(phone) == null) {
			return Json.fail("该手机号未注册");
		}
		if (!store.useSmsCode(phone, req.param("verifyCode"))) {
			return Json.fail("验证码错误");
		}
		store.passwordResetPhones.add(phone);
		return Json.ok();
	}

	/** phone, newPassword: only after checkFpVerifyCode for that phone. */
	static String setNewPassword(Req req) {
		Store store = req.store();
		String phone = req.param("phone", "");
		String password = req.param("newPassword", "");
		Store.Teacher t = store.teacherByPhone(phone);
		if (t == null || !store.passwordResetPhones.contains(phone)) {
			return Json.fail("请先验证手机号");
		}
		if (password.length() < 6) {
			return Json.fail("密码长度过短");
		}
		store.passwordResetPhones.remove(phone);
		t.password = password;
		return Json.ok();
	}
}
