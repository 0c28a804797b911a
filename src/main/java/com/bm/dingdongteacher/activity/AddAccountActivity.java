/*
 * Form for adding a bank account, with three inputs: bank, card number and holder name. The bank
 * comes back from ChooseBankActivity through onActivityResult. The card number and name are typed
 * into dialogs and kept only after they pass length checks. Each accepted value is stored in a
 * string field and echoed in its TextView. Tapping the header's "保存" action checks that all three
 * fields are non-empty, then calls addMessage(), which posts the account and closes the screen on
 * success.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.dialog.ChangeCardNumberDialog;
import com.bm.dingdongteacher.dialog.ChangeNameDialog;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddAccountActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout layoutChangeBank;
    private RelativeLayout getLayoutChangeBankNumber;
    private RelativeLayout layoutChangeName;
    private TextView mTvRightOperate;
    private TextView textViewAddBankNumber;
    private TextView textViewAddName;
    private TextView textViewAddBankName;

    /**
     * Chosen bank id, set only by onActivityResult; an empty string means no bank has been picked
     * yet.
     */
    private String stringId = "";
    /**
     * Accepted card number; it stays empty until the dialog input passes the 16–24 character
     * check.
     */
    private String stringCardNumber = "";
    /**
     * Accepted holder name; it stays empty until the dialog input has at least 2 characters.
     */
    private String stringCardName = "";

    @Override
    public int inflateContentView() {
        return R.layout.activity_add_account;
    }

    @Override
    public void findViews() {
        textViewAddBankNumber = (TextView) findViewById(R.id.add_account_bank_number);
        textViewAddName = (TextView) findViewById(R.id.add_account_name);
        textViewAddBankName = (TextView)findViewById(R.id.add_account_bank_name);
        layoutChangeBank = (RelativeLayout) findViewById(R.id.add_account_change_bank);
        getLayoutChangeBankNumber = (RelativeLayout) findViewById(R.id.add_account_change_bank_number);
        layoutChangeName = (RelativeLayout) findViewById(R.id.add_account_change_bank_name);

        mTvRightOperate = (TextView) findViewById(R.id.tv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("添加账户");
        setRightOperateText("保存");
    }

    @Override
    public void addListeners() {
        layoutChangeBank.setOnClickListener(this);
        getLayoutChangeBankNumber.setOnClickListener(this);
        layoutChangeName.setOnClickListener(this);
        mTvRightOperate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_account_change_bank:
                // Request code 1. onActivityResult does not check this code or the result code.
                startActivityForResult(new Intent(this, ChooseBankActivity.class),1);
                break;
            case R.id.add_account_change_bank_number:
                // A new dialog is created on every tap, so earlier input is not carried over.
                final ChangeCardNumberDialog dialogNumber = new ChangeCardNumberDialog(this, R.style.custom_dialog_style);
                if (!dialogNumber.isShowing()) {
                    dialogNumber.show();
                }

                // This listener runs on the dialog's confirm action; the dialog closes only when
                // the input is accepted.
                dialogNumber.confirm(new View.OnClickListener() {
                    public void onClick(View v) {
                        String nickname = dialogNumber.getmEditText().getText().toString().trim();
                        // Both conditions hold only for an empty trimmed string.
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入银行卡卡号");
                        } else if (nickname.length()<16) {
                            showToast("请输入正确的银行卡号");
                        }else if (nickname.length()>24){
                            showToast("请输入正确的银行卡号");
                        }
                        else {
                            // The value is trimmed but not otherwise checked, so non-digit
                            // characters of the right length are accepted.
                            stringCardNumber = nickname;
                            textViewAddBankNumber.setText(stringCardNumber);
                            dialogNumber.dismiss();
                        }
                    }
                });
                break;
            case R.id.add_account_change_bank_name:
                final ChangeNameDialog dialog = new ChangeNameDialog(this, R.style.custom_dialog_style);
                if (!dialog.isShowing()) {
                    dialog.show();
                }
                ((TextView) dialog.findViewById(R.id.change_name_dialog_dialog_title_tv)).setText("姓名");
                dialog.confirm(new View.OnClickListener() {
                    public void onClick(View v) {
                        String nickname = dialog.getmEditText().getText().toString().trim();
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入姓名");
                        } else if (nickname.length() <= 1) {
                            showToast("姓名长度过短");
                        }else {
                            stringCardName = nickname;
                            textViewAddName.setText(stringCardName);
                            dialog.dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_right_operate:
                // Checks run in order bank, name, card number, and only the first missing value is
                // reported.
                if(stringId.equals("")){
                    showToast("请选择银行类型");
                }else if(stringCardName.equals("")){
                    showToast("请输入姓名");
                }else if(stringCardNumber.equals("")){
                    showToast("请输入银行卡号码");
                }else {
                    addMessage();
                }
                break;
        }
    }

    /**
     * Posts the token with type "0" plus the bank id, card number and name. A success reply
     * finishes the screen; a failure reply shows the server message, or "-" when that message is
     * empty.
     */
    private <T> void addMessage() {
        mDialogHelper.startProgressDialog();
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        sp.getString("UserToken","");
        RequestParams params = new RequestParams("https://service.example/dingdong-app//accountBalance/addOrUpdateAccount");
        params.addBodyParameter("token", sp.getString("UserToken",""));
        params.addBodyParameter("type", "0");
        params.addBodyParameter("bankId", stringId);
        params.addBodyParameter("bankNo", stringCardNumber);
        params.addBodyParameter("name", stringCardName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    finish();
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects extras "resultType" (the bank id) and "resultName" (the label shown to the
        // user). Returning with no data, for example after pressing back, leaves the previous
        // choice unchanged.
        if(data != null){
            stringId = data.getExtras().getString("resultType");
            textViewAddBankName.setText(data.getExtras().getString("resultName"));
        }
    }
}
