/*
 * Lets a teacher choose who receives a homework (everyone, a set of classes, or a set of student
 * labels) and returns that choice to the calling screen. init reads the token and any earlier
 * choice from the intent, then getPost fetches the classes and labels, rebuilds both lists and
 * restores earlier ticks from a comma-separated index string. Row ticks live in two SparseArrays
 * that the activity and both adapters share; ticking a row in one list clears the other list, so
 * only one kind is ever chosen, and three header checkboxes select a whole group. The checkTop
 * flag lets code change a header checkbox without its listener rewriting the row ticks. Confirm
 * turns the ticks into ids, names and indices in a RESULT_OK intent.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.HomeWorkRecipientBean;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择接收人
 */

public class HomeWorkRecipientActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for the label-adding screen; onActivityResult matches it to reload the lists.
     */
    public static final int ADD_LABEL = 1;

    private TextView tv_right_operate;
    private LinearLayout llAllClass;
    private LinearLayout llAllStudent;
    private LinearLayout llAll;
    private ListView lvClass;
    private ListView lvStudent;
    private LinearLayout llAddLabel;
    private List<HomeWorkRecipientBean.DataBean.ObjectBean.AllClassBean> classList;
    private List<HomeWorkRecipientBean.DataBean.ObjectBean.AllLabelBean> labelList;
    private CheckBox cbAll;
    private CheckBox cbClass;
    private CheckBox cbStudent;
    /**
     * Set to "0" when the all header is ticked and to "" otherwise; it is only logged on confirm
     * and is not put into the result.
     */
    private String recipientId;
    /**
     * "0" means everyone, "1" classes, "2" labels; read from the caller's intent and overwritten
     * on confirm.
     */
    private String recipientType;
    /**
     * Positions of the rows ticked last time, joined by commas (for example "0,2"); used only in
     * onSuccess to restore ticks.
     */
    private String selectIndex;
    private String token;
    private String peopleText;
    /**
     * classSelect and labelSelect collect comma-joined names, and selectIndex1 and selectIndex2
     * comma-joined positions, filled by getClassId and getLabelId.
     */
    private String classSelect;
    private String labelSelect;
    private String selectIndex1;
    private String selectIndex2;

    private MyClassAdapter adapterClass;
    private MyStudentAdapter adapterStudent;

    // 用来控制CheckBox的选中状况
    private SparseArray<Boolean> mSelectClassState = new SparseArray<>();
    /**
     * Maps a label row position to its tick; a missing key reads as false. Both arrays are
     * replaced rather than cleared, and the listeners always read the current field.
     */
    private SparseArray<Boolean> mSelectStudentState = new SparseArray<>();
    /**
     * 0 while the class list is collapsed, 1 while it is shown; studentStatus does the same for
     * the label list.
     */
    private int classStatus;
    private int studentStatus;
    /**
     * One-shot flag: when it is 1, the next header listener that fires sets it back to 0 and
     * returns without touching the row ticks. Code sets it just before changing a header checkbox
     * so that change does not fill or clear rows.
     */
    private int checkTop;

    @Override
    public int inflateContentView() {
        return R.layout.activity_home_work_recipient;
    }

    @Override
    public void findViews() {
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        llAllClass = (LinearLayout) findViewById(R.id.ll_all_class);
        llAllStudent = (LinearLayout) findViewById(R.id.ll_all_student);
        llAll = (LinearLayout) findViewById(R.id.ll_all);
        lvClass = (ListView) findViewById(R.id.lv_class);
        lvStudent = (ListView) findViewById(R.id.lv_student);
        llAddLabel = (LinearLayout) findViewById(R.id.ll_add_label);
        cbAll = (CheckBox) findViewById(R.id.cb_all);
        cbClass = (CheckBox) findViewById(R.id.cb_class);
        cbStudent = (CheckBox) findViewById(R.id.cb_student);
    }

    @Override
    public void init() {
        setTitleText("选择接收人");
        setRightOperateText("确认");
        // An empty string is used when no token is stored; it is sent as is.
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserToken", "");

        recipientType = getIntent().getStringExtra("recipientType");
        selectIndex = getIntent().getStringExtra("selectIndex");
        classSelect = "";
        labelSelect = "";
        selectIndex1 = "";
        selectIndex2 = "";
        recipientId = "";
        classStatus = 0;
        studentStatus = 0;
        checkTop = 0;
        // Missing extras become "" so the equals and length calls below and in onSuccess cannot
        // throw.
        if (selectIndex == null) {
            selectIndex = "";
        }
        if (recipientType == null) {
            recipientType = "";
        }
        // 接收人列表回来之前（或请求失败时）按空列表处理
        classList = new ArrayList<>();
        labelList = new ArrayList<>();
        adapterClass = new MyClassAdapter(this, classList);
        adapterStudent = new MyStudentAdapter(this, labelList);
        // Reopening after an earlier "everyone" choice starts with the all header ticked.
        if (recipientType.equals("0")) {
            cbAll.setChecked(true);
        }
        getPost();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void getPost() {
        // The token is the only body parameter; no progress dialog is started here, but every
        // callback stops one.
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/choiceRecipient");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Stopping the dialog in each callback closes it whether the request succeeds,
                // fails or is cancelled.
                mDialogHelper.stopProgressDialog();
                Log.e("===获取接收人===", result);
                Gson gson = new Gson();
                HomeWorkRecipientBean info = gson.fromJson(result, HomeWorkRecipientBean.class);
                if (info != null) {
                    // Only status 0 replaces the lists; any other status, or an unparsable body,
                    // leaves the lists and ticks unchanged.
                    if (info.status == 0) {
                        classList = info.data.object.allClass;
                        labelList = info.data.object.allLabel;
                        ViewGroup.LayoutParams params = lvClass.getLayoutParams();
                        ViewGroup.LayoutParams params1 = lvStudent.getLayoutParams();
                        // 列表高度按行高乘以条目数撑开
                        params.height = llAll.getHeight() * classList.size();
                        params1.height = llAll.getHeight() * labelList.size();
                        lvClass.setLayoutParams(params);
                        lvStudent.setLayoutParams(params1);
                        // The old ticks refer to the old positions, so both state arrays start
                        // empty for the new lists.
                        mSelectClassState = new SparseArray<>();
                        mSelectStudentState = new SparseArray<>();
                        adapterClass = new MyClassAdapter(HomeWorkRecipientActivity.this, classList);
                        lvClass.setAdapter(adapterClass);
                        adapterStudent = new MyStudentAdapter(HomeWorkRecipientActivity.this, labelList);
                        lvStudent.setAdapter(adapterStudent);
                        if (recipientType.equals("1")) {
                            // The index string is treated as naming every class when its length
                            // plus one equals twice the class count, which holds for single-digit
                            // positions: three classes give "0,1,2", length 5, and 5 + 1 = 6 = 3 *
                            // 2. Then only the header is ticked, and its listener ticks every row.
                            if (selectIndex.length() + 1 == (classList.size() * 2)) {
                                cbClass.setChecked(true);
                            } else {
                                for (int i = 0; i < classList.size(); i++) {
                                    // Wrapping both sides in commas makes the match exact:
                                    // ",0,12," contains ",12," but not ",1,".
                                    if (("," + selectIndex + ",").contains("," + i + ",")) {
                                        mSelectClassState.put(i, true);
                                    }
                                }
                            }
                        }
                        if (recipientType.equals("2")) {
                            for (int i = 0; i < labelList.size(); i++) {
                                if (("," + selectIndex + ",").contains("," + i + ",")) {
                                    mSelectStudentState.put(i, true);
                                }
                            }
                            // Ticks the label header if every label was restored; with no labels
                            // the check finds nothing unticked and ticks it too.
                            setStudentCheck();
                        }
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
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    /**
     * Unticks all three headers, drops every row tick and redraws both lists.
     */
    private void setNull() {
        cbAll.setChecked(false);
        cbClass.setChecked(false);
        cbStudent.setChecked(false);
        mSelectClassState = new SparseArray<>();
        mSelectStudentState = new SparseArray<>();
        adapterClass.notifyDataSetChanged();
        adapterStudent.notifyDataSetChanged();
    }

    @Override
    public void addListeners() {
        llAllClass.setOnClickListener(this);
        llAllStudent.setOnClickListener(this);
        tv_right_operate.setOnClickListener(this);
        llAddLabel.setOnClickListener(this);
        cbAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A pending checkTop is consumed here, so a programmatic change to this header
                // leaves the row state alone.
                if (checkTop == 1) {
                    checkTop = 0;
                    return;
                }
                if (b) {
                    // setNull unticks this same checkbox, so it is ticked again afterwards;
                    // recipientId "0" marks everyone.
                    setNull();
                    cbAll.setChecked(true);
                    recipientId = "0";
                } else {
                    recipientId = "";
                }
            }
        });
        cbClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (checkTop == 1) {
                    checkTop = 0;
                    return;
                } else {
                    // Any real change starts with no class ticks. On tick, every class position is
                    // set, and the other headers and all label ticks are cleared so that only
                    // classes stay chosen.
                    mSelectClassState = new SparseArray<>();
                }
                if (b) {
                    cbAll.setChecked(false);
                    cbStudent.setChecked(false);
                    for (int i = 0; i < classList.size(); i++) {
                        mSelectClassState.put(i, true);
                    }
                    mSelectStudentState = new SparseArray<>();
                    adapterClass.notifyDataSetChanged();
                    adapterStudent.notifyDataSetChanged();
                } else {
                    mSelectClassState = new SparseArray<>();
                    adapterClass.notifyDataSetChanged();
                    recipientId = "";
                }
            }
        });
        cbStudent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (checkTop == 1) {
                    checkTop = 0;
                    return;
                }
                // Same as the class header: a real change rebuilds the label ticks, and ticking
                // clears the other headers and all class ticks.
                mSelectStudentState = new SparseArray<>();
                if (b) {
                    cbAll.setChecked(false);
                    cbClass.setChecked(false);
                    for (int i = 0; i < labelList.size(); i++) {
                        mSelectStudentState.put(i, true);
                    }
                    mSelectClassState = new SparseArray<>();
                    adapterClass.notifyDataSetChanged();
                    adapterStudent.notifyDataSetChanged();
                } else {
                    mSelectStudentState = new SparseArray<>();
                    adapterStudent.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_all_class:
                // Each click toggles whether the class list is shown, tracked in classStatus.
                if (classStatus == 0) {
                    lvClass.setVisibility(View.VISIBLE);
                    classStatus = 1;
                } else {
                    lvClass.setVisibility(View.GONE);
                    classStatus = 0;
                }

                break;
            case R.id.ll_all_student:
                // The add-label row is shown and hidden together with the label list.
                if (studentStatus == 0) {
                    lvStudent.setVisibility(View.VISIBLE);
                    llAddLabel.setVisibility(View.VISIBLE);
                    studentStatus = 1;
                } else {
                    lvStudent.setVisibility(View.GONE);
                    llAddLabel.setVisibility(View.GONE);
                    studentStatus = 0;
                }
                break;
            case R.id.ll_add_label:
                // 新增班级标签
                Intent intent = new Intent().setClass(HomeWorkRecipientActivity.this,
                        MyClassLabelAddActivity.class).putExtra("other", 1);
                startActivityForResult(intent, ADD_LABEL);
                break;
            case R.id.tv_right_operate:
                String recipient = "";
                String recipientName = "";
                // Both getters run before the branch, so the name and index fields for both lists
                // are filled even though at most one is used.
                String classId = getClassId();
                String labelId = getLabelId();
                String selectIndex;
                // The all header wins first, then classes, then labels. With classes 0 and 2
                // ticked, the result is recipientType "1", recipient "<id0>,<id2>" and selectIndex
                // "0,2".
                if (cbAll.isChecked()) {
                    recipientName = "全部";
                    recipientType = "0";
                    selectIndex = "";
                } else if (!classId.equals("")) {
                    recipient = classId;
                    recipientName = classSelect;
                    recipientType = "1";
                    selectIndex = selectIndex1;
                } else if (!labelId.equals("")) {
                    recipient = labelId;
                    recipientName = labelSelect;
                    recipientType = "2";
                    selectIndex = selectIndex2;
                } else {
                    // With nothing chosen, a toast is shown and the screen stays open.
                    showToast("请选择接收人");
                    return;
                }
                Intent mIntent = new Intent();
                // The recipientType and selectIndex keys are the ones init reads, so passing them
                // back when reopening restores the same ticks.
                mIntent.putExtra("recipientType", recipientType);
                mIntent.putExtra("recipient", recipient);
                mIntent.putExtra("peopleName", recipientName);
                mIntent.putExtra("selectIndex", selectIndex);
                setResult(RESULT_OK, mIntent);
                Log.e("======recipientId====", "" + recipientId);
                finish();
                break;
        }
    }

    /**
     * Shows one row per label: the label name, its students' names joined by commas, and a tick
     * bound to mSelectStudentState.
     */
    public class MyStudentAdapter extends BaseAdapter {
        private Context context;
        private List<HomeWorkRecipientBean.DataBean.ObjectBean.AllLabelBean> list;
        private ArrayList<View> pageview;
        private ViewPager mViewPager;
        private LayoutInflater flater;
        private int status;
        private ViewHolder holder;
        private int mSelectedTab;

        public MyStudentAdapter(Context _context, List<HomeWorkRecipientBean.DataBean.ObjectBean.AllLabelBean> _list) {
            this.context = _context;
            this.list = _list;
            this.flater = LayoutInflater.from(_context);
        }

        public MyStudentAdapter(Context _context, List<HomeWorkRecipientBean.DataBean.ObjectBean.AllLabelBean> _list, int status) {
            this.context = _context;
            this.list = _list;
            this.status = status;
            this.flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
            // A new row is inflated on every call and convertView is ignored, so each checkbox is
            // new and has no earlier listener.
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_work_recipient1, null);
            CheckBox cb_1 = ViewHolder.get(view, R.id.cb_1);
            TextView tv_class = ViewHolder.get(view, R.id.tv_class);
            TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            // Names are joined with a trailing comma that is then trimmed, for example "A,B,"
            // becomes "A,B"; a label with no students shows "".
            String stu = "";
            List<HomeWorkRecipientBean.DataBean.ObjectBean.AllLabelBean.StuListBean> list1 = list.get(position).stuList;
            for (int i = 0; i < list1.size(); i++) {
                stu += list1.get(i).name + ",";
            }
            if (stu.length() != 0) {
                stu = stu.substring(0, stu.length() - 1);
            }
            tv_class.setText(list.get(position).labelName);
            tv_name.setText(stu);
            boolean selected = mSelectStudentState.get(position, false);

            // The stored tick is applied before the listener is attached, so drawing the row does
            // not run the toggle.
            if (selected) {
                cb_1.setChecked(true);
            } else {
                cb_1.setChecked(false);
            }
            cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton
                                                     compoundButton, boolean b) {
                    // The stored state is toggled instead of trusting b. Ticking a label drops
                    // every class tick, which keeps the choice to one kind.
                    boolean selected = mSelectStudentState.get(position, false);
                    if (!selected) {
                        mSelectStudentState.put(position, true);
                        mSelectClassState = new SparseArray<>();
                        peopleText = "张三，小明，小红，小黑";
                    } else {
                        // Unticking a row while the header is ticked sets checkTop, so when
                        // setTopNull unticks the header its listener does not clear the remaining
                        // ticks.
                        if (cbStudent.isChecked()) {
                            checkTop = 1;
                        }
                        mSelectStudentState.put(position, false);
                        peopleText = "";
                    }
                    // Headers are cleared, then setStudentCheck ticks the label header again if
                    // every label is now ticked; both lists are redrawn because the other list's
                    // ticks may have been dropped.
                    setTopNull();
                    setStudentCheck();
                    adapterStudent.notifyDataSetChanged();
                    adapterClass.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Shows one row per class with its name and class master name, plus a tick bound to
     * mSelectClassState.
     */
    public class MyClassAdapter extends BaseAdapter {
        private Context context;
        private List<HomeWorkRecipientBean.DataBean.ObjectBean.AllClassBean> list;
        private ArrayList<View> pageview;
        private ViewPager mViewPager;
        private LayoutInflater flater;
        private int status;
        private ViewHolder holder;
        private int mSelectedTab;

        public MyClassAdapter(Context _context, List<HomeWorkRecipientBean.DataBean.ObjectBean.AllClassBean> _list) {
            this.context = _context;
            this.list = _list;
            this.flater = LayoutInflater.from(_context);
        }

        public MyClassAdapter(Context _context, List<HomeWorkRecipientBean.DataBean.ObjectBean.AllClassBean> _list, int status) {
            this.context = _context;
            this.list = _list;
            this.status = status;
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
            // As in MyStudentAdapter, a new row is inflated each time and the tick is set before
            // the listener is attached.
            View view = LayoutInflater.from(context).inflate(R.layout.item_home_work_recipient, null);
            TextView tv_class = ViewHolder.get(view, R.id.tv_class);
            TextView tv_teacher = ViewHolder.get(view, R.id.tv_teacher);
            CheckBox cb_1 = ViewHolder.get(view, R.id.cb_1);
            tv_class.setText(list.get(position).className);
            tv_teacher.setText(list.get(position).classMasterName);
            boolean selected = mSelectClassState.get(position, false);
            Log.e("selected===", "" + selected);
            if (selected) {
                cb_1.setChecked(true);
            } else {
                cb_1.setChecked(false);
            }
            cb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton
                                                     compoundButton, boolean b) {
                    // The stored state is toggled, recipientId is cleared, and ticking a class
                    // drops every label tick.
                    boolean selected = mSelectClassState.get(position, false);
                    recipientId = "";
                    if (!selected) {
                        mSelectClassState.put(position, true);
                        mSelectStudentState = new SparseArray<>();
                        peopleText = "张三，小明，小红，小黑";
                    } else {
                        // As for labels, checkTop keeps the header untick from clearing the other
                        // class ticks.
                        if (cbClass.isChecked()) {
                            checkTop = 1;
                        }
                        mSelectClassState.put(position, false);
                        peopleText = "";
                    }
                    setTopNull();
                    setClassCheck();
                    adapterStudent.notifyDataSetChanged();
                    adapterClass.notifyDataSetChanged();
                }
            });
            return view;
        }
    }

    /**
     * Unticks the three headers; each header's listener fires only if its state actually changes.
     */
    private void setTopNull() {
        cbAll.setChecked(false);
        cbClass.setChecked(false);
        cbStudent.setChecked(false);
    }

    /**
     * Joins the classesId values of ticked rows in list order, for example positions 0 and 2 give
     * "<id0>,<id2>", while also appending their names to classSelect and their positions to
     * selectIndex1. It returns "" when no class is ticked.
     */
    private String getClassId() {
        String recipientId = "";
        for (int i = 0; i < classList.size(); i++) {
            boolean selected = mSelectClassState.get(i, false);
            if (selected == true) {
                recipientId += classList.get(i).classesId + ",";
                classSelect += classList.get(i).className + ",";
                selectIndex1 += i + ",";
            }
        }
        // The trailing comma is trimmed only when at least one class was appended, so an empty
        // result is never cut.
        if (!recipientId.equals("")) {
            recipientId = recipientId.substring(0, recipientId.length() - 1);
            classSelect = classSelect.substring(0, classSelect.length() - 1);
            selectIndex1 = selectIndex1.substring(0, selectIndex1.length() - 1);
        }
        return recipientId;
    }

    /**
     * Same as getClassId, for labels: joins label ids and fills labelSelect and selectIndex2.
     */
    private String getLabelId() {
        String recipientId = "";
        for (int i = 0; i < labelList.size(); i++) {
            boolean selected = mSelectStudentState.get(i, false);
            if (selected == true) {
                recipientId += labelList.get(i).id + ",";
                labelSelect += labelList.get(i).labelName + ",";
                selectIndex2 += i + ",";
            }
        }
        if (!recipientId.equals("")) {
            recipientId = recipientId.substring(0, recipientId.length() - 1);
            labelSelect = labelSelect.substring(0, labelSelect.length() - 1);
            selectIndex2 = selectIndex2.substring(0, selectIndex2.length() - 1);
        }
        return recipientId;
    }

    /**
     * y becomes 1 if any class is unticked. If none is unticked (including when there are no
     * classes), the header is ticked with checkTop set so its listener does not refill the rows.
     */
    private void setClassCheck() {
        int y = 0;
        for (int i = 0; i < classList.size(); i++) {
            boolean selected = mSelectClassState.get(i, false);
            if (!selected) {
                y = 1;
            }
        }
        if (y == 0) {
            checkTop = 1;
            cbClass.setChecked(true);
        }
    }

    /**
     * Same check for labels, driving the label header.
     */
    private void setStudentCheck() {
        int y = 0;
        for (int i = 0; i < labelList.size(); i++) {
            boolean selected = mSelectStudentState.get(i, false);
            if (!selected) {
                y = 1;
            }
        }
        if (y == 0) {
            checkTop = 1;
            cbStudent.setChecked(true);
        }
    }

    /**
     * After a label is added, both lists are fetched again. onSuccess rebuilds the ticks from the
     * selectIndex the screen opened with, so ticks made since then are not kept.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == ADD_LABEL) {
                getPost();
            }
        }
    }

}
