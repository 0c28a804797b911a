/*
 * Shows a teacher's homework list in a pull-to-refresh list. The list is loaded from the server
 * ten rows per page using a stored token, and a long press on a row opens a popup to revoke, edit
 * or delete that homework. getPost is the only loader. onResume, pull-down and each successful
 * revoke or delete reset the shared homeWorkList and currentPage to page one before calling it.
 * Pull-up moves currentPage forward and appends rows unless endPage marks the last page. The popup
 * reads the pressed row from homeWorkList, so that list must match what the ListView shows.
 */
package com.bm.dingdongteacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.HomeWorkAdapter;
import com.bm.dingdongteacher.bean.HomeWorkBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeWorkActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView lvWork;
    private ImageView iv_right_operate;
    private String token;
    /**
     * One-based page number sent as pageNo. Page one always starts from an emptied homeWorkList.
     */
    private int currentPage;
    /**
     * Holds every row loaded so far across pages. The adapter and the popup both index into it.
     */
    private ArrayList<HomeWorkBean.Data.ListEntity> homeWorkList;
    private HomeWorkAdapter homeWorkAdapter;
    private LinearLayout ll_default;

    private Handler handler = new Handler();

    /**
     * Ends the pull-to-refresh spinner. It is posted right after a request is started, so the
     * spinner stops without waiting for the response.
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            lvWork.onRefreshComplete();
        }
    };
    private HomeWorkAdapter adapterHome;
    /**
     * Set to 1 when the latest page held fewer than 10 rows and to 0 otherwise. Pull-up checks it
     * to decide whether to fetch again.
     */
    private int endPage;
    private PopupWindow popWindow;
    private TextView photograph;
    private TextView albums;
    private TextView phone;
    private LinearLayout cancel;

    @Override
    public int inflateContentView() {
        return R.layout.activity_home_work;
    }

    @Override
    public void findViews() {
        lvWork = (PullToRefreshListView) findViewById(R.id.lv_work);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText("作业");
        setRightOperateIcon(R.mipmap.t2_2_f);

        SharedPreferences pref = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        // The token comes from the private "user_info" preferences. If no token is stored, an
        // empty string is sent in its place.
        token = pref.getString("UserToken", "");
    }

    /**
     * Runs each time the activity comes back to the foreground, for example after
     * HomeWorkReleaseActivity closes. This way, new or edited homework shows up without a manual
     * refresh.
     */
    @Override
    protected void onResume() {
        super.onResume();
        currentPage = 1;
        homeWorkList = new ArrayList<>();
        getPost(currentPage);
    }

    /**
     * The parameter shadows the field, so the page requested is whatever the caller passes in.
     */
    private void getPost(int currentPage) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/getWorkListByteacherId");
        params.addBodyParameter("token", token);
        params.addParameter("pageNo", currentPage);
        params.addParameter("pageSize", 10);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===作业列表===", result);

                Gson gson = new Gson();
                HomeWorkBean info = gson.fromJson(result, HomeWorkBean.class);

                if (info != null) {
                    if (info.status == 0) {
                        // A short page means there are no more rows. For example, with 23 items,
                        // page 3 returns 3 rows, so endPage becomes 1.
                        if (info.data.object.size() < 10) {
                            endPage = 1;
                        } else {
                            endPage = 0;
                        }
                        // Rows are appended, so callers that want a fresh list must empty
                        // homeWorkList first.
                        homeWorkList.addAll(info.data.object);
                        // The empty-state layout shows only when no rows at all have been loaded,
                        // not merely when the latest page came back empty.
                        if (homeWorkList.size() <= 0) {
                            ll_default.setVisibility(View.VISIBLE);
                        } else {
                            ll_default.setVisibility(View.GONE);
                        }
                        // A new adapter is built over the whole accumulated list on every
                        // successful load, rather than notifying the old one.
                        homeWorkAdapter = new HomeWorkAdapter(HomeWorkActivity.this, homeWorkList);
                        lvWork.setAdapter(homeWorkAdapter);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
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
        // BOTH enables pull-down to reload page one and pull-up to load the next page.
        lvWork.setMode(PullToRefreshBase.Mode.BOTH);
        lvWork.setOnRefreshListener(this);
        iv_right_operate.setOnClickListener(this);
        lvWork.setLongClickable(true);
        lvWork.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                showPopupWindow(view, i);
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    private void showPopupWindow(View parent, final int position) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout2, null);
        // A focusable popup covering the whole screen. Its own layout supplies the visible action
        // sheet.
        popWindow = new PopupWindow(view,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);

        initPop(view, position);

        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);

        // A background drawable is set so that touches outside the popup and the back key can
        // dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Reuses the three text rows of the shared popup layout as revoke, edit and delete. Only one
     * of revoke or edit is shown, based on the row's status.
     */
    public void initPop(View view, final int position) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        phone = (TextView) view.findViewById(R.id.phone);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setText("撤销");
        albums.setText("编辑");
        phone.setText("删除");

        // PullToRefreshListView adds a header row, so list positions are one ahead of homeWorkList
        // indexes. A long press on the first homework gives position 1, which reads index 0.
        final int id = homeWorkList.get(position - 1).workId;
        String status = homeWorkList.get(position - 1).status;
        photograph.setVisibility(View.GONE);
        // Status "0" shows Edit and hides Revoke. Any other status shows Revoke instead. Delete
        // stays visible in both cases.
        if (status.equals("0")) {
            photograph.setVisibility(View.GONE);
            albums.setVisibility(View.VISIBLE);
        } else {
            albums.setVisibility(View.GONE);
            photograph.setVisibility(View.VISIBLE);
        }
        photograph.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                //撤销

                revokerPost(id);
                popWindow.dismiss();
            }
        });

        albums.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                //编辑
                startActivity(new Intent(HomeWorkActivity.this, HomeWorkReleaseActivity.class).putExtra("workId", id + ""));
                popWindow.dismiss();
            }
        });

        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //删除

                deletePost(id);
                popWindow.dismiss();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });
    }

    /**
     * Asks the server to revoke one homework by id. It needs no token parameter.
     */
    private void revokerPost(int id) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/revokerWork");
        params.addParameter("workId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===撤销作业===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // "status" is read as a string, so a missing field gives "" and falls into the
                    // failure branch, which shows the server's msg.
                    if (status.equals("0")) {
                        showToast("撤销作业成功");
                        // A successful revoke resets to page one so that the list picks up the
                        // changed status from the server.
                        homeWorkList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged. No toast is shown and the list
                    // is not reloaded.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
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

    private void editPost(int id) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/revokerSendWork");
        params.addParameter("workId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===编辑作业===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        showToast("编辑作业成功");
                        homeWorkList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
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
     * Deletes one homework by id, then reloads page one on success. Unlike revoke, it shows a
     * fixed failure message instead of the server's msg.
     */
    private void deletePost(int id) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/deleteWorkById");
        params.addParameter("workId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===作业删除===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("0")) {
                        showToast("删除成功");
                        // A new list replaces the old one before reloading, so the deleted row
                        // cannot stay in the appended results.
                        homeWorkList = new ArrayList<>();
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
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right_operate:
                startActivity(new Intent(this, HomeWorkReleaseActivity.class));
                break;
        }
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is cleared in place, so the current adapter's backing list empties until the
        // first page arrives.
        homeWorkList.clear();
        currentPage = 1;
        getPost(currentPage);
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page number goes up before endPage is checked, so it also goes up when no request is
        // made. Only a pull-down or a reload resets it to 1.
        currentPage++;
        // After a short page, a further pull-up just shows the last-page toast and stops the
        // spinner.
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getPost(currentPage);
            handler.post(runnable);
        }
    }
}
