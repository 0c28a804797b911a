/*
 * Shows a teacher how far one homework assignment has got and lets them follow it up. init reads
 * the login token, builds the two tabs and posts the assignment id to the schedule service. The
 * reply is split into students who have viewed the work and students who have not, and the header,
 * the tab highlight and a ListView sized to its rows are filled from it. Each tab has its own
 * SparseArray of selected list positions, which the row adapters, select-all and the id builders
 * share. Commenting on viewed students or reminding unviewed ones posts their comma-joined ids,
 * then fetches the schedule again.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.InputFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.HomeWorkProgressBean;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.bm.dingdongteacher.views.ReasonDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*作业进度*/

public class HomeWorkProgressActivity extends BaseActivity implements View.OnClickListener {

    public static String tabId;

    private TextView tv_right_operate;//作业内容
    private ListView lvProgress;//列表
    private CheckBox cbAll;//全选
    private TextView tvStatusAll;//  提醒 评论
    //联系人
    private TextView tvTeacher; //老师
    private TextView tvSubject;  //科目
    private TextView tvClass;  //班级
    private TextView tvComment; //评价


    /**
     * Read from shared preferences in init; it is sent with the comment and remind requests but
     * not with the schedule fetch.
     */
    private String token;  //token
    private String workId;  //作业id
    /**
     * Set as a side effect of getAlreadyRead; the remind branch uses a local of the same name
     * instead.
     */
    private String studentId = "";  //学生id 用逗号分隔

    ViewGroup.LayoutParams lParam;   //ListView的LayoutParams

    private LinearLayout llAll;    //全选
    private LinearLayout llClass;

    /**
     * Rows of the viewed tab, and below them the unviewed tab; both stay null until the first
     * successful fetch, which is why the tab and select code checks for null.
     */
    private List<HomeWorkProgressBean.DataBean.ObjectBean.AlreadyReadBean> alreReadList;
    private List<HomeWorkProgressBean.DataBean.ObjectBean.NoReadBean> noReadList;
    private myAdapter adapterMy;
    private myAdapter1 adapterMy1;

    /**
     * Set to 1 when no viewed student has isComment "0", and allRemind likewise for isRemind; a
     * value of 1 makes the action button show a toast instead of sending anything.
     */
    private int allAppraise;//是否全部评论  1 全部评论
    private int allRemind;

    /**
     * Tracks the select-all toggle: 0 means the next click on ll_all selects, 1 means it clears.
     */
    private int checkStatus;  //0未全选 1已全选
    /**
     * Keys are row positions in alreReadList, values mean the row is ticked; mSelectState1 does
     * the same for noReadList, so an entry is only meaningful while its list is unchanged.
     */
    private SparseArray<Boolean> mSelectState;  //选中状态
    private SparseArray<Boolean> mSelectState1;

    ///头部切换
    private int mSelectedTab;
    static final int NOF_TABS = 2;  //两个切换
    /**
     * One RelativeLayout per entry of TAB_NAMES, and each carries a TabHolder as its tag.
     */
    private RelativeLayout[] mTabs = new RelativeLayout[NOF_TABS]; // 两个切换内容  内容有图标
    static final String[] TAB_NAMES = {"已查看", "未查看"};   // 两个切换内容


    @Override
    public int inflateContentView() {
        return R.layout.activity_home_work_progress;
    }

    @Override
    public void findViews() {
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        lvProgress = (ListView) findViewById(R.id.lv_progress);
        cbAll = (CheckBox) findViewById(R.id.cb_all);
        tvStatusAll = (TextView) findViewById(R.id.tv_status_all);

        llAll = (LinearLayout) findViewById(R.id.ll_all); //全选
        llClass = (LinearLayout) findViewById(R.id.ll_class);


        tvTeacher = (TextView) findViewById(R.id.tv_teacher);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvComment = (TextView) findViewById(R.id.tv_comment);
    }

    /**
     * Order matters: the selection maps exist before initData builds the tabs, and lParam and
     * workId are set before getProgressPost, whose callback reads both.
     */
    @Override
    public void init() {
        setTitleText("作业进度");
        setRightOperateText("作业内容");  //右侧文字

        SharedPreferences sp = getSharedPreferences("user_info", MODE_PRIVATE);
        token = sp.getString("UserToken", "");

        checkStatus = 0;
        mSelectState = new SparseArray<>();
        mSelectState1 = new SparseArray<>();
        // mSelectedTab is still its default 0 here, so the viewed tab starts highlighted.
        initData();

        lParam = lvProgress.getLayoutParams();
        workId = getIntent().getStringExtra("workId");

        getProgressPost();

    }

    /**
     * Posts only workId and, on success with a numeric status of 0, refreshes the header, the
     * summary flags and the list for the current tab. A failed, non-zero or null reply leaves the
     * screen as it was.
     */
    private void getProgressPost() {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/WorkSchedule");
        params.addParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===作业进度===", result);
                Gson gson = new Gson();
                HomeWorkProgressBean info = gson.fromJson(result, HomeWorkProgressBean.class);
                // Gson returns null for an empty body, so the null check keeps a blank reply from
                // reaching info.data.
                if (info != null && info.status == 0) {
                    HomeWorkProgressBean.DataBean.ObjectBean progressData = info.data.object;
                    alreReadList = info.data.object.alreadyRead;
                    noReadList = info.data.object.noRead;

                    tvTeacher.setText(progressData.teacherName + "的老师");  //老师
                    tvSubject.setText(progressData.subject);   //科目
                    tvClass.setText(progressData.className);  //班级
                    tvComment.setText(progressData.commentCount); //评价

                    // Clears the unviewed-tab selection on every refresh; the viewed-tab selection
                    // is cleared by the caller instead (commentPost and onTabSelected).
                    mSelectState1 = new SparseArray<>();
                    boolean hasUncommented = false;
                    boolean hasUnreminded = false;
                    // Scans for any viewed student still without a comment, for example isComment
                    // values "1","0","1" set hasUncommented and leave allAppraise unchanged.
                    // allAppraise is only ever raised to 1 here and is not reset when a later
                    // reply has an uncommented row.
                    for (int i = 0; i < alreReadList.size(); i++) {
                        if (alreReadList.get(i).isComment.equals("0")) {
                            hasUncommented = true;
                        }
                    }
                    if (!hasUncommented) {
                        allAppraise = 1;
                    }
                    for (int i = 0; i < noReadList.size(); i++) {
                        if (noReadList.get(i).isRemind.equals("0")) {
                            hasUnreminded = true;
                        }
                    }
                    if (!hasUnreminded) {
                        allRemind = 1;
                    }

                    // Rebuilds the adapter for whichever tab is showing, so a refresh started from
                    // commentPost or remindPost lands on the current tab.
                    if (mSelectedTab == 0) {
                        // The ListView is given a fixed height of one llClass height per row, for
                        // example 60 px times 5 students gives 300 px, so every row is laid out at
                        // once; getHeight is 0 until llClass has been measured.
                        lParam.height = llClass.getHeight() * alreReadList.size();
                        lvProgress.setLayoutParams(lParam);
                        adapterMy = new myAdapter(HomeWorkProgressActivity.this, alreReadList);
                        lvProgress.setAdapter(adapterMy);
                    } else {
                        lParam.height = llClass.getHeight() * noReadList.size();
                        lvProgress.setLayoutParams(lParam);
                        adapterMy1 = new myAdapter1(HomeWorkProgressActivity.this, noReadList);
                        lvProgress.setAdapter(adapterMy1);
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

    /**
     * Wires both tab views: each gets its label, a TabHolder tag with its index and a click
     * listener that leads to onTabSelected.
     */
    private void initData() {
        int[] tabReses = {R.id.carpool_tab0, R.id.carpool_tab1};
        // 初始tab
        for (int i = 0; i < 2; i++) {
            mTabs[i] = (RelativeLayout) findViewById(tabReses[i]);
            TextView txt = (TextView) mTabs[i].findViewById(R.id.tab_text);   // 两个文字
            ImageView icon = (ImageView) mTabs[i].findViewById(R.id.tab_img);   //两个图片
            TabHolder tabHolder = new TabHolder();
            tabHolder.mIndex = i;
            tabHolder.mTabTxt = txt;
            tabHolder.mTabImg = icon;
            tabHolder.mTabTxt.setText(TAB_NAMES[i]);   //设置文字内容
            // The selected tab gets blue text and a visible icon; the other gets black text and an
            // INVISIBLE icon, which keeps its space in the layout.
            if (i == mSelectedTab) {  // 第一次是 0
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.text_blue));

                tabHolder.mTabImg.setVisibility(View.VISIBLE);
            } else {  // 第二次是 1
                tabHolder.mTabImg.setVisibility(View.INVISIBLE);
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.black));
            }

            mTabs[i].setTag(tabHolder);
            mTabs[i].setOnClickListener(new TabOnClickListener());

        }
    }

    /**
     * Switches the visible tab, and does nothing if tabIndex is already selected. Both selection
     * maps are dropped, the list and its height are rebuilt from the cached lists, and select-all
     * is reset. The action label becomes comment for the viewed tab and remind for the unviewed
     * tab.
     */
    private void onTabSelected(int tabIndex) {
        TabHolder holder = (TabHolder) mTabs[tabIndex].getTag();

        // Styling the old tab is done before mSelectedTab is overwritten, because mSelectedTab
        // still points at it there.
        if (holder.mIndex != mSelectedTab) {
            holder.mTabImg.setVisibility(View.VISIBLE);
            holder.mTabTxt.setTextColor(getResources().getColor(R.color.text_blue));
            ((TabHolder) mTabs[mSelectedTab].getTag()).mTabImg.setVisibility(View.INVISIBLE);
            ((TabHolder) mTabs[mSelectedTab].getTag()).mTabTxt.setTextColor(getResources().getColor(R.color.black));
            //       选中tab改变
            mSelectedTab = holder.mIndex;
            mSelectState = new SparseArray<>();
            mSelectState1 = new SparseArray<>();
            if (mSelectedTab == 0) {
                // The lists are null before the first fetch succeeds, so the row count falls back
                // to 0 and the adapter is built over a null list, whose getCount also returns 0.
                lParam.height = llClass.getHeight() * (alreReadList == null ? 0 : alreReadList.size());
                lvProgress.setLayoutParams(lParam);
                adapterMy = new myAdapter(this, alreReadList);
                lvProgress.setAdapter(adapterMy);
            } else {
                lParam.height = llClass.getHeight() * (noReadList == null ? 0 : noReadList.size());
                lvProgress.setLayoutParams(lParam);
                adapterMy1 = new myAdapter1(this, noReadList);
                lvProgress.setAdapter(adapterMy1);
            }
            //  选中tab改变
            cbAll.setChecked(false);
            // Keeps the select-all toggle in step with the unchecked box, so the next ll_all click
            // selects again.
            checkStatus = 0;
            if (mSelectedTab == 0) {
                tvStatusAll.setText("评价");
            } else {
                tvStatusAll.setText("提醒");
            }
        }
    }

    @Override
    public void addListeners() {
        llAll.setOnClickListener(this);
        tv_right_operate.setOnClickListener(this);
        tvStatusAll.setOnClickListener(this);
    }


    /**
     * Handles the select-all row, the comment/remind action and the assignment-content link. The
     * action branch checks the all-done flag first, then requires at least one ticked row before
     * commenting (through the dialog) or reminding.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_all:  //全选
                // checkStatus becomes 1 even when checkAll finds nothing to select and unticks the
                // box itself, so in that case the next click runs cancelAll.
                if (checkStatus == 0) {
                    checkAll();
                    checkStatus = 1;
                } else {
                    cancelAll();
                    cbAll.setChecked(false);
                    checkStatus = 0;
                }
                break;
            case R.id.tv_status_all:  //评价或提醒
                if (mSelectedTab == 0) {
                    if (allAppraise == 1) {
                        showToast("已经评论了所有的作业");
                    } else {
                        // getAlreadyRead returns "" when no row is ticked or the list is null,
                        // which is what the empty check below catches.
                        studentId = getAlreadyRead();
                        if (studentId.equals("")) {
                            showToast("请选择学生");
                        } else {
                            showDialog();
                        }
                    }
                } else {
                    if (allRemind == 1) {
                        showToast("已经提醒了所有的人员");
                    } else {
                        // Remind skips the dialog and posts the ticked unviewed ids at once.
                        String studentId = getNoRead();
                        if (studentId.equals("")) {
                            showToast("请选择学生");
                        } else {
                            remindPost(studentId);
                        }
                    }
                }
                break;

            // Hands the same workId to the detail screen.
            case R.id.tv_right_operate: //作业内容
                startActivity(
                        new Intent(this, HomeWorkDetailActivity.class)
                                .putExtra("workId", workId)
                );
                break;
        }
    }

    /*提醒*/
    private void remindPost(String id) {
        // Sends workId, token and the comma-joined ids of the ticked unviewed students.
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/remindMessage");
        params.addParameter("workId", workId);
        params.addParameter("token", token);
        params.addParameter("studentId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===提醒===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    // optString yields "" for a missing field, so a reply without status counts as
                    // failure and its msg, possibly empty, is toasted; a non-JSON body only prints
                    // the JSONException.
                    if (status.equals("0")) {
                        showToast("提醒成功");
                        mSelectState1 = new SparseArray<>();
                        // The fetch is asynchronous, so onTabSelected(1) runs before new data
                        // arrives; when the unviewed tab is already showing it does nothing and
                        // the list is rebuilt in getProgressPost's callback.
                        getProgressPost();
                        onTabSelected(1);
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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

    //弹窗
    private void showDialog() {
        // Opens a comment dialog each time it is called, since a new ReasonDialog is created on
        // every call.
        final ReasonDialog dialog = new ReasonDialog(this, R.style.custom_dialog_style);  //自定义类

        if (!dialog.isShowing()) {
            dialog.show();  //显示弹窗
        }

        EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
        // Caps the comment at 70 characters.
        et_dialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(70)});

        dialog.confirm(new View.OnClickListener() { //弹窗的确定按钮
            @Override
            public void onClick(View view) {
                // The text is trimmed, so input made only of spaces counts as empty and gets the
                // enter-comment toast.
                String contentText = dialog.getmEditText().getText().toString().trim();
                if (!"".equals(contentText) || contentText.length() > 0) {
                    // The ids are gathered again at confirm time, so they match the ticks at that
                    // moment; the dialog is dismissed right after the request is started, without
                    // waiting for its result.
                    String studentId = getAlreadyRead();
                    commentPost(studentId, contentText);
                    dialog.dismiss();    //  请求后将弹窗影藏

                } else {
                    showToast("请输入评价");
                }
            }
        });
    }

    /**
     * Sends workId, token, the comma-joined viewed ids and the comment text; success is judged by
     * the string status "0" in the same way as remindPost.
     */
    private void commentPost(String studentId, String contentText) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/commentWork");
        params.addParameter("workId", workId);
        params.addParameter("token", token);
        params.addParameter("studentId", studentId);//已读的学生id 逗号分隔
        params.addParameter("comment", contentText);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===提交评价===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        showToast("评价成功");
                        // Drops the viewed-tab ticks before refetching, because getProgressPost
                        // only resets the unviewed map; onTabSelected(0) changes nothing when that
                        // tab is already showing.
                        mSelectState = new SparseArray<>();
                        getProgressPost();
                        onTabSelected(0);
                    } else {
                        showToast(msg);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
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

    /*获取已查看的id*/
    private String getAlreadyRead() {
        // Joins the studentId of every ticked viewed row with commas, in list order, and also
        // stores the result in the studentId field.
        Log.e("作业",mSelectState.toString());
        studentId = "";
        for (int i = 0; alreReadList != null && i < alreReadList.size(); i++) {
            boolean selected = mSelectState.get(i, false);
            if (selected) {
                studentId = studentId + alreReadList.get(i).studentId + ",";
            }
        }
        // Removes the trailing comma, for example ticks at positions 0 and 2 with ids 11 and 13
        // build "11,13," and return "11,13"; with nothing ticked "" is returned unchanged.
        if (!studentId.equals("")) {
            studentId = studentId.substring(0, studentId.length() - 1);
        }
        Log.e("studentId==", studentId);
        return studentId;
    }

    /*未查看  提醒*/
    private String getNoRead() {
        // Same joining as getAlreadyRead over noReadList and mSelectState1, but into a local, and
        // a null list gives "".
        String studentId = "";
        if (noReadList != null) {
            for (int i = 0; i < noReadList.size(); i++) {
                boolean selected = mSelectState1.get(i, false);
                if (selected) {
                    studentId = studentId + noReadList.get(i).studentId + ",";
                }
            }
            if (!studentId.equals("")) {
                studentId = studentId.substring(0, studentId.length() - 1);
            }
        }
        return studentId;

    }


    //全选
    private void checkAll() {
        // Ticks the box first, then marks only the rows still actionable (isComment or isRemind
        // "0"); rows already handled stay unticked.
        cbAll.setChecked(true);
        boolean anySelected = false;
        if (mSelectedTab == 0) {

            if (alreReadList != null) {
                for (int i = 0; i < alreReadList.size(); i++) {
                    // Positions already in the map from a manual tick are only overwritten with
                    // true, never cleared, here.
                    if (alreReadList.get(i).isComment.equals("0")) {
                        mSelectState.put(i, true);
                        anySelected = true;
                    }
                }
                adapterMy.notifyDataSetChanged();
                // When every row was already handled, the box is unticked again and a toast says
                // everything is done.
                if (anySelected == false) {
                    cbAll.setChecked(false);
                    showToast("已经评论了所有的作业");
                }
            }
        } else {
            if (noReadList != null) {
                for (int i = 0; i < noReadList.size(); i++) {
                    if (noReadList.get(i).isRemind.equals("0")) {
                        mSelectState1.put(i, true);
                        anySelected = true;
                    }
                }
                adapterMy1.notifyDataSetChanged();
                if (anySelected == false) {
                    cbAll.setChecked(false);
                    showToast("已经提醒了所有的人员");
                }
            }
        }
    }

    //不全选
    private void cancelAll() {
        // Both maps are cleared whatever the tab, so selections cannot carry over to the other
        // tab.
        mSelectState.clear();
        mSelectState1.clear();
        if (mSelectedTab == 0) {
            // adapterMy is null until the viewed tab has been built once; this branch checks for
            // that, the unviewed branch does not.
            if (adapterMy != null) {
                adapterMy.notifyDataSetChanged();
            }
        } else {
            adapterMy1.notifyDataSetChanged();
        }
    }

    //内部类
    private class TabHolder {
        /**
         * Ties a tab view back to its index in mTabs, which is how a click finds the tab it
         * belongs to.
         */
        int mIndex;  //索引
        TextView mTabTxt; //文字
        ImageView mTabImg;// 图片
    }

    /**
     * Reads the index from the clicked view's TabHolder tag, so it only works on views tagged in
     * initData.
     */
    private class TabOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int index = ((TabHolder) v.getTag()).mIndex;

            onTabSelected(index);
        }

    }

    /**
     * Row adapter for the viewed tab; tick state comes from and goes to the activity's
     * mSelectState, keyed by row position.
     */
    public class myAdapter extends BaseAdapter {

        private ViewPager mViewPager;
        private ArrayList<View> pageview;
        private ViewHolder holder;
        private Context context;
        private List<HomeWorkProgressBean.DataBean.ObjectBean.AlreadyReadBean> list;
        private LayoutInflater flater;

        public myAdapter(Context _context, List<HomeWorkProgressBean.DataBean.ObjectBean.AlreadyReadBean> _list) {
            this.context = _context;
            this.list = _list;
            this.flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            // A null list, as before the first fetch, gives an empty list.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is never reused, so no listener
            // or check state carries over from another position.
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_work_progress, null);

            final TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            final TextView tv_status = ViewHolder.get(view, R.id.tv_status);
            final CheckBox cb_1 = ViewHolder.get(view, R.id.cb_1);
            ImageView iv_headImg = ViewHolder.get(view, R.id.iv_headImg);

            String isComment = list.get(position).isComment;
            int sex = list.get(position).sex;

            tv_name.setText(list.get(position).studentName);
            // Rows with isComment "0" are shown as not yet commented and can be tapped; commented
            // rows get grey text and a non-clickable checkbox.
            if (isComment.equals("0")) {
                tv_status.setText("未评价");
                tv_status.setTextColor(getResources().getColor(R.color.text_blue));
                cb_1.setClickable(true);
            } else {
                tv_status.setText("已评价");
                tv_status.setTextColor(getResources().getColor(R.color.text_grey));
                cb_1.setClickable(false);
            }
            // The tick is restored from the map before the listener is attached, so restoring it
            // does not itself flip the map.
            boolean selected = mSelectState.get(position, false);
            if (selected) {
                cb_1.setChecked(true);
            } else {
                cb_1.setChecked(false);
            }
            // sex 1 selects people3 and any other value people4.
            if (sex == 1) {
                iv_headImg.setBackgroundResource(R.mipmap.people3);
            } else {
                iv_headImg.setBackgroundResource(R.mipmap.people4);
            }
            // The listener toggles the stored value rather than using the new checked state, so
            // the map stays right only while each real change fires exactly once; for example an
            // absent entry becomes true, and a second tap sets it false.
            cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    boolean wasSelected = mSelectState.get(position, false);
                    if (!wasSelected) {
                        mSelectState.put(position, true);
                    } else {
                        mSelectState.put(position, false);
                    }
                }
            });
            return view;
        }
    }

    /**
     * Row adapter for the unviewed tab, built like myAdapter but reading isRemind and storing
     * ticks in mSelectState1.
     */
    public class myAdapter1 extends BaseAdapter {

        private ViewPager mViewPager;
        private ArrayList<View> pageview;
        private ViewHolder holder;
        private Context context;
        private List<HomeWorkProgressBean.DataBean.ObjectBean.NoReadBean> list;
        private LayoutInflater flater;

        public myAdapter1(Context _context, List<HomeWorkProgressBean.DataBean.ObjectBean.NoReadBean> _list) {
            this.context = _context;
            this.list = _list;
            this.flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // As in myAdapter, a fresh row per call means the listener attached below is the only
            // one on this checkbox.
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_work_progress, null);

            final TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            final TextView tv_status = ViewHolder.get(view, R.id.tv_status);
            final CheckBox cb_1 = ViewHolder.get(view, R.id.cb_1);
            ImageView iv_headImg = ViewHolder.get(view, R.id.iv_headImg);

            String isRemind = list.get(position).isRemind;
            int sex = list.get(position).sex;

            tv_name.setText(list.get(position).studentName); //名字
            // Rows with isRemind "0" are not yet reminded and stay tappable; reminded rows are
            // grey and their checkbox is not clickable.
            if (isRemind.equals("0")) {   //0未提醒 1是提醒
                tv_status.setText("未提醒");
                tv_status.setTextColor(getResources().getColor(R.color.text_blue));
                cb_1.setClickable(true);
            } else {
                tv_status.setText("已提醒");
                tv_status.setTextColor(getResources().getColor(R.color.text_grey));
                cb_1.setClickable(false);
            }
            if (sex == 1) {  //性别
                iv_headImg.setBackgroundResource(R.mipmap.people3);
            } else {
                iv_headImg.setBackgroundResource(R.mipmap.people4);
            }

            // Restored from mSelectState1 before the listener is attached, so this setChecked does
            // not change the map.
            boolean selected = mSelectState1.get(position, false);  //是否被点击
            if (selected) {
                cb_1.setChecked(true);
            } else {
                cb_1.setChecked(false);
            }

            // Flips the stored value for this position on each change, mirroring myAdapter;
            // getNoRead later reads these entries.
            cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    boolean wasSelected = mSelectState1.get(position, false);
                    if (!wasSelected) {
                        mSelectState1.put(position, true);
                    } else {
                        mSelectState1.put(position, false);
                    }
                }
            });
            return view;
        }
    }
}
