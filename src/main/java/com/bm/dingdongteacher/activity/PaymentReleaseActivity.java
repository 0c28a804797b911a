/*
 * Collects a payment notice's recipient, title, description, amount and due time on one screen and
 * posts it to the server, either as a new notice or, when opened with a payId extra, as an edit of
 * an existing one. init reads the saved token and, for an edit, fetches the existing notice to
 * prefill both the visible rows and the fields that submit sends. Tapping a row opens a child
 * screen for the recipient or the description, an input dialog for the title or the amount, or a
 * popup date wheel. Child-screen results arrive through onActivityResult. The submit action checks
 * the visible texts and then posts the stored fields, so recipientType, recipient, contentText and
 * endDate must already have been set by those steps.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.PaymentEditBean;
import com.bm.dingdongteacher.views.ChangeMessageDialog;
import com.bm.dingdongteacher.views.wheelpicker.core.AbstractWheelPicker;
import com.bm.dingdongteacher.views.wheelpicker.widget.curved.WheelAllPicker;
import com.google.gson.Gson;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发布缴费
 */
public class PaymentReleaseActivity extends BaseActivity implements View.OnClickListener {

    private String token;
    private LinearLayout llPeople;
    private LinearLayout llTitle;
    private LinearLayout llExplain;
    private LinearLayout llPrice;
    private LinearLayout llTime;
    private TextView tvPeople;
    private TextView tvTitle;
    private TextView tvExplain;
    private TextView tvPrice;
    private TextView tvTime;
    private TextView tv_right_operate;
    private CheckBox cbOther;

    /**
     * Set by the recipient screen or the edit fetch. submit sends it as type and adds the
     * recipient id only when it is not "0".
     */
    private String recipientType;//收件人类型
    private String recipient;//收件人id
    /**
     * Full description text, and the value submit sends as content rather than tvExplain's text.
     * init starts it as "" so the description screen always gets an extra; the description result
     * or the edit fetch replaces it.
     */
    private String contentText;
    private String imageFile;
    /**
     * Last text reported by the date wheel. It is read only when the popup's OK button is tapped.
     */
    private String chooseDate;
    /**
     * Null for a new notice. When set, it triggers the edit fetch in init and is sent again with
     * submit so the server updates that notice.
     */
    private String payId;
    /**
     * Due time in the form sent to the server. The edit fetch copies it unchanged; the date popup
     * sets it to the wheel text plus ":00".
     */
    private String endDate;
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult.
     */
    public static final int PAYMENT_PEOPLE = 0x01;
    public static final int PAYMENT_CONTENT = 0x02;

    @Override
    public int inflateContentView() {
        return R.layout.activity_payment_release;
    }

    @Override
    public void findViews() {
        llPeople = (LinearLayout) findViewById(R.id.ll_people);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        llExplain = (LinearLayout) findViewById(R.id.ll_explain);
        llPrice = (LinearLayout) findViewById(R.id.ll_price);
        llTime = (LinearLayout) findViewById(R.id.ll_time);
        tvPeople = (TextView) findViewById(R.id.tv_people);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvExplain = (TextView) findViewById(R.id.tv_explain);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        cbOther = (CheckBox) findViewById(R.id.cb_other);
    }

    @Override
    public void init() {
        setTitleText("发布缴费");
        setRightOperateText("提交");
        // Empty string if no token was saved; submit sends it as is.
        token = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
        //编辑时才有payId
        Intent intent = getIntent();
        payId = intent.getStringExtra("payId");
        contentText = "";
        // Only the edit path loads data; a new notice starts with empty rows.
        if (payId != null) {
            editPaymentPost(payId);
        }
    }

    @Override
    public void addListeners() {
        llPeople.setOnClickListener(this);
        llTitle.setOnClickListener(this);
        tv_right_operate.setOnClickListener(this);
        llExplain.setOnClickListener(this);
        llPrice.setOnClickListener(this);
        llTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_people:
                // The recipient screen is expected to return the recipientType, recipient and
                // peopleName extras.
                startActivityForResult(new Intent().setClass(PaymentReleaseActivity.this, HomeWorkRecipientActivity.class), PAYMENT_PEOPLE);
                break;
            case R.id.ll_title://标题
                showDialog();
                break;
            case R.id.ll_explain:
                // Passes the current description so the child screen can prefill its editor.
                startActivityForResult(new Intent().setClass(PaymentReleaseActivity.this, PaymentReleaseContentActivity.class).putExtra("contentText", contentText), PAYMENT_CONTENT);
                break;
            case R.id.ll_price://价格
                showDialog1();
                break;
            case R.id.ll_time:
                getDataPick(v);
                break;
            case R.id.tv_right_operate:
                setNullAndSubmit();
                break;
        }
    }

    /**
     * 判空并提交
     */
    private void setNullAndSubmit() {
        String className = tvPeople.getText().toString().trim();
        String title = tvTitle.getText().toString().trim();
        String content = tvExplain.getText().toString().trim();
        String price = tvPrice.getText().toString().trim();
        String time = tvTime.getText().toString().trim();
        Boolean isOther = cbOther.isChecked();
        // Checks run in screen order and stop at the first empty row with one toast. The recipient
        // row is not checked here.
        if (title.equals("")) {
            showToast("请输入标题");
            return;
        }
        if (content.equals("")) {
            showToast("请输入续费说明");
            return;
        }
        if (price.equals("")) {
            showToast("请输入价格");
            return;
        }
        if (time.equals("")) {
            showToast("请输入时间");
            return;
        }
        // Only title and price are passed in. Recipient, content and end date come from fields, so
        // the time check only proves that tvTime shows something.
        submit(title, price);
    }

    /**
     * 获取待编辑的缴费信息
     */
    private void editPaymentPost(String payId) {
        // Posts the payId, and on status 0 copies the returned object into both the fields that
        // submit sends and the visible rows.
        RequestParams requestParams = new RequestParams("https://service.payment.example/dingdong-app//payMoney/revokerSendPay");
        requestParams.addParameter("payId", payId);

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Every callback stops the progress dialog, so it closes however the request ends.
                mDialogHelper.stopProgressDialog();
                Log.e("===编辑缴费===", result);
                Gson gson = new Gson();
                PaymentEditBean editData = gson.fromJson(result, PaymentEditBean.class);
                // Gson returns null for an empty body, and nothing is filled then.
                if (editData == null) {
                    return;
                }
                if (editData.status == 0) {
                    PaymentEditBean.DataBean.ObjectBean object = editData.data.object;

                    recipient = object.objectId;
                    recipientType = object.objectType + "";
                    // The + "" concatenation turns the value into a string; a null reference would
                    // become the text "null".
                    contentText = object.content + "";
                    // endDate keeps the server's own format, so an unchanged edit resends the same
                    // value. tvTime shows it raw, not in the 年月日 form the popup produces.
                    endDate = object.endDate;

                    tvPeople.setText(object.className);
                    tvTitle.setText(object.title);
                    tvExplain.setText(contentText);
                    tvPrice.setText(object.money + "");
                    tvTime.setText(object.endDate + "");
                    // isFee 0 maps to a checked box, matching submit, which sends 0 when checked
                    // and 1 otherwise.
                    if (object.isFee == 0) {
                        cbOther.setChecked(true);
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * 发布缴费
     */
    private void submit(String title, String price) {
        // Title and content go as body parameters; the other values are added with addParameter.
        RequestParams params = new RequestParams("https://service.payment.example/dingdong-app//payMoney/releasePayment");
        params.addParameter("token", token);
        // Any type other than "0", including a null one, adds the recipient id.
        if (!"0".equals(recipientType)) {
            //当发给个人时发送收件人ID
            params.addParameter("recipient", recipient);
        }
        params.addParameter("type", recipientType);
        params.addBodyParameter("title", title);
        params.addBodyParameter("content", contentText);
        params.addParameter("money", price);
        params.addParameter("endDate", endDate);
        if (cbOther.isChecked()) {
            params.addParameter("isFee", "0");
        } else {
            params.addParameter("isFee", "1");
        }
        //点编辑进来并提交时才有值
        if (payId != null) {
            params.addParameter("payId", payId);
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===发布缴费===", result);
                try {
                    JSONObject obj = new JSONObject(result);
                    // optString gives "" when status is missing, which counts as failure. Only "0"
                    // closes the screen.
                    String status = obj.optString("status");
                    if (status.equals("0")) {
                        showToast("发布缴费成功");
                        finish();
                    } else {
                        showToast("发布缴费失败");
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onCancelled(CancelledException e) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    //时间
    private void getDataPick(View v) {
        // A new popup is built on each tap, so the isShowing check below always takes the show
        // branch.
        View pickerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wheel_date_picker, null);
        WheelAllPicker wheelDatePicker = (WheelAllPicker) pickerView.findViewById(R.id.wheelDatePicker);
        wheelDatePicker.setYearInvisable();
        wheelDatePicker.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int state) {
            }

            @Override
            public void onWheelSelected(int position, String data) {
                // Stores the wheel text. The OK handler expects the form yyyy-MM-dd HH:mm: it
                // appends ":00" for endDate, and for display turns the first two dashes into 年 and
                // 月 and the first space into 日.
                chooseDate = data;
            }
        });
        setParams(wheelDatePicker);

        // Focusable with a background and outside touch enabled, so a tap outside or the back key
        // dismisses it.
        PopupWindow mHeadPopupWindow = new PopupWindow(pickerView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mHeadPopupWindow.setFocusable(true);
        mHeadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopupWindow.setOutsideTouchable(true);
        if (!mHeadPopupWindow.isShowing()) {
            mHeadPopupWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Dims the activity window while the popup is up. The dismiss listener restores alpha
            // 1.0 however the popup closes, whether by cancel, OK or an outside tap.
            params.alpha = 0.5f;
            getWindow().setAttributes(params);
        } else {
            mHeadPopupWindow.dismiss();
        }
        mHeadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 1.0f;
                getWindow().setAttributes(params);
            }
        });

        TextView tvName = (TextView) pickerView.findViewById(R.id.tv_name);
        TextView tv_ok = (TextView) pickerView.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) pickerView.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHeadPopupWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("====chooseDate==", chooseDate.toString());
                String date = chooseDate.toString();
                //传到网上用
                endDate = date + ":00";
                String s = date.replaceFirst("-", "年");
                String s1 = s.replaceFirst("-", "月");
                String s2 = s1.replaceFirst(" ", "日");
                tvTime.setText(s2);
                mHeadPopupWindow.dismiss();
            }
        });
    }

    private void setParams(WheelAllPicker wheelDatePicker) {
        // Styles the wheel and starts it at today. Calendar months count from 0, hence the + 1.
        wheelDatePicker.setItemCount(5);
        wheelDatePicker.setPadding(20, 10, 20, 10);
        wheelDatePicker.setBackgroundColor(getResources().getColor(R.color.light_grey));
        wheelDatePicker.setTextColor(getResources().getColor(R.color.general_text_color));
        wheelDatePicker.setCurrentTextColor(getResources().getColor(R.color.black));
        wheelDatePicker.setLabelColor(getResources().getColor(R.color.black));
        wheelDatePicker.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.LabelSizeLarge));
        wheelDatePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.TextSizeLarge));
        wheelDatePicker.setItemSpace(getResources().getDimensionPixelSize(R.dimen.ItemSpaceLarge));
        Calendar c = Calendar.getInstance();
        wheelDatePicker.setCurrentDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    //标题
    private void showDialog() {
        // A new dialog is made on each tap. The title is capped at 20 characters by the length
        // filter.
        final ChangeMessageDialog dialog = new ChangeMessageDialog(PaymentReleaseActivity.this, R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
        tvTitle.setText("标题");
        tv_title2.setText("");
        EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
        et_dialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local variable shadows the contentText field, so the description is left
                // untouched. The qualified this.tvTitle reaches the field, because a local tvTitle
                // shadows it as well.
                String contentText = dialog.getmEditText().getText().toString().trim();
                if (!"".equals(contentText) && contentText.length() > 0) {
                    PaymentReleaseActivity.this.tvTitle.setText("" + contentText);
                    dialog.dismiss();
                } else {
                    showToast("请输入标题");
                }
            }
        });
    }

    //金额
    private void showDialog1() {
        final ChangeMessageDialog dialog = new ChangeMessageDialog(PaymentReleaseActivity.this, R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tv_title);
        tvTitle.setText("金额");
        TextView tv_title2 = (TextView) dialog.findViewById(R.id.tv_title2);
        tv_title2.setVisibility(View.GONE);
        EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
        et_dialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // DigitsKeyListener(false, true) accepts digits and a decimal point but no sign, so the
        // amount cannot be negative.
        et_dialog.setKeyListener(new DigitsKeyListener(false,true));
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contentText = dialog.getmEditText().getText().toString().trim();
                if (!"".equals(contentText) && contentText.length() > 0) {
                    // Only the exact text "0" is rejected; entries such as "0.0" or "00" pass.
                    if ("0".equals(contentText)) {
                        showToast("请输入大于0的金额");
                    } else {                        tvPrice.setText("" + contentText);
                        dialog.dismiss();
                    }
                } else {
                    showToast("请输入金额");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as backing out, leave the current values unchanged.
        if (requestCode == PAYMENT_PEOPLE) {
            if (resultCode == RESULT_OK) {
                recipientType = data.getStringExtra("recipientType");
                recipient = data.getStringExtra("recipient");
                String peopleName = data.getStringExtra("peopleName");
                tvPeople.setText("" + peopleName);
            }
        } else if (requestCode == PAYMENT_CONTENT) {
            if (resultCode == RESULT_OK) {
                contentText = data.getStringExtra("contentText");
                tvExplain.setText("" + contentText);
            }
        }
    }


}
