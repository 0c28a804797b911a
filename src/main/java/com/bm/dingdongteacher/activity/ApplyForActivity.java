/*
 * Lets the user request a withdrawal. The current balance arrives as the "moeny" extra and is
 * shown on screen. The user picks a payout account in ChooseAccountActivity, which returns its id
 * and display name. Finish checks the amount and the chosen account, then posts the token, amount
 * and account id; a successful reply closes the screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ApplyForActivity extends BaseActivity implements View.OnClickListener {
    private TextView textViewBankNumber,tv_moeny;
    private EditText editTextMoney;
    private Button buttonFinish;
    private RelativeLayout layoutChangeAccount;
    /**
     * The balance as passed in, possibly with thousands commas; if it is null, the balance limit
     * is not checked.
     */
    private String moeny;
    /**
     * Stays empty until an account is chosen, and empty means that no account has been chosen.
     */
    private String stringId ="";

    @Override
    public int inflateContentView() {
        return R.layout.activity_apply_for;
    }

    @Override
    public void findViews() {
        editTextMoney = (EditText) findViewById(R.id.account_bank_money);
        textViewBankNumber = (TextView) findViewById(R.id.account_bank_number);
        buttonFinish = (Button) findViewById(R.id.apply_for_finish);
        layoutChangeAccount = (RelativeLayout) findViewById(R.id.apply_for_change_account);
        tv_moeny = (TextView) findViewById(R.id.tv_moeny);
    }

    @Override
    public void init() {
        setTitleText("申请提现");
        moeny = getIntent().getStringExtra("moeny");
        tv_moeny.setText("当前金额 "+moeny+"元");

    }

    @Override
    public void addListeners() {
        buttonFinish.setOnClickListener(this);
        layoutChangeAccount.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_for_change_account:// 更换账户
                startActivityForResult(new Intent(this,
                        ChooseAccountActivity.class), 1);
                break;
            case R.id.apply_for_finish:// 完成
                // Dots are stripped before the empty test, so both "" and "." are rejected. An
                // amount such as "0.00" passes this test but is rejected by the <= 0 check that
                // follows.
                if (editTextMoney.getText().toString().trim().replace(".", "").equals("")) {
                    showToast("输入的提取金额要大于0");
                } else if(Double.parseDouble(editTextMoney.getText().toString().trim())<=0){
                    showToast("输入的提取金额要大于0");
                }
                else if(moeny != null && Double.parseDouble(editTextMoney.getText().toString().trim())>Double.parseDouble(moeny.replace(",",""))){
                    showToast("提现金额不能大于账户余额");
                }
                else {
                    // The account is checked only after the amount has passed every check.
                    if(stringId.equals("")){
                        showToast("请选择账号");
                    }else {
                        sendMessage();
                    }
                }
                break;
        }

    }
    /**
     * Posts the withdrawal with the stored token, or an empty string if none is stored. On success
     * it closes the screen and shows a notice that the request was submitted and is awaiting
     * review; otherwise it shows the server's "msg" or "-".
     */
    private <T> void sendMessage() {

        mDialogHelper.startProgressDialog();
        SharedPreferences sharedPreferences = getSharedPreferences("user_info",MODE_PRIVATE);
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//accountBalance/postalCash");
                params.addBodyParameter("token",sharedPreferences.getString("UserToken",""));
                // The amount is sent as the trimmed text the user typed, not as the parsed number.
                params.addBodyParameter("price",editTextMoney.getText().toString().trim());
                params.addBodyParameter("cashacountId",stringId);
                x.http().post(params, new CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {

                        Log.e("------------",result);
                        mDialogHelper.stopProgressDialog();
                        if (JsonUtil.isSuccess(result)) {
                            finish();
                            showToast("申请已提交，等待审核");

                        } else {
                            String msg = JsonUtil.GetStringByLevel(result, "msg");
                            showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        mDialogHelper.stopProgressDialog();
                        showToast("当前无网络连接，请检查网络");
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                        mDialogHelper.stopProgressDialog();
                    }

                    @Override
                    public void onFinished() {
                        mDialogHelper.stopProgressDialog();

                    }
                });

    }


    /**
     * Only the account picker is started for a result here, so any returned Intent is taken as its
     * choice. A null Intent leaves the earlier selection unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            stringId = data.getExtras().getString("resultId");
            textViewBankNumber.setText(data.getExtras().getString("resultName"));
        }
    }

}
