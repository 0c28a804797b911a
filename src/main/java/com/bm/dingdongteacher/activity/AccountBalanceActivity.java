/*
 * Shows the user's account balance and links to two follow-up screens. getMessage() posts the
 * stored user token, shows the returned money with a "￥" prefix and keeps the raw value in moeny.
 * The top-up button forwards moeny to ApplyForActivity. The header's right-hand action opens
 * ApplyForAccountActivity. The balance is fetched in init() and fetched again in onRestart().
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AccountBalanceActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvRightOperate;
    private TextView textViewAccount;
    private Button buttonTopUp;
    /**
     * Raw balance string from the last successful fetch; it stays null until a fetch succeeds.
     */
    private String moeny;

    @Override
    public int inflateContentView() {
        return R.layout.activity_account_balance;
    }

    @Override
    public void findViews() {
        textViewAccount = (TextView) findViewById(R.id.account_balance_text);
        mTvRightOperate = (TextView) findViewById(R.id.tv_right_operate);
        buttonTopUp = (Button) findViewById(R.id.account_top_up_bt);
    }

    @Override
    public void init() {
        setTitleText("账户余额");
        setRightOperateText("提现账户");
        getMessage();
    }

    /**
     * Reads the token from the "user_info" preferences, using "" when it is absent, and posts it
     * to the balance endpoint. Only a success reply updates moeny and the label.
     */
    private <T> void getMessage() {
        mDialogHelper.startProgressDialog();

        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        RequestParams params = new RequestParams("https://service.example/dingdong-app//accountBalance/getBalance");
        params.addBodyParameter("token", sp.getString("UserToken",""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    moeny = JsonUtil.GetStringByLevel(result,"data","object","money");
                    textViewAccount.setText("￥"+JsonUtil.GetStringByLevel(result,"data","object","money"));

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

    @Override
    public void addListeners() {
        mTvRightOperate.setOnClickListener(this);
        buttonTopUp.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_operate:
                startActivity(new Intent(AccountBalanceActivity.this, ApplyForAccountActivity.class));
                break;
            case R.id.account_top_up_bt:
                // The extra key is spelled "moeny"; the receiving screen must read that exact key.
                // If the balance has not loaded yet, the extra is null.
                startActivity(new Intent(AccountBalanceActivity.this, ApplyForActivity.class).putExtra("moeny",moeny));
                break;
        }
    }
    /**
     * Fetches again when the user returns from another screen, so a balance changed there is
     * shown.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        getMessage();
    }
}
