/*
 * Shows the explanation text for one payment. init reads the "id" extra and posts it as payId; the
 * response handler writes data.object.content into tvContent when status is "0", and otherwise
 * shows the server's msg as a toast. findViews must have set tvContent before the response
 * arrives.
 */
package com.bm.dingdongteacher.activity;

import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 缴费说明
 */
public class PaymentDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView tvContent;
    private String id;

    @Override
    public int inflateContentView() {
        return R.layout.activity_payment_detail;
    }

    @Override
    public void findViews() {
        tvContent = (TextView) findViewById(R.id.tv_content);
    }

    @Override
    public void init() {
        setTitleText("缴费说明");
        // This is the same id that PaymentProgressActivity passes under the "id" key when its
        // right-hand title text is tapped.
        id = getIntent().getStringExtra("id");
        getPost();
    }
    private void getPost() {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//payMoney/paymentExplain");
        params.addParameter("payId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The progress dialog is stopped in every callback, so it closes whichever one
                // runs.
                mDialogHelper.stopProgressDialog();
                Log.e("===缴费说明===",result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // Status is compared as a string. optString returns "" for a missing key, so a
                    // response without status goes to the toast branch.
                    if (status.equals("0")){
                        JSONObject object = jsonObject.optJSONObject("data").optJSONObject("object");
                        String content = object.optString("content");
                        tvContent.setText(content);
                    }else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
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

    }

    @Override
    public void onClick(View view) {

    }
}
