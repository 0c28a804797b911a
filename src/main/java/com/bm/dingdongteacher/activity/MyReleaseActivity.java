/*
 * Lists the teacher's published notices in a pull-to-refresh list, loaded from the server ten per
 * page. onResume and every pull-down restart at page 1. getPost appends each returned page to
 * notifiList and rebuilds the adapter over the whole list. Pull-up asks for the next page unless
 * the previous response held fewer than ten items. A long press opens a popup whose buttons resend
 * or revoke the notice, depending on its isSend flag, or delete it; revoke and delete reload from
 * page 1 on success, while tapping a sent notice opens its detail screen and the header icon opens
 * the compose screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.ReleaseAdapter;
import com.bm.dingdongteacher.bean.ReleaseNotificationBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的发布
 */
public class MyReleaseActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lvRelease;
    private ReleaseAdapter adapterRelease;
    private PopupWindow popWindow;
    private TextView photograph;
    private TextView albums;
    private TextView phone;
    private LinearLayout cancel;
    /**
     * Page number sent as pageNo; onResume, pull-down, revoke and delete reset it to 1, and
     * pull-up increments it.
     */
    private int currentPage;
    /**
     * Set to 1 when the last page response held fewer than ten items, which stops pull-up from
     * sending further requests; 0 otherwise.
     */
    private int endPage;
    private Handler handler = new Handler();
    private String token;
    /**
     * All notices loaded so far across pages; the adapter is rebuilt over it after each response,
     * and list positions map to it shifted by one.
     */
    private ArrayList<ReleaseNotificationBean.Data.ListEntity> notifiList;
    private ImageView iv_right_operate;
    private LinearLayout ll_default;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_release;
    }

    @Override
    public void findViews() {
        lvRelease = (PullToRefreshListView) findViewById(R.id.lv_release);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText("我的发布");
        setRightOperateIcon(R.mipmap.t2_2_f);
        // The stored login token, or an empty string if none is saved, is sent with the list and
        // revoke requests.
        SharedPreferences preference = getSharedPreferences("user_info", 0);
        token = preference.getString("UserToken", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here refetches the list whenever the activity returns to the foreground, for
        // example after the detail or compose screen closes.
        currentPage = 1;
        notifiList = new ArrayList<>();
        getPost(currentPage);
    }

    /**
     * Posts one page request; Gson parses the response into ReleaseNotificationBean and only a
     * status of 0 updates the list, while errors and other statuses leave it unchanged.
     */
    private void getPost(int currentPage) {
        RequestParams params = new RequestParams("https://service.dingdong.example/dingdong-app//inform/getInformByTeacherId");
        params.addBodyParameter("token", token);
        params.addParameter("pageNo", currentPage);
        params.addParameter("pageSize", 10);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===发布通知列表===", result);
                Gson gson = new Gson();
                ReleaseNotificationBean info = gson.fromJson(result, ReleaseNotificationBean.class);
                if (info != null && info.status == 0) {
                    // Page size is ten, so a short page marks the end: for example, 7 items sets
                    // endPage to 1 and the next pull-up only shows the last-page toast.
                    if (info.data.object.size() < 10) {
                        endPage = 1;
                    } else {
                        endPage = 0;
                    }
                    // Pages are appended, so a caller that wants a fresh list must clear or
                    // replace notifiList before calling getPost.
                    notifiList.addAll(info.data.object);
                    // When nothing is loaded at all, the empty-state layout is shown instead.
                    if (notifiList.size() <= 0) {
                        ll_default.setVisibility(View.VISIBLE);
                    } else {
                        ll_default.setVisibility(View.GONE);
                    }
                    // A new adapter is created on every response rather than notifying the old
                    // one, so it always wraps the current notifiList instance, even after that
                    // field was replaced.
                    adapterRelease = new ReleaseAdapter(MyReleaseActivity.this, notifiList);
                    lvRelease.setAdapter(adapterRelease);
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

            // onFinished follows success, error or cancel, so the dialog is stopped here whatever
            // the outcome.
            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    public void addListeners() {
        // BOTH enables pull-down (reload) and pull-up (next page), which the OnRefreshListener2
        // methods below handle.
        lvRelease.setMode(PullToRefreshBase.Mode.BOTH);
        lvRelease.setOnRefreshListener(this);
        iv_right_operate.setOnClickListener(this);
        lvRelease.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // List positions run one ahead of notifiList, so i - 1 picks the tapped notice.
                // Only notices with isSend 1 open the detail screen, which receives informId as a
                // string.
                if (notifiList.get(i - 1).isSend == 1) {
                    startActivity(new Intent(MyReleaseActivity.this, MyReleaseDetailActivity.class).putExtra("informId", notifiList.get(i - 1).informId + ""));
                }
            }
        });
        lvRelease.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showPopupWindow(view, position);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });
    }

    // 弹出弹框
    private void showPopupWindow(View fromView, int itemPosition) {
        // 加载popupWindow的布局文件
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout2, null);
        // The popup fills the screen and is focusable, so it takes all touches until it is
        // dismissed.
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // Setting a background drawable lets the popup be dismissed by outside touches and the
        // back key.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Buttons are configured before showing, so the popup appears with the texts and
        // visibility for this item.
        initPop(contentView, itemPosition);
        popWindow.showAtLocation(fromView, Gravity.CENTER, 0, 0);
    }

    public void initPop(View view, int itemPosition) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        phone = (TextView) view.findViewById(R.id.phone);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        // itemPosition comes from the long-click callback and has the same one-row offset as item
        // clicks, hence the - 1. The id and isSend values are captured for the click handlers
        // below.
        final int id = notifiList.get(itemPosition - 1).informId;
        final int isSend = notifiList.get(itemPosition - 1).isSend;
        photograph.setText("重新发送"); // 重新发送
        albums.setText("撤销"); // 撤销
        phone.setText("删除"); // 删除
        // Sent notices (isSend 1) can only be revoked and others can only be resent, so exactly
        // one of the first two buttons shows; delete is offered in both cases.
        if (isSend == 1) {
            photograph.setVisibility(View.GONE);
            albums.setVisibility(View.VISIBLE);
        } else {
            photograph.setVisibility(View.VISIBLE);
            albums.setVisibility(View.GONE);
        }
        photograph.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Resend opens the compose screen with this notice's informId, unlike the header
                // icon, which opens it without one.
                startActivity(new Intent(MyReleaseActivity.this, MyReleaseNotificationActivity.class).putExtra("informId", id + ""));
                popWindow.dismiss();
            }
        });
        albums.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Each action dismisses the popup right after starting its request, without
                // waiting for the response.
                revokePost(id);
                popWindow.dismiss();
            }
        });
        phone.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deletePost(id);
                popWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });

    }


    // 撤销发布的通知
    private void revokePost(int informId) {
        RequestParams params = new RequestParams("https://service.dingdong.example/dingdong-app//inform/revokeInform");
        params.addParameter("token", token);
        params.addParameter("informId", informId + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===撤销删除===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // status is compared as text; optString turns a numeric 0 into "0". On failure
                    // the server's msg is shown.
                    if (status.equals("0")) {
                        showToast("撤销成功");
                        // A new list object is assigned instead of clearing the old one, then page
                        // 1 is refetched, giving the same state onResume sets up.
                        notifiList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
                        showToast("" + msg);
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

    // 删除发布的通知
    private void deletePost(int informId) {
        RequestParams params = new RequestParams("https://service.dingdong.example/dingdong-app//inform/delInform");
        params.addParameter("informId", informId + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String success = jsonObject.optString("status");
                    // Success reloads from page 1 the same way revoke does; any other status shows
                    // a fixed failure toast instead of the server message.
                    if (success.equals("0")) {
                        showToast("删除成功");
                        notifiList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
                        showToast("删除失败");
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
     * Ends the pull-to-refresh indicator. It is posted right after a request starts, so the
     * indicator closes on the next main-loop pass rather than when data arrives.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            lvRelease.onRefreshComplete();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right_operate:
                startActivity(new Intent(this, MyReleaseNotificationActivity.class));
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //刷新
        notifiList.clear();
        // Clearing keeps the same list instance the adapter holds; page 1 is then requested and
        // appended to it.
        currentPage = 1;
        getPost(currentPage);
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // 加载
        currentPage++;
        // currentPage has already been incremented by this point. When endPage is 1, no request is
        // sent; only the toast shows and the indicator resets.
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getPost(currentPage);
            handler.post(runnable);
        }
    }
}
