/*
 * Loads a help document's HTML from the server and renders it in a WebView. The request sends type
 * 2 and platform 0. On success the HTML at data.object is displayed; otherwise the server's msg,
 * or "-", is shown as a toast. The pull-to-refresh list does not reload anything; its gestures
 * only stop the refresh indicator.
 */
package com.bm.dingdongteacher.activity;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ListView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HelpCenterActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * This list only gives the pull gestures; no adapter is set on it here.
     */
    private PullToRefreshListView listView;
    private WebView webView;
    private Handler handler = new Handler();
    /**
     * Ends the refresh indicator; both pull callbacks post it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            listView.onRefreshComplete();
        }
    };
    @Override
    public int inflateContentView() {
        return R.layout.activity_help_center;
    }

    @Override
    public void findViews() {
        listView = (PullToRefreshListView) findViewById(R.id.help_center_list);
        webView = (WebView) findViewById(R.id.activity_detail_webview);
    }

    @Override
    public void init() {
        setTitleText("帮助中心");
        getMessage();
    }

    @Override
    public void addListeners() {
        listView.setOnRefreshListener(this);
    }

    /**
     * Single request made once from init. The pull callbacks do not call it again.
     */
    private <T> void getMessage() {
        mDialogHelper.startProgressDialog();
        String url = "https://api.example/dingdong-app//setting/findBrochureByType";
        RequestParams parameter = new RequestParams(url);
        parameter.addBodyParameter("type", "2");
        parameter.addBodyParameter("platform", "0");
        x.http().post(parameter, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    Log.e("------------",result);
                    // The HTML string under data.object is rendered with a null base URL, so only
                    // absolute resource URLs in it resolve.
                    webView.loadDataWithBaseURL(null, JsonUtil.GetStringByLevel(result, "data","object"), "text/html", "UTF-8", null);
                } else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    // An empty or missing msg is shown as "-" rather than as a blank toast.
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // The dialog is also stopped on cancel and on finish, so it closes whichever way
                // the request ends.
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // No reload happens; the indicator is simply ended.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        handler.post(runnable);
    }
}
