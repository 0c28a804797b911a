/*
 * Exercises the balance screen, the withdrawal-account list (add with a bank picked by search,
 * delete by long press) and a withdrawal, checking both the screens and the backend store. Data is
 * seeded straight into the store under its monitor, and every later check of the store takes the
 * same lock. Screens that hand back a result are launched separately, so each result is passed
 * back by hand through the shadow's receiveResult. Activity controllers are kept for screens that
 * must reload: pausing and stopping one, then restarting and resuming it later, makes it fetch its
 * data again.
 */
package com.bm.dingdongteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.activity.AccountBalanceActivity;
import com.bm.dingdongteacher.activity.AddAccountActivity;
import com.bm.dingdongteacher.activity.ApplyForAccountActivity;
import com.bm.dingdongteacher.activity.ApplyForActivity;
import com.bm.dingdongteacher.activity.ChooseAccountActivity;
import com.bm.dingdongteacher.activity.ChooseBankActivity;
import com.bm.dingdongteacher.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import backend.BackendServer;
import backend.BalanceArea;
import backend.Store;

/** Balance, withdrawal accounts (list, add with a chosen bank, delete) and a withdrawal. */
public class BalanceTest extends JobTestBase {

	@Test
	public void accountsAddedAndDeletedThenWithdrawalLowersBalance() {
		// The list handed back here is the store's own, so accounts the app adds or deletes later
		// show up in the stream checks below.
		final Store store = BackendServer.store();
		final Store.Teacher t = ProfileTest.newTeacher(store, "13800000401", "钱老师");
		final List<BalanceArea.Account> accounts = store.list("accounts", BalanceArea.Account.class);
		synchronized (store) {
			// Seeds a balance of 300 and one old account with bankId 1, which the list below shows
			// as 中国工商银行.
			t.balance = 300;
			BalanceArea.Account old = new BalanceArea.Account();
			old.id = store.nextId();
			old.teacherId = t.id;
			old.bankId = 1;
			old.bankNo = "6222020000000000001";
			old.name = "钱老师";
			accounts.add(old);
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, loginAs(t.cellphone)).setup().get();
		click(main, R.id.rlyout_my);
		click(main, R.id.mine_acount);
		// The controller is kept so the balance screen can be stopped before the withdrawal and
		// restarted after it to show the lowered balance.
		ActivityController<AccountBalanceActivity> balCtl = Robolectric.buildActivity(AccountBalanceActivity.class, waitStarted(main)).setup();
		final AccountBalanceActivity bal = balCtl.get();
		waitFor(() -> text(bal, R.id.account_balance_text).equals("￥300.00"));

		// withdrawal accounts: the seeded one is listed; add one with a bank found by name
		click(bal, R.id.tv_right_operate);
		ActivityController<ApplyForAccountActivity> accCtl = Robolectric.buildActivity(ApplyForAccountActivity.class, waitStarted(bal)).setup();
		final ApplyForAccountActivity acc = accCtl.get();
		final ListView accList = (ListView) acc.findViewById(R.id.apply_for_account_list).findViewById(android.R.id.list);
		// Two rows with one seeded account: the seeded account sits at position 1.
		waitFor(() -> accList.getAdapter() != null && accList.getCount() == 2);
		assertEquals("中国工商银行 6222020000000000001", drawnText(accList, 1, R.id.apply_for_account_bank_name, R.id.apply_for_account_bank_number));
		click(acc, R.id.iv_right_operate);
		AddAccountActivity add = launch(AddAccountActivity.class, waitStarted(acc));
		// Stopping the list screen now lets the restart after saving reload it with the new
		// account.
		accCtl.pause().stop();
		click(add, R.id.tv_right_operate);
		waitToast("请选择银行类型");
		click(add, R.id.add_account_change_bank);
		// The bank picker's result is not routed back on its own, so its result code and intent
		// are read from the picker and fed back to the add screen at the next step.
		ShadowActivity.IntentForResult forBank = shadowOf(add).getNextStartedActivityForResult();
		final ChooseBankActivity bank = launch(ChooseBankActivity.class, forBank.intent);
		final ListView bankList = (ListView) bank.findViewById(R.id.choose_bank_list);
		// Three banks at first; searching for "建设" narrows the list to one.
		waitFor(() -> bankList.getAdapter() != null && bankList.getCount() == 3);
		EditText search = (EditText) bank.findViewById(R.id.search_edit_text);
		search.requestFocus();
		search.setText("建设");
		// The search runs on the Enter key, so both the down and the up event are sent.
		bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		bank.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> bankList.getCount() == 1);
		assertEquals("中国建设银行", drawnText(bankList, 0, R.id.bank_list_name));
		click(bank, R.id.tv_right_operate);
		shadowOf(add).receiveResult(forBank.intent, shadowOf(bank).getResultCode(), shadowOf(bank).getResultIntent());
		assertEquals("中国建设银行", text(add, R.id.add_account_bank_name));

		click(add, R.id.add_account_change_bank_name);
		Dialog d = ShadowDialog.getLatestDialog();
		// The same name dialog is reused: empty input asks for a name, one character is too short,
		// three are accepted.
		confirm(d, "");
		waitToast("请输入姓名");
		confirm(d, "钱");
		waitToast("姓名长度过短");
		confirm(d, "钱多多");
		click(add, R.id.tv_right_operate);
		waitToast("请输入银行卡号码");
		click(add, R.id.add_account_change_bank_number);
		d = ShadowDialog.getLatestDialog();
		confirm(d, "");
		waitToast("请输入银行卡卡号");
		// A 12-digit number is refused; the 19-digit one below is accepted.
		confirm(d, "621700001111");
		waitToast("请输入正确的银行卡号");
		confirm(d, "6217000011112222333");
		assertEquals("钱多多 6217000011112222333", text(add, R.id.add_account_name) + " " + text(add, R.id.add_account_bank_number));
		click(add, R.id.tv_right_operate);
		waitFor(add::isFinishing);
		// Restarting the list screen reloads it, so the new account appears as the third row.
		accCtl.restart().resume();
		waitFor(() -> accList.getCount() == 3);
		assertEquals("中国建设银行 6217000011112222333", drawnText(accList, 2, R.id.apply_for_account_bank_name, R.id.apply_for_account_bank_number));

		// delete the old account by a long press
		drawnRow(accList, 1).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_one).performClick();
		waitFor(() -> accList.getCount() == 2);
		final BalanceArea.Account added;
		synchronized (store) {
			// Only the added account is left for this teacher, with bankId 2 for 中国建设银行.
			assertEquals(1, accounts.stream().filter(a -> a.teacherId == t.id).count());
			added = accounts.stream().filter(a -> a.teacherId == t.id).findFirst().get();
			assertEquals("2 6217000011112222333 钱多多", added.bankId + " " + added.bankNo + " " + added.name);
		}
		acc.finish();

		// apply for a withdrawal
		balCtl.pause().stop();
		click(bal, R.id.account_top_up_bt);
		ApplyForActivity apply = launch(ApplyForActivity.class, waitStarted(bal));
		assertEquals("当前金额 300.00元", text(apply, R.id.tv_moeny));
		click(apply, R.id.apply_for_finish);
		// An empty amount and "." both count as not above zero; 300.01 is more than the 300
		// balance.
		waitToast("输入的提取金额要大于0");
		type(apply, R.id.account_bank_money, ".");
		click(apply, R.id.apply_for_finish);
		waitToast("输入的提取金额要大于0");
		type(apply, R.id.account_bank_money, "300.01");
		click(apply, R.id.apply_for_finish);
		waitToast("提现金额不能大于账户余额");
		type(apply, R.id.account_bank_money, "120.5");
		click(apply, R.id.apply_for_finish);
		waitToast("请选择账号");
		click(apply, R.id.apply_for_change_account);
		ShadowActivity.IntentForResult forAccount = shadowOf(apply).getNextStartedActivityForResult();
		ChooseAccountActivity choose = launch(ChooseAccountActivity.class, forAccount.intent);
		final ListView chooseList = (ListView) choose.findViewById(R.id.choose_account_lit);
		waitFor(() -> chooseList.getAdapter() != null && chooseList.getCount() == 1);
		assertEquals("中国建设银行", drawnText(chooseList, 0, R.id.choose_account_bank_name));
		click(choose, R.id.choose_account_finish);
		// The chooser's result goes back by hand, as with the bank picker, and fills in the chosen
		// card number.
		shadowOf(apply).receiveResult(forAccount.intent, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
		assertEquals("6217000011112222333", text(apply, R.id.account_bank_number));
		click(apply, R.id.apply_for_finish);
		waitToast("申请已提交，等待审核");
		assertTrue(apply.isFinishing());
		synchronized (store) {
			// 300 − 120.5 = 179.5, and the stored withdrawal points at the account that was kept.
			assertEquals(179.5, t.balance, 0.001);
			BalanceArea.Withdrawal w = store.list("withdrawals", BalanceArea.Withdrawal.class).get(0);
			assertEquals(t.id + " " + added.id + " 120.5", w.teacherId + " " + w.accountId + " " + w.price);
		}
		balCtl.restart().resume();
		// After the restart the screen shows the new balance with two decimals.
		waitFor(() -> text(bal, R.id.account_balance_text).equals("￥179.50"));
	}

	/** The withdrawal opened before the balance arrived goes on to the account; deleting the chosen account leaves none chosen. */
	@Test
	public void withdrawalBeforeBalanceAndChosenAccountDeleted() {
		Store store = BackendServer.store();
		Store.Teacher t = ProfileTest.newTeacher(store, "13800000402", "孙老师");
		synchronized (store) {
			for (String no : new String[] {"6222020000000000002", "6222020000000000003"}) {
				BalanceArea.Account a = new BalanceArea.Account();
				a.id = store.nextId();
				a.teacherId = t.id;
				a.bankId = 1;
				a.bankNo = no;
				a.name = "孙老师";
				store.list("accounts", BalanceArea.Account.class).add(a);
			}
		}
		loginAs(t.cellphone);
		Intent open;
		synchronized (store) {
			// The balance screen is launched and its button tapped while the test holds the
			// store's monitor, so the withdrawal screen's intent is taken before any balance has
			// been loaded.
			AccountBalanceActivity bal = launch(AccountBalanceActivity.class);
			click(bal, R.id.account_top_up_bt);
			open = shadowOf(bal).getNextStartedActivity();
		}
		ApplyForActivity apply = launch(ApplyForActivity.class, open);
		type(apply, R.id.account_bank_money, "50");
		click(apply, R.id.apply_for_finish);
		waitToast("请选择账号");

		click(apply, R.id.apply_for_change_account);
		ChooseAccountActivity choose = launch(ChooseAccountActivity.class, shadowOf(apply).getNextStartedActivityForResult().intent);
		final ListView list = (ListView) choose.findViewById(R.id.choose_account_lit);
		waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
		// Row 1 is chosen first, then deleted through its long-press popup, whose R.id.phone entry
		// removes it.
		list.performItemClick(drawnRow(list, 1), 1, 0);
		list.getOnItemLongClickListener().onItemLongClick(list, drawnRow(list, 1), 1, 0);
		click(popup(), R.id.phone);
		waitToast("删除成功");
		waitFor(() -> list.getCount() == 1);
		assertEquals("6222020000000000002", drawnText(list, 0, R.id.choose_account_bank_number));
		click(choose, R.id.choose_account_finish);
		// With the chosen account gone, the chooser returns an empty resultId.
		assertEquals("", shadowOf(choose).getResultIntent().getStringExtra("resultId"));
	}

	/**
	 * Types into the name dialog and taps its confirm button; idle runs the queued main-looper
	 * work so the toast or field update can be checked right after.
	 */
	private static void confirm(Dialog d, String input) {
		((EditText) d.findViewById(R.id.change_name_dialog_nickname)).setText(input);
		d.findViewById(R.id.change_name_dialog_confirm).performClick();
		idle();
	}

	/** The list's child at that index after a layout pass (as the next frame would draw it). */
	private static View drawnRow(ListView list, int index) {
		// Measuring and laying out at a fixed 480×800 makes the list create its row views now.
		// getChildAt takes a child index, which matches the data position only while the list is
		// scrolled to the top.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(index);
	}

	/**
	 * Joins the texts of the given views in one row with single spaces, for example "中国建设银行
	 * 6217000011112222333" for the bank name and number.
	 */
	private static String drawnText(ListView list, int index, int... ids) {
		View row = drawnRow(list, index);
		StringBuilder sb = new StringBuilder();
		for (int id : ids) {
			sb.append(sb.length() == 0 ? "" : " ").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}
}
