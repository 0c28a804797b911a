/*
 * Shows one notification fetched from the server: its title, its HTML body in a WebView, a cycling
 * image banner and a collect (favourite) toggle. init reads the token and the informId from the
 * intent, and every onResume calls getPost, whose response fills notifiData, informutId and the
 * two banner lists. The collect button and banner clicks depend on that state. onClick picks
 * collectPost or delCollectPost from notifiData.isCollection, and both re-run getPost on success
 * so the icon and flag follow the server. Banner clicks report the advert id through onPay and may
 * open AdvertActivity.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.NotificationDetailBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.views.ImageCycleView1;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationDetailActivity extends BaseActivity implements View.OnClickListener {

    private View topView;
    private ImageView iv_right_operate;
    private LinearLayout llCollect;
    private ImageView ivCollect;
    private ImageView ivBack;
    private TextView tvTitle0, tvContent;
    private ImageCycleView1 notifi_arl;
    private WebView wbContent;
    private String token;
    private String informId;
    /**
     * Last detail loaded by getPost; it stays null until the first successful response, which is
     * why onClick checks it before toggling the collection.
     */
    private NotificationDetailBean.DataBean.ObjectBean notifiData;
    private int collect;
    private String id;
    /**
     * Identifier sent to both collection requests; it is copied from notifiData in getPost, so it
     * only holds a real value after a successful load.
     */
    private int informutId;
    private PullToRefreshListView lvNotifi;
    private String myRelease;
    /**
     * Banner image URLs, rebuilt in the same order as mAdvertList so a click position on the
     * banner maps to the advert at that index.
     */
    private ArrayList<String> mImageUrl  = new ArrayList<String>();
    private List<NotificationDetailBean.DataBean.ObjectBean.Imgs> mAdvertList = new ArrayList<>();
    /**
     * Banner callbacks: images load through the shared ImageLoader options, and a click reports
     * the advert and may open it.
     */
    private ImageCycleView1.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView1.ImageCycleViewListener() {


        @Override
        public void onImageClick(final int position, View imageView) {
            // Every click is reported with the advert's id, whatever its type or link.
            onPay(mAdvertList.get(position).id+"");
            int type = mAdvertList.get(position).type;
            String link = mAdvertList.get(position).link;
            // Only type 0 adverts whose link contains "http" open in AdvertActivity. For example,
            // type 0 with an http link opens, while type 1 or a null link is only reported.
            if (type == 0   && link!=null &&link.contains("http") ) {
                Intent intent = new Intent();
                intent.setClass(NotificationDetailActivity.this, AdvertActivity.class);
                intent.putExtra("url", link);
                startActivity(intent);

            }

        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            ImageLoader.getInstance().displayImage(imageURL, imageView,
                    App.instance.getOptions());// 使用ImageLoader加载图片
        }
    };



    @Override
    public int inflateContentView() {
        return R.layout.activity_notification_detail;
    }

    @Override
    public void findViews() {
        topView = findViewById(R.id.topView);
        llCollect = (LinearLayout) findViewById(R.id.ll_collect);
        ivCollect = (ImageView) findViewById(R.id.iv_collect);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvTitle0 = (TextView) findViewById(R.id.tv_title0);
        tvContent = (TextView) findViewById(R.id.tv_content);
        notifi_arl = (ImageCycleView1) findViewById(R.id.notifi_arl);
        wbContent = (WebView) findViewById(R.id.wb_content);
    }

    @Override
    public void init() {
        // Top spacer: hidden on API 18 and below, otherwise set to the status bar height so the
        // content below starts under it. topView must already have been found by findViews.
        if (Tools.getAndroidSDKVersion() <= 18) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            //获取当前控件的布局对象
            int height = Tools.getStatusbarHeigth(this);//设置当前控件布局的高度
            layoutParams.height = height;
            topView.setLayoutParams(layoutParams);//将设置好的布局参数应用到控件中
            topView.setVisibility(View.VISIBLE);
        }
        // The token defaults to an empty string when none is stored, and it is sent as is with the
        // detail and collect requests.
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserToken", "");
        informId = getIntent().getStringExtra("informId");
        id = getIntent().getStringExtra("id");
        myRelease = getIntent().getStringExtra("myRelease");
        // Any myRelease extra, even an empty string, hides the collect button; only its presence
        // is checked.
        if (myRelease != null) {
            llCollect.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on every resume keeps the title, body, banner and collection state current
        // after returning from another screen.
        super.onResume();
        getPost();
    }

    /**
     * 获取通知详情
     */
    private void getPost() {
        // Posts informId, token and type 1. Each callback stops the progress dialog, so it closes
        // on every outcome.
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//inform/myInformDetailById");
        params.addParameter(
                "informId", informId);
        params.addParameter(
                "token", token);
        params.addParameter(
                "type", 1);
        x.http().post(
                params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mDialogHelper.stopProgressDialog();
                        Log.e("===通知详情===", result);
                        final Gson gson = new Gson();
                        NotificationDetailBean info = gson.fromJson(result, NotificationDetailBean.class);
                        if (info != null) {
                            // Status 0 is treated as success; any other status, or a null parse
                            // result, leaves the screen as it was.
                            if (info.status == 0) {
                                notifiData = info.data.object;
                                informutId = notifiData.informutId;
                                tvTitle0.setText(notifiData.title);
                                // The server's body HTML is wrapped in a div with inline CSS that
                                // caps images at 100% width and forces 18px text, so the markup
                                // fits the WebView width.
                                wbContent.loadDataWithBaseURL(null, "<html><head><style type='text/css'>body{"  +
                                        "overflow-x:hidden;" +
                                        "margin:0;padding:0;background:#fff;color:#000;" +
                                        "font-size:18px;" +
                                        "font-family:Arial,'microsoft yahei',Verdana" +
                                        "}" +
                                        "img{margin:0;padding:0;border:0;vertical-align:top}" +
                                        ".wrapper{box-sizing:border-box;padding:10px;width:100%}" +
                                        "p{color:#666;line-height:1.6em}" +
                                        ".wrapper img{width:auto!important;height:auto!important;max-width:100%}"+
                                        "p,span,p span{font-size:18px!important}</style></head><body><div class='wrapper'>" + notifiData.content + "</div></body></html>", "text/html", "UTF-8", null);

                                // isCollection 0 shows love1; any other value shows love2. This
                                // matches the branch onClick takes, where 0 means the next tap
                                // adds the collection.
                                if (notifiData.isCollection == 0) {
                                    ivCollect.setBackgroundResource(R.mipmap.love1);
                                } else {
                                    ivCollect.setBackgroundResource(R.mipmap.love2);
                                }
                                // Both lists are cleared first because getPost runs on every
                                // resume and after each collect toggle; without this the banner
                                // would repeat images. Example: three imgs give mImageUrl [img0,
                                // img1, img2], and clicking position 1 reports
                                // mAdvertList.get(1).id.
                                mAdvertList.clear();
                                mImageUrl.clear();
                                mAdvertList.addAll(notifiData.imgs);
                                for (int i = 0 ; i<mAdvertList.size();i++){
                                    mImageUrl.add(mAdvertList.get(i).img);
                                }
                                notifi_arl.setImageResources(mImageUrl, mAdCycleViewListener);
                            }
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
                        // onFinished also stops the dialog, so it closes whether or not the
                        // success handler ran.
                        mDialogHelper.stopProgressDialog();
                    }
                });
    }

    @Override
    public void addListeners() {
        ivBack.setOnClickListener(this);
        llCollect.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_collect:
                // 详情尚未加载完成时不处理
                if (notifiData == null) {
                    break;
                }
                // Toggles according to the last loaded state: 0 adds the collection, and any other
                // value removes it.
                if (notifiData.isCollection == 0) {
                    collectPost();
                } else {
                    delCollectPost();
                }
                break;
        }
    }

    /**
     * 删除收藏
     */
    private void delCollectPost() {
        // Removal sends only informutId. When status is "0" it shows a toast and calls getPost,
        // which redraws the heart from the server's isCollection.
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//collection/quitCollectionById");
        params.addParameter(
                "informutId", informutId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===删除收藏===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // optString returns an empty string for a missing field, so a reply without
                    // status falls into the else branch and shows msg.
                    if (status.equals("0")) {
                        showToast("取消收藏成功");
                        getPost();
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed is only printed, and no toast appears.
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

    /**
     * 收藏
     */
    private void collectPost() {
        // Adds a collection: type 2 and objectType 1 tag the request as described in the inline
        // notes, and id carries informutId, not informId.
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//collection/add");
        params.addParameter(
                "type", 2);//添加收藏2
        params.addParameter(
                "token", token);
        params.addParameter(
                "objectType", 1);//通知1
        params.addParameter(
                "id", informutId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===添加收藏===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // On success getPost reloads the detail so isCollection flips, and the next
                    // tap removes the collection instead.
                    if (status.equals("0")) {
                        showToast("收藏成功");
                        getPost();
                    } else {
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

    /**
     * 统计
     */
    private  <T> void onPay(String id) {
        // Click report for a banner advert: the id goes in the request body, and the response is
        // only logged and parsed. No outcome changes the screen.
        RequestParams params = new RequestParams("https://service.example/dingdong-app//advertisement/click");
        params.addBodyParameter("id", id);

        x.http().post(params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Log.e("===广告===", result);
                        try {
                            JSONObject jsonObject = new JSONObject(new String(result));
                            String status = jsonObject.optString("status");
                            if (status.equals("0")) {

                            } else {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
    }


}
