/*
 * Lets the teacher pick students, grouped by class, and save them under a new label name. A search
 * box reloads the grouped student list from the server on every text change. Each class row holds
 * an inner list whose checkable rows add or remove a "studentId@classesId" key in selectList.
 * Because selectList lives in the activity, choices survive re-searches and adapter rebuilds. The
 * confirm button joins the keys into studentId and asks for a name in a dialog, and submitPost
 * sends both. On success the screen closes, returning RESULT_OK when it was opened with extra
 * other equal to 1.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.ClassLabelAddBean;
import com.bm.dingdongteacher.dialog.ChangeNameDialog;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyClassLabelAddActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView lvLabelAdd;
    private myAdapter adapterClass;
    private DialogTeacherAdapter adapterDialog;
    private TextView phone, albums, photograph;
    private View topView;
    private TextView tv_title;
    private ImageView ivBack;
    private Dialog builder;
    private LinearLayout cancel;
    private TextView tv_right_operate;
    private EditText etSearch;
    /**
     * Selected keys of the form studentId@classesId, in click order. Every inner adapter shares
     * this list, and onClick reads it to build the request.
     */
    private ArrayList<String> selectList;

    private ArrayList<String> list;
    private ArrayList<ClassLabelAddBean.Data.ListEntity> labelAddList;
    private PopupWindow popWindow;

    /**
     * Every text change, including each typed or deleted character, starts a new search with the
     * trimmed box text.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            studentName = etSearch.getText().toString().trim();
            getLabelAddPost();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private String studentId, token, studentName;
    /**
     * Keyed by student id. An entry is set false when a row is drawn, true when the row is
     * selected, and removed when it is deselected.
     */
    private SparseArray<Boolean> studentState;
    /**
     * Extra "other" from the starting intent, 0 when absent. Only the value 1 makes a successful
     * save set RESULT_OK.
     */
    private int other;

    @Override
    public int inflateContentView() {
        return R.layout.activity_class_label_add;
    }

    @Override
    public void findViews() {
        lvLabelAdd = (PullToRefreshListView) findViewById(R.id.lv_label_add);
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        etSearch = (EditText) findViewById(R.id.et_search);
    }

    @Override
    public void init() {
        setTitleText("新增标签");
        setRightOperateText("确认");


        studentId = "";
        studentName = "";
        studentState = new SparseArray<>();
        selectList = new ArrayList<String>();
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = sp.getString("UserToken", "");
        other = getIntent().getIntExtra("other", 0);

        // The initial load sends an empty studentName before any typing.
        getLabelAddPost();

        etSearch.addTextChangedListener(watcher);
    }


    /**
     * Posts the token and the current search text; a status 0 reply replaces labelAddList and the
     * adapter. Several requests can be in flight while typing, and their replies may arrive in any
     * order.
     */
    private void getLabelAddPost() {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/getStudentList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("studentName", studentName);
        // The search text is captured per request so the callback can compare it with studentName
        // at reply time. Typing "Li" sends requests for "L" and "Li"; if the "L" reply arrives
        // last, "L" differs from "Li" and that reply is dropped.
        final String name = studentName;
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===班级标签列表===", result);
                Gson gson = new Gson();
                ClassLabelAddBean info = gson.fromJson(result, ClassLabelAddBean.class);
                if (info != null) {
                    // 只显示最后一次搜索的结果；已选的学生保留在selectList
                    if (0 == info.status && name.equals(studentName)) {
                        labelAddList = info.data.object;
                        adapterClass = new myAdapter(MyClassLabelAddActivity.this, labelAddList);
                        lvLabelAdd.setAdapter(adapterClass);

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


    @Override
    public void addListeners() {
        tv_right_operate.setOnClickListener(this);
        lvLabelAdd.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Returning false leaves the long press unconsumed, so it has no effect of its own
                // here.
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right_operate:
                // studentId is rebuilt from scratch on each press. Keys 12@3 and 15@4 give
                // "12@3,15@4,", and the trailing comma is cut below, leaving "12@3,15@4".
                studentId = "";
                for (int i = 0; i < selectList.size(); i++) {
                    studentId = studentId + selectList.get(i) + ",";
                }
                // With nothing selected no dialog opens, and the toast asks for a selection.
                if (selectList.size() == 0) {
                    showToast("请选择标签");
                } else {
                    studentId = studentId.substring(0, studentId.length() - 1);
                    showDialog();
                }
                break;
            default:
                break;

        }


    }

    /**
     * Shows the name dialog with a 20-character limit. Confirming with a trimmed empty name only
     * shows a prompt; otherwise submitPost runs. The dialog is not dismissed here; on success the
     * activity finishes.
     */
    private void showDialog() {
        final ChangeNameDialog dialog = new ChangeNameDialog(this, R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // 设置标题
        ((TextView) dialog.findViewById(R.id.change_name_dialog_dialog_title_tv)).setText("标签名");
        ((TextView) dialog.findViewById(R.id.change_name_dialog_dialog_title_tv_ts)).setText("最多输入20个字符");
        ((EditText) dialog.findViewById(R.id.change_name_dialog_nickname)).setHint("");
        ((EditText) dialog.findViewById(R.id.change_name_dialog_nickname)).setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String labelName = dialog.getmEditText().getText().toString().trim();
                if ("".equals(labelName) && labelName.length() <= 0) {
                    showToast("请输入标签名");
                } else {
                    submitPost(labelName);
                }
            }
        });
    }

    /**
     * Sends the token, the joined studentId string, type "0" and the label name. Status "0" toasts
     * success and finishes. Any other status, including a missing one, toasts failure and keeps
     * the screen open for another try.
     */
    private void submitPost(String labelName) {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/submittedCheck");
        params.addParameter("token", token);
        params.addParameter("studentId", studentId);
        params.addParameter("type", "0");
        params.addBodyParameter("labelName", labelName);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    if (status.equals("0")) {
                        showToast("新增标签成功");
                        if (other == 1) {
                            // The result is set only when other is 1, before finish, so a caller
                            // that started this screen for a result gets RESULT_OK; otherwise the
                            // default result is returned.
                            setResult(RESULT_OK);
                        }
                        finish();
                    } else {
                        showToast("新增标签失败");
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
     * Adapter for the student rows inside one class row. Its selection state lives in the
     * activity's selectList and studentState, not in the adapter.
     */
    public class myAdapter1 extends BaseAdapter {
        private Context context;
        private List<ClassLabelAddBean.Data.ListEntity.ListEntity1> list;
        private LayoutInflater flater;
        private int mSelectedTab;
        private ViewPager mViewPager;
        private ArrayList<View> pageview;
        private ViewHolder holder;


        public myAdapter1(Context _context, List<ClassLabelAddBean.Data.ListEntity.ListEntity1> _list) {
            context = _context;
            list = _list;
            flater = LayoutInflater.from(_context);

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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused; the check mark is
            // restored from selectList below.
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_class_label1, null);
            TextView tv_name = ViewHolder.get(view1, R.id.tv_name);
            final CheckBox cb_1 = ViewHolder.get(view1, R.id.cb_1);
            int studentStatus = list.get(position).status;
            tv_name.setText(list.get(position).studentName);
            final int studentId = list.get(position).studentId;
            int classesId = list.get(position).classesId;
            // Key combining student and class ids, so student 12 in class 3 gives "12@3". The same
            // student in two classes yields two distinct keys.
            final String labelId=studentId+"@"+classesId;

            // Drawing a row resets its studentState entry to false, even when the row's key is in
            // selectList.
            studentState.put(studentId, false);
            for (int i = 0; i < selectList.size(); i++) {
                if (selectList.get(i).equals(labelId)){
                    cb_1.setChecked(true);
                }
            }


            // Clicking the row toggles selection: an unchecked row adds its key, a checked one
            // removes it. The checkbox is flipped afterwards to match.
            view1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!cb_1.isChecked()) {
                        studentState.put(studentId, true);
                        //如果没有选中,就添加到selectList
                        selectList.add(labelId);
                    }else{
                        //如果已经选中,就从selectList中删除
                        studentState.delete(studentId);
                        // Holds the last index whose key matches; it stays -1 when the key is not
                        // found, and then nothing is removed.
                        int y=-1;
                        for (int i = 0; i < selectList.size(); i++) {
                            if (selectList.get(i).equals(labelId)){
                               y=i;
                            }
                        }
                        if (y!=-1){
                            selectList.remove(y);
                        }
                    }
                    Log.e("======selectList=====",""+String.valueOf(selectList));
                    cb_1.setChecked(!cb_1.isChecked());
                }
            });
            return view1;
        }
    }


    /**
     * Adapter for the outer list: one row per class, showing the class name and an inner ListView
     * of that class's students.
     */
    public class myAdapter extends BaseAdapter {
        private Context context;
        private List<ClassLabelAddBean.Data.ListEntity> list;
        private LayoutInflater flater;
        private int mSelectedTab;
        private ViewPager mViewPager;
        private ArrayList<View> pageview;
        private ViewHolder holder;


        public myAdapter(Context _context, List<ClassLabelAddBean.Data.ListEntity> _list) {
            context = _context;
            list = _list;
            flater = LayoutInflater.from(_context);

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
            View view = LayoutInflater.from(context).inflate(R.layout.item_class_label, null);
            TextView tv_title = ViewHolder.get(view, R.id.tv_title);
            ListView lv_label = ViewHolder.get(view, R.id.lv_label);

            tv_title.setText(list.get(position).className);

            // labelAddList is the same list this adapter was built with, so its indexes match
            // list.
            ArrayList<ClassLabelAddBean.Data.ListEntity.ListEntity1> stuList = labelAddList.get(position).stuList;

            ViewGroup.LayoutParams params = lv_label.getLayoutParams();
            // The inner list gets a fixed height of two search-box heights per student, so it
            // grows with the number of students. For example, a 50-pixel box and 3 students give
            // 300 pixels.
            params.height = etSearch.getHeight()*2*stuList.size();
            lv_label.setLayoutParams(params);

            // Each class row gets a new inner adapter. All of them share selectList, so selections
            // persist across rows and rebuilds.
            myAdapter1 adapterClass = new myAdapter1(MyClassLabelAddActivity.this, stuList);
            lv_label.setAdapter(adapterClass);

            return view;
        }
    }


}
