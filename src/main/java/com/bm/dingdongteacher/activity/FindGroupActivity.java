/*
 * Searches for groups by name and lets the user act on each result. init sizes a status-bar
 * spacer, loads the token from preferences and binds the adapter to list_friend. The search button
 * sends the typed name to findGruop. findGruop replaces the list contents, toggles the empty
 * placeholder and refreshes the adapter. Each row's button depends on the group's status string:
 * "0" opens a group chat, "1" shows a pending notice, and "2" calls addGruop. After a successful
 * join, addGruop runs the search again so the row reflects its new state.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.FindGruopBean;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 查找群列表
 */
public class FindGroupActivity extends BaseActivity implements View.OnClickListener {
    private View topView;
    private ImageView iv_back;
    private TextView tv_searche;
    private EditText et_search;
    private LinearLayout ll_default;
    private PullToRefreshListView pull_add_friend;
    private String token;
    private ArrayList<FindGruopBean.Data.Object> list_friend;
    private AddfriendAdapter addfriendAdapter;

    @Override
    public int inflateContentView() {
        return R.layout.activity_add_friends;
    }

    @Override
    public void findViews() {
        topView = findViewById(R.id.topView);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_searche = (TextView) findViewById(R.id.tv_searche);
        et_search = (EditText) findViewById(R.id.et_search);
        pull_add_friend = (PullToRefreshListView) findViewById(R.id.pull_add_friend);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        //判断版本号
        if (Tools.getAndroidSDKVersion() <= 18) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = Tools.getStatusbarHeigth(this);
            topView.setLayoutParams(layoutParams);
            topView.setVisibility(View.VISIBLE);
        }
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = sharedPreferences.getString("UserToken", "");
        et_search.setHint("请输入群名");
        list_friend = new ArrayList<>();
        addfriendAdapter = new AddfriendAdapter(FindGroupActivity.this, list_friend);
        pull_add_friend.setAdapter(addfriendAdapter);
        // Pull gestures are turned off, so the list changes only when a search result arrives.
        pull_add_friend.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    @Override
    public void addListeners() {
        iv_back.setOnClickListener(this);
        tv_searche.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                FindGroupActivity.this.finish();
                break;
            case R.id.tv_searche:
                // The empty check uses the trimmed text, but the search sends the text as typed,
                // including any surrounding spaces.
                if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
                    showToast("请输入关键字");
                    return;
                }
                findGruop(et_search.getText().toString());
                break;
        }
    }

    /**
     * Keeps a reference to the activity's list_friend, not a separate list. The clear and addAll
     * calls in findGruop become visible here once notifyDataSetChanged is called.
     */
    public class AddfriendAdapter extends BaseAdapter {
        private ArrayList<FindGruopBean.Data.Object> list;
        private Context context;
        private boolean type = false;

        public AddfriendAdapter(Context _context, ArrayList<FindGruopBean.Data.Object> _list) {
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
            // A new row is inflated on every call and convertView is not reused, so each row
            // starts from the layout defaults.
            View view = LayoutInflater.from(context).inflate(R.layout.item_add_friend, null);
            ImageView iv_path = ViewHolder.get(view, R.id.iv_icon);
            TextView tv_title = ViewHolder.get(view, R.id.tv_title);
            TextView tvMsg = ViewHolder.get(view, R.id.tv_msg);
            Button tv_add = ViewHolder.get(view, R.id.tv_add);
            tv_title.setText(list.get(position).groupName);
            // An image is loaded only when groupImg is non-empty. It is resized to 240 by 240,
            // centre-cropped and made oval, and group_im is shown if loading fails.
            if (!TextUtils.isEmpty(list.get(position).groupImg)) {
                Picasso.with(context).load(list.get(position).groupImg).resize(240, 240).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).error(R.mipmap.group_im).into(iv_path);
            }

            // Only the three status strings "0", "1" and "2" set the button text. Any other status
            // leaves the layout's default text, and the click below then does nothing.
            if ("0".equals(list.get(position).status)) {
                tv_add.setText("发消息");
            } else if ("1".equals(list.get(position).status)) {
                tv_add.setText("待确认");
                // Only the pending state "1" changes the button background.
                tv_add.setBackgroundResource(R.mipmap.undetermined);
            } else if ("2".equals(list.get(position).status)) {
                tv_add.setText("加入");
            }
            tv_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ("0".equals(list.get(position).status)) {
                        // The chat is opened only when RongIM returns an instance. The numeric
                        // groupId is turned into a string by concatenation.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startGroupChat(FindGroupActivity.this, "" + list.get(position).groupId, list.get(position).groupName);
                        }
                    } else if ("1".equals(list.get(position).status)) {
                        showToast("请求已发送，等待对方确认");
                    } else if ("2".equals(list.get(position).status)) {
                        addGruop("" + list.get(position).groupId, list.get(position).groupMaster);
                    }
                }
            });
            return view;
        }
    }

    /***
     * 查询群组
     */
    private <T> void findGruop(String groupName) {
        // The dialog is stopped only in onSuccess and onError. onCancelled and onFinished are
        // empty here.
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/findGroupInfoByName");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("name", groupName);

        Callback.CommonCallback<String> mCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===找群组===", result);
                Gson gson = new Gson();
                FindGruopBean info = gson.fromJson(result, FindGruopBean.class);
                // Success means a parsed bean with numeric status 0. Its data.object list then
                // replaces the current results.
                if (info != null && info.status == 0) {
                    list_friend.clear();
                    list_friend.addAll(info.data.object);
                    // The placeholder layout is shown when the search returns no groups and hidden
                    // otherwise.
                    if (info.data.object.size() <= 0) {
                        ll_default.setVisibility(View.VISIBLE);
                    } else {
                        ll_default.setVisibility(View.GONE);
                    }
                    addfriendAdapter.notifyDataSetChanged();
                } else {
                    // A failed search shows the server message only when one is present; otherwise
                    // nothing is shown.
                    if (info != null && info.msg != null) {
                        showToast(info.msg);
                    }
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
        };
        x.http().post(params, mCallback);
    }

    /***
     * 添加群组
     */
    private <T> void addGruop(String groupId, String groupMaster) {
        // Sends groupId and groupMaster, both taken from the tapped row, with the saved token and
        // type "1".
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/addGroup");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("groupId", groupId);
        params.addBodyParameter("groupMaster", groupMaster);

        Callback.CommonCallback<String> mCallback = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(new String(result));
                    String status = jsonObject.optString("status");
                    // Here status is compared as the string "0". Any other value is ignored
                    // without a message.
                    if (status.equals("0")) {
                        showToast("加入成功");
                        // Searching again with the box's current text reloads the rows, so the
                        // joined group's button changes state. If the text was edited after the
                        // first search, the new text is used.
                        findGruop(et_search.getText().toString());
                    }
                } catch (JSONException e) {
                    // If the response is not valid JSON, the stack trace is printed and the dialog
                    // has already been stopped.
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
        };
        x.http().post(params, mCallback);
    }


}
