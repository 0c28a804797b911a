/*
 * Shows the user's group join requests as a paged list and lets them accept or ignore each one.
 * init reads the stored token, binds an empty list to the adapter and fetches page 1. Pulling down
 * resets to page 1, and pulling up moves to the next page unless the last response marked the end.
 * Each fetch either replaces the shared list (page 1) or appends to it, then notifies the adapter.
 * The row buttons set the shared status field and call addGroup, and a successful addGroup reloads
 * page 1.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.GroupNotificationBean;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupNotificationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

    /**
     * The list is put in BOTH mode in init, so both the pull-down and pull-up callbacks fire.
     */
    private PullToRefreshListView pull_group_notification;
    /**
     * Placeholder made visible when a fetch returns zero items.
     */
    private LinearLayout ll_default;
    /**
     * The adapter holds this same list instance, so any change here shows on screen only after
     * notifyDataSetChanged.
     */
    private ArrayList<GroupNotificationBean.Data.Object> list_group_message;
    private GroupNotificationAdapter groupNotificationAdapter;
    private String token;
    /**
     * Page number sent as pageNo, starting at 1. It goes back to 1 on pull-down and after a
     * successful accept or ignore.
     */
    private int currentPage = 1;
    /**
     * End-of-data flag. It is 1 when the last response held fewer than 10 items and 0 otherwise,
     * and pull-up checks it before fetching.
     */
    private int endPage;
    private Handler handler = new Handler();
    /**
     * Sent as "status" by addGroup. The row listeners set it just before the call: "0" from the
     * add button, "1" from the ignore button.
     */
    private String status;
    /**
     * Posted after each pull gesture to end the refresh animation.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pull_group_notification.onRefreshComplete();
        }
    };

    @Override
    public int inflateContentView() {
        return R.layout.activity_group_notification;
    }

    @Override
    public void findViews() {
        pull_group_notification = (PullToRefreshListView) findViewById(R.id.pull_group_notification);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText("群组通知");
        // If no token has been stored, the empty string default is what gets sent.
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = sp.getString("UserToken", "");
        list_group_message = new ArrayList<>();
        groupNotificationAdapter = new GroupNotificationAdapter(this, list_group_message);
        pull_group_notification.setAdapter(groupNotificationAdapter);
        pull_group_notification.setMode(PullToRefreshBase.Mode.BOTH);
        getGroupNotifList();
    }

    @Override
    public void addListeners() {
        pull_group_notification.setOnRefreshListener(this);
    }

    /**
     * Posts token, type 1, pageNo = currentPage and pageSize 10, then parses the reply with Gson
     * into GroupNotificationBean.
     */
    private <T> void getGroupNotifList() {
        mDialogHelper.startProgressDialog();
        String urlValue = "https://api.example/dingdong-app//rongyun/groupForm";
        RequestParams parameter = new RequestParams(urlValue);
        parameter.addBodyParameter("token", token);
        parameter.addBodyParameter("type", "1");
        parameter.addBodyParameter("pageNo", currentPage + "");
        parameter.addBodyParameter("pageSize", "10");
        x.http().post(parameter, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Gson gson = new Gson();
                GroupNotificationBean info = gson.fromJson(result, GroupNotificationBean.class);
                // Status 0 means success. For any other status, the server's msg is shown as a
                // toast, but only when it is present.
                if (info != null && info.status == 0) {
                    // Page 1 replaces the rows so a reload does not duplicate them. Later pages
                    // are appended.
                    if (currentPage == 1) {
                        GroupNotificationActivity.this.list_group_message.clear();
                    }
                    GroupNotificationActivity.this.list_group_message.addAll(info.data.object);
                    // Example: a reply with 7 items sets endPage to 1, so the next pull-up only
                    // shows a toast. A reply with exactly 10 items sets it to 0, so another page
                    // is requested.
                    if (info.data.object.size() < 10) {
                        endPage = 1;
                    } else {
                        endPage = 0;
                    }
                    // Only this response's item count decides the placeholder, not the size of the
                    // whole list.
                    if (info.data.object.size() <= 0) {
                        ll_default.setVisibility(View.VISIBLE);
                    } else {
                        ll_default.setVisibility(View.GONE);
                    }
                    groupNotificationAdapter.notifyDataSetChanged();
                } else if (info != null && info.msg != null) {
                    showToast(info.msg);
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                // Every transport error shows the same no-network toast.
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });

    }
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is cleared right away, so old rows disappear before the new response arrives.
        currentPage = 1;
        list_group_message.clear();
        groupNotificationAdapter.notifyDataSetChanged();
        getGroupNotifList();
        // The refresh indicator is stopped at once, without waiting for the request to finish.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage++;
        // When endPage is 1, no request is sent; the user only gets the last-page toast.
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getGroupNotifList();
            handler.post(runnable);
        }
    }

        /**
         * Adapter over the activity's shared list. Each row shows the user name, message and
         * avatar. A type of "1" shows only the added label, while "0" shows the add and ignore
         * buttons. Any other type leaves the layout's default visibility.
         */
        public class GroupNotificationAdapter extends BaseAdapter {

            private Context context;
            private ArrayList<GroupNotificationBean.Data.Object> list;

            public GroupNotificationAdapter(Context _context, ArrayList<GroupNotificationBean.Data.Object> _list) {
                context = _context;
                list = _list;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call. ViewHolder.get then finds the child views
                // inside that row.
                View view = LayoutInflater.from(context).inflate(R.layout.item_group_notification, null);
                ImageView iv_path = (ImageView) ViewHolder.get(view, R.id.iv_icon);
                TextView tv_title = (TextView) ViewHolder.get(view, R.id.tv_title);
                TextView tv_msg = (TextView) ViewHolder.get(view, R.id.tv_msg);
                Button tv_add = (Button) ViewHolder.get(view, R.id.tv_add);
                TextView tv_overlook = (TextView) ViewHolder.get(view, R.id.tv_overlook);
                TextView tv_added = (TextView) ViewHolder.get(view, R.id.tv_added);
                tv_title.setText(list.get(position).userName);
                tv_msg.setText(list.get(position).message);
                // The avatar loads only for a non-empty URL. It is resized to 240x240,
                // center-cropped and made oval, and group_im is shown if loading fails.
                if (!TextUtils.isEmpty(list.get(position).headImg)) {
                    Picasso.with(context).load(list.get(position).headImg).resize(240, 240).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).error(R.mipmap.group_im).into(iv_path);
                }
                // The constant comes first, so a null type matches neither branch instead of
                // throwing.
                if ("1".equals(list.get(position).type)){
                    tv_added.setVisibility(View.VISIBLE);
                    tv_overlook.setVisibility(View.GONE);
                    tv_add.setVisibility(View.GONE);
                }else if ("0".equals(list.get(position).type)){
                    tv_added.setVisibility(View.GONE);
                    tv_overlook.setVisibility(View.VISIBLE);
                    tv_add.setVisibility(View.VISIBLE);
                }
              // The listener reads list.get(position) when clicked, so it uses whatever item sits
              // at that index at that moment.
              tv_add.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                      // status must be set before addGroup, because addGroup reads the field when
                      // it builds the request.
                      status = "0";
                      addGroup(list.get(position).groupId,list.get(position).userId);

                  }
              });
                tv_overlook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        status = "1";
                        addGroup(list.get(position).groupId,list.get(position).userId);
                    }
                });
                return view;
            }
        }
    /**
     * Posts the current status with the requester id, group id and type 1. A reply whose JSON
     * status is "0" resets to page 1 and refetches, which replaces the whole list.
     */
    private <T> void addGroup(String groupId, String reqUserId) {
        mDialogHelper.startProgressDialog();
        String urlValue = "https://api.example/dingdong-app//rongyun/agreeOrIgnoreReqerAddgroup";
        RequestParams parameter = new RequestParams(urlValue);
        parameter.addBodyParameter("status", status);
        parameter.addBodyParameter("reqUserId",reqUserId);
        parameter.addBodyParameter("groupId", groupId);
        parameter.addBodyParameter("type", "1");

        x.http().post(parameter, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                JSONObject jsonObject = null;
                try {
                    // If the reply is not valid JSON, the exception is printed and nothing is
                    // shown to the user.
                    jsonObject = new JSONObject(new String(result));
                    // optString returns an empty string for a missing key, so this equals call
                    // cannot hit null.
                    if (jsonObject.optString("status").equals("0")) {
                        currentPage = 1;
                        getGroupNotifList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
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
