/*
 * Collects up to ten invitations, each pairing a student name with a parent account, and posts
 * them in one request that adds the parents to the group held in App's GruopId. Each row is an
 * InvitedParentsBean in list_all, and the adapter shares that list by reference. The dialogs
 * opened from a row write straight into that row's bean and its labels. On submit, rows that have
 * an account are gathered into two parallel lists, joined into comma-separated strings and sent by
 * sendInvitedParent.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.InvitedParentOkBean;
import com.bm.dingdongteacher.bean.InvitedParentsBean;
import com.bm.dingdongteacher.dialog.ParentsNameDialog;
import com.bm.dingdongteacher.dialog.StudentNameDialog;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.bm.dingdongteacher.views.MyListView;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 邀请家长
 */
public class InvitedParentsActivity extends BaseActivity {
    private MyListView myListview;    //listView
    private Button bu_add;        //添加邀请对象
    private TextView mEdit;
    private int num = 0;

    /**
     * The adapter shares this list directly. Adding beans to it and then calling
     * notifyDataSetChanged adds rows.
     */
    private ArrayList<InvitedParentsBean> list_all;
    private InvitedParentsAdapter invitedParentsAdapter;
    /**
     * toolname and nickname hold the last value confirmed in any row's name or account dialog,
     * whichever row that was.
     */
    private String toolname;
    private String nickname;

    @Override
    public int inflateContentView() {
        return R.layout.activity_invited_parents;
    }

    @Override
    public void findViews() {
        mEdit = (TextView) findViewById(R.id.tv_right_operate);
        bu_add = (Button) findViewById(R.id.bu_add);
        myListview = (MyListView) findViewById(R.id.myListview);

    }

    @Override
    public void init() {
        setTitleText("邀请家长");
        setRightOperateText("提交");
        studentNameList = new ArrayList();
        phoneList = new ArrayList();
        list_all = new ArrayList<InvitedParentsBean>();
        // Starts with one empty row so there is a slot to fill.
        list_all.add(new InvitedParentsBean());
        invitedParentsAdapter = new InvitedParentsAdapter(InvitedParentsActivity.this, list_all);
        myListview.setAdapter(invitedParentsAdapter);
    }

    @Override
    public void addListeners() {
        //添加邀请对象
        bu_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at ten rows; otherwise it appends an empty bean and redraws the list.
                if (list_all.size() >= 10) {
                    showToast("最多一次只能邀请10位");
                } else {
                    list_all.add(new InvitedParentsBean());
                    invitedParentsAdapter.notifyDataSetChanged();
                }
            }
        });
        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because these fields hold the last value confirmed in any row, the checks only
                // show that a name and an account were each entered at least once.
                if (Tools.isNull(toolname)) {
                    showToast("请输入学生名称");
                } else if (Tools.isNull(nickname)) {
                    showToast("请输入家长账号");
                } else {
                    Log.e("===123===",list_all.toString());
                    studentNameList.clear();
                    phoneList.clear();
                    // Rows without an account are skipped. A row with an account but no name
                    // aborts the submit with a toast. Names and accounts are added in pairs, so
                    // both lists stay aligned by index.
                    for (int i = 0; i < list_all.size(); i++) {
                        if (!TextUtils.isEmpty(list_all.get(i).getPhone())) {
                            if (TextUtils.isEmpty(list_all.get(i).getName())) {
                                showToast("请输入学生名称");
                                return;
                            }
                            studentNameList.add(list_all.get(i).getName());
                            phoneList.add(list_all.get(i).getPhone());
                        }
                    }
                    // List.toString gives "[a, b]". The substring drops the brackets and
                    // replaceAll drops the spaces, so the result is "a,b". An empty list gives
                    // "[]", which becomes an empty string.
                    String phoneListStr =phoneList.toString().substring(1, phoneList.toString().length() - 1);
                    phoneStr= phoneListStr.replaceAll(" ","");

                    String studentNameListStr =studentNameList.toString().substring(1, studentNameList.toString().length() - 1);
                    studentNameStr= studentNameListStr.replaceAll(" ","");
                    sendInvitedParent();
                }
            }
        });

    }

    /**
     * Inflates a new row view for every position without reusing convertView, so each view's
     * listeners point at the bean for that position. getItem and getItemId return fixed values.
     */
    public class InvitedParentsAdapter extends BaseAdapter {
        private Context context;                        // 运行上下文
        private ArrayList<InvitedParentsBean> beanlist;                         // 信息集合
        private LayoutInflater flater;                    // 视图容器

        public InvitedParentsAdapter(Context _context, ArrayList<InvitedParentsBean> beanlist) {
            this.context = _context;
            this.beanlist = beanlist;
            flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            return beanlist.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view1 = LayoutInflater.from(context).inflate(R.layout.item_add_parents, null);
            final TextView tv_object = ViewHolder.get(view1, R.id.tv_object);
            final TextView tv_parent_code = ViewHolder.get(view1, R.id.tv_parent_code);
            final TextView tv_student_name = ViewHolder.get(view1, R.id.tv_student_name);
            RelativeLayout rl_student_name = ViewHolder.get(view1, R.id.rl_student_name);
            RelativeLayout rl_parents_account = ViewHolder.get(view1, R.id.rl_parents_account);
            final InvitedParentsBean itemObj = beanlist.get(position);
            tv_student_name.setText(itemObj.getName());
            tv_parent_code.setText(itemObj.getPhone());

            tv_parent_code.setTag(position);
            tv_student_name.setTag(position);


            // The row label is built from the one-based position through Tools.getHanZi1.
            tv_object.setText("邀请对象" + Tools.getHanZi1(position + 1));

            //学生名称
            rl_student_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final StudentNameDialog dialogName = new StudentNameDialog(InvitedParentsActivity.this, R.style.custom_dialog_style);
                    if (!dialogName.isShowing()) {
                        dialogName.show();
                    }
                    dialogName.confirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Also stores the text in the activity field that the submit check
                            // reads.
                            toolname = dialogName.getmEditText().getText().toString().trim();
                            // An empty entry asks for a name and a one-character entry is rejected
                            // as too short. Only two or more characters are saved.
                            if ("".equals(toolname) && toolname.length() <= 0) {
                                showToast("请输入学生名称");
                            } else if (toolname.length() <= 1) {
                                showToast("名称长度过短");
                            } else {
                                // Writes both the label and the bean, because getView rebuilds
                                // every row from the beans whenever the list redraws, for example
                                // after a row is added.
                                tv_student_name.setText(toolname);
                                if(TextUtils.isEmpty(toolname)){
                                    itemObj.setName("");
                                }else {
                                    itemObj.setName(toolname);
                                }

                                dialogName.dismiss();
                            }
                        }
                    });
                }
            });
            //家长账号
            rl_parents_account.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final ParentsNameDialog dialogName = new ParentsNameDialog(InvitedParentsActivity.this, R.style.custom_dialog_style);
                    if (!dialogName.isShowing()) {
                        dialogName.show();
                    }
                    dialogName.confirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same rule as the name dialog: an account needs at least two
                            // characters, and it is kept in both the activity field and this row's
                            // bean.
                            nickname = dialogName.getmEditText().getText().toString().trim();
                            if ("".equals(nickname) && nickname.length() <= 0) {
                                showToast("请输入学生账号");
                            } else if (nickname.length() <= 1) {
                                showToast("名称长度过短");
                            } else {
                                tv_parent_code.setText(nickname);
                                if(TextUtils.isEmpty(nickname)){
                                    itemObj.setPhone("");
                                }else {
                                    itemObj.setPhone(nickname);
                                }

                                dialogName.dismiss();
                            }
                        }
                    });
                }
            });

            return view1;
        }
    }

    /**
     * 邀请家长加入群组
     */
    private <T> void sendInvitedParent() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/addParentToGroup");
        params.addBodyParameter("groupId", App.getInstance().GruopId);
        params.addBodyParameter("phone", phoneStr);
        params.addBodyParameter("studentName", studentNameStr);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===邀请成员===", result);
                Gson gson = new Gson();
                InvitedParentOkBean info = gson.fromJson(result, InvitedParentOkBean.class);
                if (info != null && info.status == 0 && info.data.object.formatPhone.isEmpty()
                        && info.data.object.noRegisterPhone.isEmpty()) {
                       if(TextUtils.isEmpty(info.data.object.existPhone)){
                           showToast("邀请已提交");
                           finish();
                       }else {
                           showToast("不能重复加入");
                       }
                } else if (info != null && info.msg != null) {
                    showToast(info.msg);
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

    /**
     * phoneStr and studentNameStr are built in the submit handler just before sendInvitedParent
     * runs. The two lists are created in init and cleared on each submit.
     */
    private String phoneStr;
    private String studentNameStr;
    private  ArrayList<String> studentNameList;
    private  ArrayList<String> phoneList;
}
