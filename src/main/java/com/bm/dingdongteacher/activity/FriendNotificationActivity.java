/*
 * Shows friend requests page by page and lets the user accept or ignore each one.
 * getFriendNotifList asks for page currentPage with 10 per page; page 1 replaces the list, later
 * pages append, and a page shorter than 10 sets endPage to mark the end. Pulling down restarts at
 * page 1, and pulling up moves to the next page unless the end was reached. Each row's buttons set
 * the shared status field and then call addFriend, which reloads from page 1 after a successful
 * reply.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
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
import com.bm.dingdongteacher.bean.FriendNotificationBean;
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

public class FriendNotificationActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    private PullToRefreshListView pull_friend_notification;
    private ArrayList<FriendNotificationBean.Data.Object> list_message;
    private FriendNotificationAdapter friendNotificationAdapter;
    /**
     * status is set by the row buttons just before addFriend reads it: "0" from tv_add, "1" from
     * tv_overlook.
     */
    private String token, status;
    private LinearLayout ll_default;
    /**
     * endPage is 1 once a short page arrived, else 0; currentPage starts at 1.
     */
    private int endPage, currentPage = 1;
    private Handler handler = new Handler();
    /**
     * Ends the pull indicator; it is posted right after a request starts, so the indicator closes
     * without waiting for the reply.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            pull_friend_notification.onRefreshComplete();
        }
    };

    @Override
    public int inflateContentView() {
        return R.layout.activity_friend_notification;
    }

    @Override
    public void findViews() {
        pull_friend_notification = (PullToRefreshListView) findViewById(R.id.pull_friend_notification);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText("好友通知");
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserToken", "");
        list_message = new ArrayList<>();
        friendNotificationAdapter = new FriendNotificationAdapter(this, list_message);
        pull_friend_notification.setAdapter(friendNotificationAdapter);
        // BOTH enables pull-down refresh and pull-up loading.
        pull_friend_notification.setMode(PullToRefreshBase.Mode.BOTH);
        getFriendNotifList();
    }

    @Override
    public void addListeners() {
        pull_friend_notification.setOnRefreshListener(this);
    }

    /**
     * 获取列表
     */
    private <T> void getFriendNotifList() {
        mDialogHelper.startProgressDialog();
        final RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/findFriendForm");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("pageNo", currentPage + "");
        params.addBodyParameter("pageSize", "10");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Gson gson = new Gson();
                FriendNotificationBean info = gson.fromJson(result, FriendNotificationBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        if (currentPage == 1) {
                            list_message.clear();
                        }
                        list_message.addAll(info.data.object);
                        // A page under 10 items is the last: with 25 requests, pages return 10, 10
                        // and 5, and page 3 sets endPage to 1.
                        if (info.data.object.size() < 10) {
                            endPage = 1;
                        } else {
                            endPage = 0;
                        }
                        // Judged by the page just received, not by the whole list.
                        if (info.data.object.size() <= 0) {
                            ll_default.setVisibility(View.VISIBLE);
                        } else {
                            ll_default.setVisibility(View.GONE);
                        }
                        friendNotificationAdapter.notifyDataSetChanged();
                    } else {
                        if (info != null && info.msg != null) {
                            showToast(info.msg);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        currentPage = 1;
        // The list is emptied and redrawn before the request, so it stays blank until the reply
        // arrives.
        list_message.clear();
        friendNotificationAdapter.notifyDataSetChanged();
        getFriendNotifList();
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Incremented before the end check, so pull-ups past the end still raise currentPage
        // without a request until a pull-down resets it.
        currentPage++;
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getFriendNotifList();
            handler.post(runnable);
        }
    }

    /**
     * 添加/忽略好友
     */
    private <T> void addFriend(String reqUserId) {
        mDialogHelper.startProgressDialog();
        final RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/agreeOrIgnorAddFriend");
        params.addBodyParameter("status", status);
        params.addBodyParameter("token", token);
        params.addBodyParameter("reqUserId", reqUserId);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    // Only the status string of the reply is read; on "0" the list reloads from
                    // page 1 so rows show their new state, and any other value changes nothing on
                    // screen.
                    JSONObject obj = new JSONObject(new String(result));
                    String status = obj.optString("status");
                    if (status.equals("0")) {
                        currentPage = 1;
                        getFriendNotifList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public class FriendNotificationAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<FriendNotificationBean.Data.Object> list;

        public FriendNotificationAdapter(Context context, ArrayList<FriendNotificationBean.Data.Object> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row positions serve as ids.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_friend_notification, null);
            ImageView iv_path = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
            TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
            TextView tv_msg = (TextView) ViewHolder.get(convertView, R.id.tv_msg);
            Button tv_add = (Button) ViewHolder.get(convertView, R.id.tv_add);
            TextView tv_overlook = (TextView) ViewHolder.get(convertView, R.id.tv_overlook);
            TextView tv_added = (TextView) ViewHolder.get(convertView, R.id.tv_added);

            tv_title.setText(list.get(position).userName);

            if (!TextUtils.isEmpty(list.get(position).headImg)) {
                Picasso.with(context)
                        .load(list.get(position).headImg)
                        .resize(240, 240)
                        .centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .error(R.mipmap.tt)
                        .into(iv_path);

            }

            // Status "0" shows both action buttons, "1" shows the added label, and any other value
            // keeps the layout's own visibility.
            if ("0".equals(list.get(position).status)) {
                tv_added.setVisibility(View.GONE);
                tv_overlook.setVisibility(View.VISIBLE);
                tv_add.setVisibility(View.VISIBLE);
            } else if ("1".equals(list.get(position).status)) {
                tv_added.setVisibility(View.VISIBLE);
                tv_overlook.setVisibility(View.GONE);
                tv_add.setVisibility(View.GONE);
            }
            // The listeners capture position and read list when clicked, so they act on whatever
            // row sits there at that time.
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status = "0";
                    addFriend(list.get(position).userId);
                }
            });
            tv_overlook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    status = "1";
                    addFriend(list.get(position).userId);
                }
            });

            return convertView;
        }
    }
}
