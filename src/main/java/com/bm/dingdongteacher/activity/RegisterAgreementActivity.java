/*
 * Shows the user agreement: on start it posts type "0" and platform "0" to the brochure endpoint
 * and renders the returned HTML in a WebView, or shows the server message on failure.
 */
package com.bm.dingdongteacher.activity;

import android.text.TextUtils;
import android.webkit.WebView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 注册协议
 */

public class RegisterAgreementActivity extends BaseActivity{

    private WebView webView;


    @Override
    public int inflateContentView() {
        return R.layout.activity_register_agreement;
    }

    @Override
    public void findViews() {
        webView = (WebView) findViewById(R.id.activity_detail_webview);
    }

    @Override
    public void init() {
        setTitleText("用户协议");
        getMessage();
    }

    @Override
    public void addListeners() {
    }
    /**
     * On success the HTML string at data.object is loaded as UTF-8 text/html with a null base URL;
     * the progress dialog is stopped in every callback, including onFinished, which xUtils runs
     * after each outcome.
     */
    private <T> void getMessage() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//setting/findBrochureByType");
        params.addBodyParameter("type", "0");
        params.addBodyParameter("platform", "0");

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {

                    webView.loadDataWithBaseURL(null, JsonUtil.GetStringByLevel(result,"data", "object"), "text/html", "UTF-8", null);
                } else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    // An empty or missing msg is shown as "-" so the toast is never blank.
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                // Any request error shows the no-network toast, whatever its cause.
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
}
