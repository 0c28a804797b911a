/*
 * Shows one published notice. init reads informId from the launching intent, and getPost fetches
 * the notice's details. It fills in the title, renders the HTML content in a WebView with fixed
 * styling around it, and loads the notice image with Picasso. A progress dialog runs from the
 * start of the request until a callback stops it, and the back icon finishes the activity.
 */
package com.bm.dingdongteacher.activity;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.NotificationDetailBean;
import com.bm.dingdongteacher.picasso.PicassoFactory;
import com.bm.dingdongteacher.utils.Tools;
import com.google.gson.Gson;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的发布的详情
 */
public class MyReleaseDetailActivity extends BaseActivity implements View.OnClickListener {
    private View topView;
    private ImageView ivBack;
    private TextView tvTitle0;
    private TextView tvContent;
    private ImageView ivImg;
    private String token;
    private String informId;
    private WebView wbContent;


    @Override
    public int inflateContentView() {
        return R.layout.activity_my_release_detail;
    }

    @Override
    public void findViews() {
        topView = findViewById(R.id.topView);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle0 = (TextView) findViewById(R.id.tv_title0);
        tvContent = (TextView) findViewById(R.id.tv_content);
        ivImg = (ImageView) findViewById(R.id.iv_img);
        wbContent = (WebView) findViewById(R.id.wb_content);
    }

    @Override
    public void init() {
        // On API 18 and below, the status-bar spacer is hidden; on newer versions it is sized to
        // the status bar height that Tools reports.
        if (Tools.getAndroidSDKVersion() <= 18) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = Tools.getStatusbarHeigth(this);
            topView.setLayoutParams(layoutParams);
            topView.setVisibility(View.VISIBLE);
        }
        SharedPreferences preference = getSharedPreferences("user_info", 0);
        token = preference.getString("UserToken", "");
        // informId arrives as a string extra; MyReleaseActivity sends it only for notices whose
        // isSend is 1.
        informId = getIntent().getStringExtra("informId");
        getPost();
    }

    @Override
    public void addListeners() {
        ivBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    private void getPost() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.dingdong.example/dingdong-app//inform/getDetailInform");
        params.addParameter("informId", informId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===我的发布详情===", result);
                Gson gson = new Gson();
                NotificationDetailBean info = gson.fromJson(result, NotificationDetailBean.class);
                // Views are filled only when parsing yields a bean with status 0; otherwise the
                // layout keeps its defaults and the dialog is simply dismissed.
                if (info != null && info.status == 0) {
                    NotificationDetailBean.DataBean.ObjectBean notifiData = info.data.object;
                    tvTitle0.setText(notifiData.title);
                    // The notice content is server-supplied HTML placed inside a wrapper div. The
                    // CSS caps images at the view width, hides horizontal overflow and forces an
                    // 18px font on paragraphs and spans. Null base and history URLs are passed,
                    // and the data is declared as text/html in UTF-8.
                    wbContent.loadDataWithBaseURL(null, "<html><head><style type='text/css'>" +
                            "body{overflow-x:hidden;margin:0;padding:0;background:" +
                            "#fff;color:#000;font-size:18px;" +
                            "font-family:Arial,'microsoft yahei',Verdana}" +
                            "img{margin:0;padding:0;border:0;vertical-align:top}" +
                            ".wrapper{box-sizing:border-box;padding:10px;width:" +
                            "100%}p{color:#666;line-height:1.6em}" +
                            ".wrapper img{width:auto!important;" +
                            "height:auto!important;max-width:100%}" +
                            "p,span,p span{font-size:18px!important}" +
                            "</style></head><body>" +
                            "<div class='wrapper'>" + notifiData.content + "</div>" +
                            "</body></html>", "text/html", "UTF-8", null);

                    // The adverImg URL is loaded through the app's Picasso instance, which shows
                    // default_icon1 while the image loads.
                    PicassoFactory.createPicasso(MyReleaseDetailActivity.this).load(notifiData.adverImg).placeholder(R.mipmap.default_icon1).into(ivImg);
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
                // onFinished follows every outcome, so the dialog is stopped here even if a
                // callback above did not run.
                mDialogHelper.stopProgressDialog();
            }
        });
    }
}
