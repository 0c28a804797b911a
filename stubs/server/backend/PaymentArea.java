// Stand-in for the school's backend (which can't be had): payment requests (list, publish, revoke, edit, delete),
// their progress (who paid, who was reminded) and description.
package backend;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public final class PaymentArea {

	/** A payment request (seed key "payments"); flag "1" published, "0" revoked. */
	public static class Payment {
		public int id;
		public int teacherId;
		public String title;
		public String content;
		/** 0 all the teacher's classes, 1 classes, 2 labels. */
		public int objectType;
		/** Comma-joined class or label ids ("" for all). */
		public String objectId = "";
		/** The recipients as the screens name them. */
		public String className;
		public String flag = "1";
		public String createDate;
		/** "yyyy-MM-dd HH:mm:ss". */
		public String endDate;
		/** The amount as the teacher typed it ("120", "35.5"). */
		public String money;
		/** 0 no fee for the parents, 1 a fee. */
		public int isFee;
		public List<Note> notes = new ArrayList<>();
	}

	/** One recipient student's parent of a payment; paid, payTime and type are set on the parents' side. */
	public static class Note {
		public int id;
		public int studentId;
		public boolean paid;
		public String payTime = "";
		/** "0" Alipay, "1" WeChat. */
		public String type = "";
		public String isRemind = "0";
		/** "1" once the parent opened it. */
		public String isSee = "0";
	}

	private PaymentArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("payMoney/payCost", PaymentArea::list);
		routes.put("payMoney/revokerPay", PaymentArea::revoke);
		routes.put("payMoney/deletePay", PaymentArea::delete);
		routes.put("payMoney/revokerSendPay", PaymentArea::edit);
		routes.put("payMoney/releasePayment", PaymentArea::release);
		routes.put("payMoney/paymentSchedule", PaymentArea::schedule);
		routes.put("payMoney/remindMessage", PaymentArea::remind);
		routes.put("payMoney/paymentExplain", PaymentArea::explain);
	}

	public static List<Payment> payments(Store store) {
		return store.list("payments", Payment.class);
	}

	/** token, pageNo, pageSize -> the teacher's payments, newest first. */
	static String list(Req req) {
		Store.Teacher t = req.requireTeacher();
		List<Payment> mine = new ArrayList<>();
		for (Payment p : payments(req.store())) {
			if (p.teacherId == t.id) {
				mine.add(0, p);
			}
		}
		JsonArray rows = new JsonArray();
		for (Payment p : req.page(mine)) {
			JsonObject row = paymentJson(p);
			row.addProperty("flag", p.flag);
			row.addProperty("money", p.money);
			rows.add(row);
		}
		return Json.ok(rows);
	}

	/** payId, token: a published payment is withdrawn. */
	static String revoke(Req req) {
		Payment p = own(req, "payId");
		if ("0".equals(p.flag)) {
			return Json.fail("该缴费已撤销");
		}
		p.flag = "0";
		return Json.ok();
	}

	/** id, token: the payment and its parents' rows are removed. */
	static String delete(Req req) {
		payments(req.store()).remove(own(req, "id"));
		return Json.ok();
	}

	/** payId -> the payment as the edit screen loads it (money a number). */
	static String edit(Req req) {
		Payment p = payment(req, "payId");
		JsonObject o = paymentJson(p);
		o.addProperty("money", new BigDecimal(p.money));
		o.addProperty("byObjectType", p.objectType);
		return Json.ok(o);
	}

	/**
	 * token, type (0/1/2), recipient (class or label ids), title, content, money, endDate, isFee, payId (resend of a
	 * revoked one): the payment goes to the parents of the recipients' students, one row each.
	 */
	static String release(Req req) {
		Store store = req.store();
		Store.Teacher t = req.requireTeacher();
		String title = req.param("title", "").trim();
		String content = req.param("content", "").trim();
		if (title.isEmpty()) {
			return Json.fail("请输入标题");
		}
		if (content.isEmpty()) {
			return Json.fail("请输入缴费说明");
		}
		String money = req.param("money", "").trim();
		try {
			if (new BigDecimal(money).signum() <= 0) {
				return Json.fail("请输入大于0的金额");
			}
		} catch (NumberFormatException e) {
			return Json.fail("请输入金额");
		}
		String endDate = req.param("endDate", "").trim();
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
			f.setLenient(false);
			endDate = f.format(f.parse(endDate)); // the wheel's months and days come without a leading zero
		} catch (ParseException e) {
			return Json.fail("请输入时间");
		}
		int type = req.intParam("type", -1);
		SchoolData.Recipients to = SchoolData.recipients(store, t, type, req.param("recipient", ""));
		Payment p;
		List<Note> old = new ArrayList<>();
		if (req.param("payId") != null) {
			p = own(req, "payId");
			if (!"0".equals(p.flag)) {
				return Json.fail("只能编辑已撤销的缴费");
			}
			old = p.notes;
			payments(store).remove(p);
		} else {
			p = new Payment();
			p.id = store.nextId();
			p.teacherId = t.id;
		}
		p.title = title;
		p.content = content;
		p.money = money;
		p.endDate = endDate;
		p.isFee = req.intParam("isFee", 1) == 0 ? 0 : 1;
		p.objectType = type;
		p.objectId = to.objectId;
		p.className = to.className;
		p.flag = "1";
		p.createDate = SchoolData.now();
		p.notes = new ArrayList<>();
		for (int id : to.studentIds) {
			Note n = null;
			for (Note o : old) {
				if (o.studentId == id) {
					n = o; // a parent who already paid keeps the payment
				}
			}
			if (n == null) {
				n = new Note();
				n.id = store.nextId();
				n.studentId = id;
			}
			p.notes.add(n);
		}
		payments(store).add(p);
		return Json.ok(Json.obj("payId", p.id));
	}

	/** payId -> the payment with its parents split into alreadyPayList and noPayList. */
	static String schedule(Req req) {
		Store store = req.store();
		Payment p = payment(req, "payId");
		JsonObject o = paymentJson(p);
		o.addProperty("money", p.money);
		JsonArray paid = new JsonArray();
		JsonArray unpaid = new JsonArray();
		for (Note n : p.notes) {
			Store.Student s = store.studentById(n.studentId);
			Store.Parent parent = s == null ? null : store.parentById(s.parentId);
			JsonObject row = Json.obj("payId", p.id, "studentId", n.studentId, "status", n.paid ? "1" : "0",
					"payNoteId", n.id, "parentName", parent == null ? "" : parent.userName,
					"relation", parent == null ? "" : parent.relation, "isRemind", n.isRemind,
					"headImg", parent == null ? "" : parent.headImg, "studentName", s == null ? "" : s.studentName,
					"type", n.type, "isSee", n.isSee, "price", p.money, "userId", parent == null ? 0 : parent.id);
			if (n.paid) {
				row.addProperty("payTime", n.payTime);
				paid.add(row);
			} else {
				unpaid.add(row);
			}
		}
		o.add("alreadyPayList", paid);
		o.add("noPayList", unpaid);
		return Json.ok(o);
	}

	/** token, payNoteId, userId: the parent who has not paid is reminded. */
	static String remind(Req req) {
		Store.Teacher t = req.requireTeacher();
		int noteId = req.intParam("payNoteId", -1);
		for (Payment p : payments(req.store())) {
			for (Note n : p.notes) {
				if (n.id != noteId) {
					continue;
				}
				Store.Student s = req.store().studentById(n.studentId);
				if (p.teacherId != t.id || s == null || s.parentId != req.intParam("userId", -1)) {
					break;
				}
				if ("0".equals(p.flag)) {
					return Json.fail("该缴费已撤销");
				}
				if (n.paid) {
					return Json.fail("该家长已缴费");
				}
				n.isRemind = "1";
				return Json.ok();
			}
		}
		return Json.fail("缴费记录不存在");
	}

	/** payId -> the payment's description. */
	static String explain(Req req) {
		Payment p = payment(req, "payId");
		return Json.ok(Json.obj("id", p.id, "title", p.title, "content", p.content));
	}

	// ---- helpers ----

	private static Payment payment(Req req, String param) {
		int id = req.intParam(param, -1);
		for (Payment p : payments(req.store())) {
			if (p.id == id) {
				return p;
			}
		}
		throw new Json.Fail("缴费不存在");
	}

	/** The payment of that parameter, published by the token's teacher. */
	private static Payment own(Req req, String param) {
		Store.Teacher t = req.requireTeacher();
		Payment p = payment(req, param);
		if (p.teacherId != t.id) {
			throw new Json.Fail("缴费不存在");
		}
		return p;
	}

	/** The fields every answer shares (money is added by the caller: a String or a number). */
	private static JsonObject paymentJson(Payment p) {
		int paid = 0;
		for (Note n : p.notes) {
			if (n.paid) {
				paid++;
			}
		}
		return Json.obj("id", p.id, "title", p.title, "content", p.content, "objectId", p.objectId,
				"createDate", p.createDate, "objectType", p.objectType, "payCount", paid + "/" + p.notes.size(),
				"isFee", p.isFee, "byObjectId", p.teacherId, "endDate", p.endDate, "className", p.className);
	}
}
