/*
 * Lets the user pick contacts from their friend list and create a group chat from them. init binds
 * AddressBookAdapter to an empty list, and getFriendList refills that same list, sorted, from the
 * server; each edit of the search box repeats that request with the typed text. Row taps record
 * choices in mSelectState and mSelectUserIds, keyed by the contact's id rather than the row
 * position, so choices survive a search replacing the list. The confirm button joins the chosen
 * user ids into one string for uptaeGruop, which on success opens the new group chat and closes
 * the page.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.FriendListBean;
import com.bm.dingdongteacher.bean.GruopInfoBean;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.bm.dingdongteacher.views.FastIndexBar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 发起群聊页面
 */
public class FoundGroupActivity extends BaseActivity {
    private EditText et_search;                               // 搜索
    private TextView mEdit;                                   // 确定
    private ListView list_contact;                            // 联系人listview
    private AddressBookAdapter adapter;                       // 适配器
    private String token;
    private List<FriendListBean.Data.Object> heros;
    private List<String> ids;
    /**
     * Contact id mapped to true for each chosen contact; deselecting deletes the key instead of
     * storing false.
     */
    private SparseArray<Boolean> mSelectState = new SparseArray<>();
    /**
     * Entries are added on select and kept on deselect, but they are only read for keys still
     * present in mSelectState, so a deselected contact's userId is never sent.
     */
    private SparseArray<String> mSelectUserIds = new SparseArray<>();   // 选中联系人的userId，搜索换了列表也不丢
    /**
     * Row position mapped to that row's checkbox state at the last tap, so it refers to whichever
     * list was shown at that moment.
     */
    private HashMap<Integer, Boolean> isSelected;
    /**
     * Taps that checked a box minus taps that unchecked one; it only feeds the toast.
     */
    private int checkNum;
    private String userName = "";
    private FastIndexBar fib;
    private TextView bt;
    static Handler handler = new Handler();
    /**
     * Hides the big letter overlay; onCharSelected reposts it so it fires 2 seconds after the last
     * letter chosen.
     */
    Runnable dismissBtRunnable = new Runnable() {
        @Override
        public void run() {
            bt.setVisibility(View.GONE);
        }
    };

    @Override
    public int inflateContentView() {
        return R.layout.activity_found_group;
    }

    @Override
    public void findViews() {
        mEdit = (TextView) findViewById(R.id.tv_right_operate);
        list_contact = (ListView) findViewById(R.id.list_contact);
        fib = (FastIndexBar) findViewById(R.id.fib);
        bt = (TextView) findViewById(R.id.big_tv);
        et_search = (EditText) findViewById(R.id.et_search);
    }

    @Override
    public void init() {
        setTitleText("创建群组");
        setRightOperateText("确定");

        // Empty string when no token was saved; it is sent with every request on this page.
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserToken", "");
        isSelected = new HashMap<Integer, Boolean>();
        // 设置监听器;
        fib.setOnCharSelectedListener(ocsl);
        heros = new ArrayList<>();

        // The adapter keeps a reference to the same list object as heros, so getFriendList's clear
        // and add show up after notifyDataSetChanged. The cast holds because heros was just
        // created as an ArrayList.
        adapter = new AddressBookAdapter(FoundGroupActivity.this, (ArrayList<FriendListBean.Data.Object>) heros);
        list_contact.setAdapter(adapter);
        et_search.addTextChangedListener(watcher);
        // Empty userName loads the whole friend list.
        getFriendList(userName);
    }

    @Override
    public void addListeners() {
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These are contact ids, the keys of mSelectState, used to look up each userId.
                List<Integer> keyIds = getSelectedIds();
                ids = new ArrayList<String>();
                for (int i = 0; i < keyIds.size(); i++) {
                    ids.add(mSelectUserIds.get(keyIds.get(i)));
                }
                // List.toString gives "[a, b]" and the brackets are cut off, so ids ["u1", "u2"]
                // become "u1, u2"; with nothing chosen "[]" becomes "".
                String sids = ids.toString().substring(1, ids.toString().length() - 1);
                Log.e("=====", "" + sids);
                uptaeGruop(sids);
            }
        });

        list_contact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                boolean status;

                // Position indexes the list currently shown, which may be a search result.
                FriendListBean.Data.Object hero = heros.get(position);
                CheckBox cbCheckBox = (CheckBox) ViewHolder.get(view, R.id.cbCheckBox);
                // Flips the visible checkbox at once; getView later rebuilds it from mSelectState.
                cbCheckBox.toggle();

                int _id = hero.id;
                // The new state is the inverse of what is stored for this contact id, not of the
                // checkbox, so it stays right after the list has been reloaded.
                status = !mSelectState.get(_id, false);

                // 如果状态是选中,则加入数组,如果状态是删除，则移除联系人的数据。
                if (status) {
                    mSelectState.put(_id, true);
                    mSelectUserIds.put(_id, hero.userId);
                } else {
                    mSelectState.delete(_id);
                }

                Log.e("mSelectState", mSelectState.toString());

                isSelected.put(position, cbCheckBox.isChecked());
                if (cbCheckBox.isChecked()) {
                    checkNum++;
                } else {
                    checkNum--;
                }
                showToast("选择了" + checkNum + "人");
            }
        });
    }

    // 字母滑动监听器
    private FastIndexBar.OnCharSelectedListener ocsl = new FastIndexBar.OnCharSelectedListener() {

        @Override
        public void onCharSelected(char c) {
            bt.setText(c + "");
            bt.setVisibility(View.VISIBLE);
            // Removing before posting leaves only one pending hide, so the overlay stays until 2
            // seconds after the most recent letter.
            handler.removeCallbacks(dismissBtRunnable);
            handler.postDelayed(dismissBtRunnable, 2000);

            // 匹配数据源中与选择字符匹配的数据,让listview跳转到对应位置
            for (int i = 0; i < heros.size(); i++) {
                if (heros.get(i).getFirstLetter() == c) {
                    list_contact.setSelection(i);// 通过设置索引,设置对应条目置顶显示
                    break;
                }
            }
        }
    };

    private TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each change refetches with the whole text as userName; clearing the box reloads the
            // full list.
            getFriendList(s.toString());
            et_search.setFocusable(true);
            et_search.setFocusableInTouchMode(true);
            et_search.requestFocus();

            // After 800 ms asks the input method to show the keyboard for the search box.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    InputMethodManager inputManager = (InputMethodManager) et_search.getContext().getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(et_search, 0);
                }
            }, 800);

        }
    };

    /**
     * 获取好友列表
     */
    private <T> void getFriendList(String userName) {
        // Stopped in onError or onSuccess; onCancelled and onFinished leave it running.
        mDialogHelper.startProgressDialog();
        final RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/getFriendListById");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("userName", userName);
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
                FriendListBean info = gson.fromJson(result, FriendListBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        // The list is only cleared on status 0; any other status keeps the old
                        // rows and shows msg when present.
                        heros.clear();
                        FriendListBean.Data data = info.data;
                        List<FriendListBean.Data.Object> object = info.data.object;
                        for (int i = 0; i < object.size(); i++) {
                            // Each item is rebuilt through data, since Object is an inner class
                            // that needs an enclosing Data instance; the field writes below set
                            // the same values again.
                            FriendListBean.Data.Object heroList = data.new Object(object.get(i).id, object.get(i).phone, object.get(i).headImg,
                                    object.get(i).userId, object.get(i).userName, object.get(i).rongyunToken);
                            heroList.id = object.get(i).id;//id
                            heroList.phone = object.get(i).phone;
                            heroList.headImg = object.get(i).headImg;
                            heroList.userId = object.get(i).userId;
                            heroList.userName = object.get(i).userName;
                            heroList.rongyunToken = object.get(i).rongyunToken;

                            heros.add(heroList);
                        }
                        // The letter headers in getView and the index bar both rely on this sort
                        // putting equal first letters next to each other.
                        Collections.sort(heros);
                        adapter.notifyDataSetChanged();
                    } else {
                        if (info != null && info.msg != null) {
                            showToast(info.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 创建群
     */
    private <T> void uptaeGruop(String ids) {
        mDialogHelper.startProgressDialog();
        final RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/establishGroup");
        params.addBodyParameter("token", token);
        // All chosen users go in this single parameter as the comma-separated string built by the
        // confirm button.
        params.addBodyParameter("userId", ids);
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
                Gson gson = new Gson();
                GruopInfoBean info = gson.fromJson(result, GruopInfoBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        showToast("创建成功");
                        // Opens the group conversation by the returned group id, turned into a
                        // string, and its name; the page finishes after any status-0 reply even if
                        // RongIM returned null.
                        if (RongIM.getInstance() != null) {
                            RongIM.getInstance().startGroupChat(FoundGroupActivity.this, info.data.object.id + "", info.data.object.groupName);
                        }
                        finish();
                    } else {
                        if (info != null && info.msg != null) {
                            showToast(info.msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * 用于添加数据的Adapter
     */
    public class AddressBookAdapter extends BaseAdapter {
        private Context context;
        private List<FriendListBean.Data.Object> heros;

        public AddressBookAdapter(Context _context, ArrayList<FriendListBean.Data.Object> _list) {

            context = _context;
            heros = _list;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return null == heros ? 0 : heros.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call instead of reusing convertView.
            convertView = View.inflate(parent.getContext(), R.layout.item_find_group, null);

            CheckBox cbCheckBox = (CheckBox) ViewHolder.get(convertView, R.id.cbCheckBox);
            TextView letterTV = (TextView) ViewHolder.get(convertView, R.id.item_letter);
            TextView nameTv = (TextView) ViewHolder.get(convertView, R.id.item_name);
            ImageView contactitem_avatar_iv = (ImageView) ViewHolder.get(convertView, R.id.contactitem_avatar_iv);

            FriendListBean.Data.Object hero = heros.get(position);
            letterTV.setText(hero.getFirstLetter() + "");
            nameTv.setText(hero.getName());

            int _id = hero.id;
            // The checkbox follows mSelectState by contact id, so rows show earlier choices after
            // a search rebuilt the list.
            boolean selected = mSelectState.get(_id, false);

            cbCheckBox.setChecked(selected);

            // With no headImg, no image is loaded and the avatar keeps what the layout gives it.
            if (!TextUtils.isEmpty(hero.headImg)) {
                Picasso.with(context)
                        .load(hero.headImg)
                        .resize(240, 240)
                        .centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .error(R.mipmap.group_im)
                        .into(contactitem_avatar_iv);

            }

            // 根据position获取分类的首字母的char ascii值
            int selection = hero.getFirstLetter();

            // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
            if (position == 0 || selection != heros.get(position - 1).getFirstLetter()) {
                letterTV.setVisibility(View.VISIBLE);//headview可见
            } else {
                letterTV.setVisibility(View.GONE);//headview不可见
            }

            return convertView;
        }

    }

    /**
     * 获取点的勾选项
     */
    private final List<Integer> getSelectedIds() {
        // Returns each key whose value is true, in SparseArray key order, which is ascending
        // contact id.
        ArrayList<Integer> selectedIds = new ArrayList<>();

        for (int i = 0; i < mSelectState.size(); i++) {
            boolean selected = mSelectState.valueAt(i);

            if (selected) {
                selectedIds.add(mSelectState.keyAt(i));
            }
        }

        return selectedIds;
    }
}
