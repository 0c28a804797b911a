/*
 * Shows the teacher a paged, pull-to-refresh list of leave requests fetched with the saved user
 * token, and lets a long press open a popup to approve or delete one entry. onResume resets to
 * page 1 and calls getPost, which appends each page of results into the shared leaveList. A page-1
 * response builds a new adapter around that list, and later pages only notify it. Pull-down
 * reloads page 1, and pull-up asks for the next page unless the last response held fewer than 10
 * items. Approve and delete each post to the server and, when the reply status is "0", rebuild the
 * list from page 1.
 */
package com.bm.dingdongteacher.activity;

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
import com.bm.dingdongteacher.adapter.LeaveStripAdapter;
import com.bm.dingdongteacher.bean.LeaveStripBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStripActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * Read from the "user_info" preferences in init, or an empty string if none is saved; sent
     * with the list and delete requests.
     */
    private String token;

    private PullToRefreshListView lvLeave;//表
    private LeaveStripAdapter adapterLeave;//适配器
    /**
     * A page-1 response hands this exact list object to a new adapter, so later pages show up by
     * being appended here. Assigning a new ArrayList leaves any existing adapter on the old list
     * until the next page-1 response builds a new adapter.
     */
    private ArrayList<LeaveStripBean.Data.ListEntity> leaveList;
    /**
     * Page number last requested, starting at 1; pull-up increments it before requesting.
     */
    private int currentPage;
    /**
     * 1 when the last response held fewer than 10 items, which pull-up treats as the last page; 0
     * otherwise, which is also the default before any response.
     */
    private int endPage;
    /**
     * Empty-state layout, shown when the list is still empty after a successful response.
     */
    private LinearLayout ll_default;

    private ImageView iv_right_operate;


    private Handler handler = new Handler();
    /**
     * Holds the latest popup from showPopupWindow; each button in it dismisses it through this
     * field.
     */
    private PopupWindow popWindow;

    private TextView albums;
    private TextView photograph;
    private TextView phone;
    private LinearLayout cancel;
    /**
     * Runnable 刷新完成
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted right after a request starts, so the refresh indicator closes without waiting
            // for the response.
            lvLeave.onRefreshComplete();
        }
    };


    @Override
    public int inflateContentView() {
        return R.layout.activity_leave_strip;
    }

    @Override
    public void findViews() {
        lvLeave = (PullToRefreshListView) findViewById(R.id.lv_leave);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText("请假");

        // BOTH turns on pull-down and pull-up, so both refresh callbacks below can fire.
        lvLeave.setMode(PullToRefreshBase.Mode.BOTH);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", 0);
        token = sharedPreferences.getString("UserToken", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to this screen drops the loaded pages and starts again from page 1 with an
        // empty list.
        currentPage = 1;
        leaveList = new ArrayList<>();
        getPost(currentPage);
    }

    /**
     * The parameter shadows the currentPage field, so the callback's page-1 check uses the page
     * that was requested, not the field's later value.
     */
    private void getPost(int currentPage) {
        /**
         *   token	是	String		用户识别码
         pageNo	是	Int		当前页码 (默认从1开始)
         pageSize	是	Int		每页显示条数
         */
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://service.school.example/dingdong-app//leave/geLeavetListByToken");
        // The token is added as a body parameter, while the paging values use addParameter.
        params.addBodyParameter("token", token);
        params.addParameter("pageNo", currentPage);
        params.addParameter("pageSize", 10);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Every callback stops the progress dialog, and onFinished runs after the others
                // as well.
                mDialogHelper.stopProgressDialog();
                Log.e("===请假条列表===", result);

                Gson gson = new Gson();
                LeaveStripBean info = gson.fromJson(result, LeaveStripBean.class);
                if (info != null) {
                    // Only status 0 touches the list and views; any other status, or a null parse
                    // result, leaves the screen unchanged.
                    if (info.status == 0) {
                        // Example: a page of 10 items sets endPage to 0, so pull-up may fetch
                        // more. A page of 7 sets it to 1. If the final page holds exactly 10, the
                        // next pull-up returns 0 items and only then sets endPage to 1.
                        if (info.data.object.size() < 10) {
                            endPage = 1;
                        } else {
                            endPage = 0;
                        }
                        // Appended, not replaced, so pages build up until a refresh clears or
                        // replaces the list.
                        leaveList.addAll(info.data.object);
                        if (leaveList.size() <= 0) {
                            ll_default.setVisibility(View.VISIBLE);
                        } else {
                            ll_default.setVisibility(View.GONE);
                        }
                        // Later pages rely on an adapter already made by a page-1 response.
                        if (currentPage == 1) {
                            adapterLeave = new LeaveStripAdapter(LeaveStripActivity.this, leaveList);
                            lvLeave.setAdapter(adapterLeave);
                        } else {
                            adapterLeave.notifyDataSetChanged();
                        }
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

    @Override
    public void onClick(View view) {
    }


    /**
     * @param parent PopupWindow的父View
     */
    private void showPopupWindow(View parent, int position) {

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout1, null);
        // Popup fills the whole window, and the true argument makes it focusable.
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initPop(view, position);
        //设置动画
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        // 设置PopupWindow可获得焦点
        popWindow.setFocusable(true);
        // 设置PopupWindow外部可触摸
        popWindow.setOutsideTouchable(true);
        // 设置背景，失去焦点的时候PopupWindow消失
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // parent only supplies the window; the popup is centred in it with no offset.
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);


    }

    /**
     * Binds the popup's two action buttons and the cancel area to the leave entry at the
     * long-pressed list position.
     */
    public void initPop(View view, int position) {
        TextView edit = (TextView) view.findViewById(R.id.edit);

        TextView del = (TextView) view.findViewById(R.id.del);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        // Subtracting 1 maps the ListView position to a leaveList index, so the first data row is
        // expected at position 1. Example: position 3 reads leaveList.get(2).
        final int status = leaveList.get(position - 1).status;
        final int id = leaveList.get(position - 1).leaveId;
        final int type = leaveList.get(position - 1).type;
        edit.setText("确认请假");
        del.setText("删除");
        // Approve starts hidden. Status 0 shows approve and hides delete, and any other status
        // shows only delete.
        edit.setVisibility(View.GONE);
        if (status == 0) {
            edit.setVisibility(View.VISIBLE);
            del.setVisibility(View.GONE);
        }
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                passPost(id);
                popWindow.dismiss();


            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePost(id, type);
                popWindow.dismiss();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();

            }
        });
    }

    /**
     * 审批通过
     *
     * @param leaveid
     */
    private void passPost(int leaveid) {
        /**
         *
         leaveId	是	String		请假条id
         */
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://service.school.example/dingdong-app//leave/checkPassLeave");
        // Only leaveId is sent here; unlike the list and delete requests, no token is added.
        params.addParameter("leaveId", leaveid);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===确认请假===", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns "" for a missing key, so a reply without status falls into
                    // the else branch and shows msg.
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        showToast("确认请假成功");
                        // Rebuilding from page 1 makes the page-1 branch of getPost create a fresh
                        // adapter, so the approved entry shows its new status.
                        leaveList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
                        showToast(msg);
                    }


                } catch (JSONException e1) {
                    // Unparseable replies are only printed; the user sees no message.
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


    /**
     * 删除
     *
     * @param leaveid
     * @param type
     */
    private void deletePost(int leaveid, int type) {
        /**
         *   token	是	String		用户识别码
         leaveId	是	String		请假条id
         type	是	int		请假类型
         */
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://service.school.example/dingdong-app//leave/deleteLeave");
        // Delete sends the token, the entry id and its type, all taken from the long-pressed
        // entry.
        params.addParameter("token", token);
        params.addParameter("leaveId", leaveid);
        params.addParameter("type", type);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===删除===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("0")) {
                        showToast("删除成功");
                        leaveList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
                        // A fixed failure text is shown here rather than the server's msg.
                        showToast("删除失败");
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


    @Override
    public void addListeners() {
        lvLeave.setOnRefreshListener(this);
        lvLeave.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow(view, position);
                return true;
            }
        });

        iv_right_operate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 处理上拉加载 下拉刷新
     *
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新
        leaveList.clear();
        // The adapter is null until the first page-1 response, so the notify is skipped before
        // then.
        if (adapterLeave != null) {
            adapterLeave.notifyDataSetChanged();
        }
        currentPage = 1;
        getPost(currentPage);
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        //加载更多
        currentPage++;
        // Example: if the last response had 4 items, endPage is 1, so only the toast shows and no
        // request is made.
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getPost(currentPage);
            handler.post(runnable);

        }

    }
}
