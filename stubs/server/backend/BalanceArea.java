// Stand-in for the school's backend (which can't be had): the teacher's balance, withdrawal accounts and withdrawals.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class BalanceArea {

	/** A withdrawal account of a teacher (seed key "accounts"). */
	public static class Account {
		public int id;
		public int teacherId;
		public int bankId;
		public String bankNo;
		public String name;
	}

	/** A withdrawal applied for; its amount is held from the balance (seed key "withdrawals"). */
	public static class Withdrawal {
		public int id;
		public int teacherId;
		public int accountId;
		public double price;
		/** 0 waiting for review. */
		public int status;
		public String createTime;
	}

	private BalanceArea() {
	}

	static void register(Map<String, Endpoint> routes) {
		routes.put("accountBalance/getBalance", BalanceArea::balance);
		routes.put("accountBalance/getAccountList", BalanceArea::accountList);
		routes.put("accountBalance/addOrUpdateAccount", BalanceArea::addAccount);
		routes.put("accountBalance/delCashAccount", BalanceArea::delAccount);
		routes.put("accountBalance/getbankList", BalanceArea::bankList);
		routes.put("accountBalance/postalCash", BalanceArea::postalCash);
	}

	/** token -> money, the balance as "268.50". */
	static String balance(Req req) {
		Store.Teacher t = req.requireTeacher();
		return Json.ok(Json.obj("money", String.format(Locale.ROOT, "%.2f", t.balance)));
	}

	/** token -> the teacher's accounts: id, name, bankNo, bankName, bankLogo. */
	static String accountList(Req req) {
		Store.Teacher t = req.requireTeacher();
		Store store = req.store();
		List<Object> out = new ArrayList<>();
		for (Account a : store.list("accounts", Account.class)) {
			if (a.teacherId == t.id) {
				Store.Bank b = bank(store, a.bankId);
				out.add(Json.obj("id", String.valueOf(a.id), "name", a.name, "bankNo", a.bankNo, "bankName",
						b == null ? "" : b.bankName, "bankLogo", b == null || b.bankLogo == null ? "" : b.bankLogo));
			}
		}
		return Json.ok(out);
	}

	/** token, type (0 add), bankId, bankNo, name: a new account of the teacher. */
	static String addAccount(Req req) {
		Store.Teacher t = req.requireTeacher();
		Store store = req.store();
		String bankNo = req.param("bankNo", "").trim();
		String name = req.param("name", "").trim();
		if (bank(store, req.intParam("bankId", -1)) == null) {
			return Json.fail("请选择银行类型");
		}
		if (!bankNo.matches("\\d{16,24}")) {
			return Json.fail("请输入正确的银行卡号");
		}
		if (name.length() < 2) {
			return Json.fail("姓名长度过短");
		}
		Account a = new Account();
		a.id = store.nextId();
		a.teacherId = t.id;
		a.bankId = req.intParam("bankId", -1);
		a.bankNo = bankNo;
		a.name = name;
		store.list("accounts", Account.class).add(a);
		return Json.ok();
	}

	/** cashacountId (the app sends no token): deletes that account. */
	static String delAccount(Req req) {
		int id = req.intParam("cashacountId", -1);
		if (!req.store().list("accounts", Account.class).removeIf(a -> a.id == id)) {
			return Json.fail("该账户不存在");
		}
		return Json.ok();
	}

	/** bankName (optional, part of the name), pageNo, pageSize -> bankId, bankName, bankLogo. */
	static String bankList(Req req) {
		String filter = req.param("bankName", "").trim();
		List<Store.Bank> found = new ArrayList<>();
		for (Store.Bank b : req.store().banks) {
			if (b.bankName.contains(filter)) {
				found.add(b);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Store.Bank b : req.page(found, 100)) {
			out.add(Json.obj("bankId", String.valueOf(b.id), "bankName", b.bankName, "bankLogo",
					b.bankLogo == null ? "" : b.bankLogo));
		}
		return Json.ok(out);
	}

	/** token, price, cashacountId: holds price from the balance as a withdrawal waiting for review. */
	static String postalCash(Req req) {
		Store.Teacher t = req.requireTeacher();
		Store store = req.store();
		int accountId = req.intParam("cashacountId", -1);
		Account account = null;
		for (Account a : store.list("accounts", Account.class)) {
			if (a.id == accountId && a.teacherId == t.id) {
				account = a;
			}
		}
		if (account == null) {
			return Json.fail("请选择账号");
		}
		double price;
		try {
			price = Double.parseDouble(req.param("price", ""));
		} catch (NumberFormatException e) {
			return Json.fail("输入的提取金额要大于0");
		}
		// in cents, so that 0.1 + 0.2 style sums stay exact
		long cents = Math.round(price * 100);
		long balance = Math.round(t.balance * 100);
		if (cents <= 0) {
			return Json.fail("输入的提取金额要大于0");
		}
		if (cents > balance) {
			return Json.fail("提现金额不能大于账户余额");
		}
		t.balance = (balance - cents) / 100.0;
		Withdrawal w = new Withdrawal();
		w.id = store.nextId();
		w.teacherId = t.id;
		w.accountId = account.id;
		w.price = cents / 100.0;
		w.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
		store.list("withdrawals", Withdrawal.class).add(w);
		return Json.ok();
	}

	private static Store.Bank bank(Store store, int id) {
		for (Store.Bank b : store.banks) {
			if (b.id == id) {
				return b;
			}
		}
		return null;
	}
}
