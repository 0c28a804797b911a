/*
 * Publishes a homework assignment. The teacher picks a recipient in HomeWorkRecipientActivity,
 * picks a subject from a course list fetched from the server and shown in a dialog, and writes the
 * content in HomeWorkReleaseContentActivity, then everything is posted to the release endpoint.
 * When the screen is started with a "workId" extra, it first fetches that work and prefills
 * recipient, subject and content, and it sends the same workId with the release. Results from the
 * child screens arrive in onActivityResult and are stored in fields that submit reads later. The
 * visible TextViews are the form values that setNullAndSubmit checks.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.CourseBean;
import com.bm.dingdongteacher.bean.HomeWorkEditBean;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HomeWorkReleaseActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llPeople,llClass,llContent;
    private TextView tvPeople,tvClass,tvContent,tvAbNormal,tvNormal,tv_right_operate;
    /**
     * courseList holds the entries from the last course-list response. classList holds their
     * courseName strings in the same order and backs the subject dialog's adapter.
     */
    private ArrayList<CourseBean.Data.ListEntity> courseList;
    private ArrayList<String> classList;

    /**
     * token comes from shared preferences in init. recipient and recipientType are set by the edit
     * fetch or by the recipient screen. selectIndex is sent to the recipient screen and returned
     * by it so that screen can show the earlier choice. workId stays null for a new assignment.
     */
    private String token,contentText,recipientType,recipient,workId,selectIndex;
    private HomeWorkEditBean.Data.DataObject editData;

    /**
     * Request codes that tell onActivityResult which child screen has returned.
     */
    public static final int HOME_WORK_PEOPLE=1;
    public static final int HOME_WORK_CONTENT=2;
    @Override
    public int inflateContentView() {
        return R.layout.activity_home_work_release;
    }

    @Override
    public void findViews() {
        llPeople = (LinearLayout) findViewById(R.id.ll_people);
        llClass = (LinearLayout) findViewById(R.id.ll_class);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvPeople = (TextView) findViewById(R.id.tv_people);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
    }

    @Override
    public void init() {

        setTitleText("发布作业");
        setRightOperateText("提交");
        // Starts these fields as empty strings so the first onClick and submit read non-null
        // values before any child screen has returned.
        contentText="";selectIndex="";recipientType="";
        // Uses the "UserToken" entry of the "user_info" preferences, or an empty string when it is
        // absent.
        token=getSharedPreferences("user_info",Context.MODE_PRIVATE).getString("UserToken","");
            workId = getIntent().getStringExtra("workId");
            // Only the edit path has a workId. A new assignment starts with an empty form.
            if(workId!=null){
                editPost(workId);
            }
    }
    /**
     * Posts workId and parses the reply into HomeWorkEditBean with Gson. On status 0 it copies
     * objectId into recipient and objectType and content into string fields, then fills the three
     * labels with className, subject and content. A null parse or a non-zero status leaves the
     * form as it was.
     */
    private void editPost(String workId) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/revokerSendWork");
        params.addParameter("workId", workId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===编辑作业===", result);
                Gson gson = new Gson();
                HomeWorkEditBean info = gson.fromJson(result, HomeWorkEditBean.class);
                if (info == null) return;
                if (info.status == 0) {
                    editData=info.data.object;
                    recipient = editData.objectId;
                    // Concatenating with "" makes objectType a String, the form that submit
                    // compares with "0".
                    recipientType=editData.objectType+"";
                    contentText = editData.content+"";
                     tvPeople.setText(editData.className);
                     tvClass.setText(editData.subject);
                     tvContent.setText(editData.content);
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
     * Builds a custom dialog that lists classList. The list gets more than two entries' worth of
     * room only up to 2/5 of the screen height, and the width is 3/4 of the screen width. For
     * example, on a 1080x1920 display with four subjects the view gets height 768 and width 810;
     * with two or fewer subjects the height wraps its content.
     */
    private void showDialog_Layout() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View textEntryView = inflater.inflate(R.layout.dialog_teacher, null);
        final Dialog builder = new Dialog(this, R.style.custom_dialog_style);
        builder.setCancelable(false);
        builder.setCanceledOnTouchOutside(true);

        ListView lv_item = (ListView) textEntryView.findViewById(R.id.lv_item);
        DialogTeacherAdapter adapterDialog = new DialogTeacherAdapter(this, classList);
        lv_item.setAdapter(adapterDialog);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        if (classList.size() > 2) {
            params.height = getWindowManager().getDefaultDisplay().getHeight() * 2 / 5;
        }
        params.width = getWindowManager().getDefaultDisplay().getWidth() * 3 / 4;
        builder.addContentView(textEntryView, params);

        Window window = builder.getWindow();
        window.setGravity(Gravity.CENTER);
        // Lets the window wrap the content view whose size was set in params above.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.show();

        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int postion, long l) {
                // postion indexes classList in the same order the adapter shows it, so the tapped
                // row's subject becomes the subject label.
                tvClass.setText("" + classList.get(postion));
                builder.dismiss();
            }
        });
    }
    /**
     * Fetches the course list and appends each courseName to classList in response order, for
     * example courses A and B give [A, B]. It opens the dialog only on status 0. classList must
     * already exist before this call, and onClick creates it.
     */
    private void getPost() {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//teacher/getCourseList");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Gson gson = new Gson();
                CourseBean info = gson.fromJson(result, CourseBean.class);
                if (info == null) return;
                if (info.status == 0) {
                    courseList=info.data.object;
                    for (int i = 0; i < courseList.size(); i++) {
                        classList.add(courseList.get(i).courseName);
                    }
                    showDialog_Layout();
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
        llClass.setOnClickListener(this);
        llPeople.setOnClickListener(this);
        llContent.setOnClickListener(this);
        tv_right_operate.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            //科目
            case R.id.ll_class:
                // A fresh list on each tap keeps names from an earlier fetch from being listed
                // twice.
                classList = new ArrayList<>();
                getPost();
                break;
            //收件人选择
            case R.id.ll_people:
                // selectIndex can become null when the recipient screen returns without that
                // extra, so it is reset before being passed on.
                if(selectIndex==null){
                    selectIndex="";
                }
                startActivityForResult(new Intent().setClass(this,HomeWorkRecipientActivity.class)
                        .putExtra("selectIndex",selectIndex).putExtra("recipientType",recipientType),HOME_WORK_PEOPLE);
                break;
            //作业内容
            case R.id.ll_content:
                // Passes the current text as "contentText0" so the editor opens prefilled.
                startActivityForResult(new Intent().setClass(this, HomeWorkReleaseContentActivity.class)
                        .putExtra("contentText0",contentText),HOME_WORK_CONTENT);
                break;
            case R.id.tv_right_operate:
                setNullAndSubmit();
                break;
            default:
                break;
        }
    }
    /**
     * Checks the displayed labels rather than the fields, in the order recipient, subject,
     * content. The first empty one shows a toast and stops the submit. Subject and content are
     * passed on trimmed.
     */
    private void setNullAndSubmit() {
        String peopleText=tvPeople.getText().toString().trim();
        String courseText=tvClass.getText().toString().trim();
        String contentText=tvContent.getText().toString().trim();
        if(peopleText.equals("")){
            showToast("请选择接收人");
        }else if(courseText.equals("")){
            showToast("请选择科目");
        }else if(contentText.equals("")){
            showToast("请输入作业内容");
        }else{
            submit(courseText,contentText);
        }
    }
    /**
     * Always sends token and type, adds subject and content as body parameters, and adds workId
     * only when editing. The reply is read with optString, which gives "" for a missing key, so a
     * missing status counts as failure and the server's msg is shown. Status "0" shows success and
     * closes the screen.
     */
    private void submit(String course,String contentText) {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//work/releaseWork");
        params.addParameter("token", token);
        // A recipientType of "0" sends no recipient parameter.
        if(!recipientType.equals("0")){
            params.addParameter("recipient", recipient);      //接受作业的对象
        }
        params.addParameter("type", recipientType);    //对应接受作业对象的类型
        params.addBodyParameter("subject", course);//作业科目
        params.addBodyParameter("content", contentText);//作业内容
        if(workId!=null){
            params.addParameter("workId", workId);
         }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonObject=new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if(status.equals("0")){
                        showToast("发布作业成功");
                        finish();
                    }else{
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == HOME_WORK_PEOPLE) {
            if (resultCode == RESULT_OK) {
                // The recipient screen returns the type, the recipient id, a display name and
                // selectIndex. selectIndex is kept so the screen can show the same choice when it
                // is opened again.
                recipientType = data.getStringExtra("recipientType");
                recipient = data.getStringExtra("recipient");

                String peopleName = data.getStringExtra("peopleName");
                selectIndex = data.getStringExtra("selectIndex");
                tvPeople.setText(""+peopleName);
                Log.e("=====recipient===",recipient);
            }
        }else if (requestCode == HOME_WORK_CONTENT) {
            if (resultCode == RESULT_OK) {
               // The editor returns RESULT_OK only with non-empty trimmed text, so this replaces
               // both the field and the label with that text.
               contentText = data.getStringExtra("contentText");
                tvContent.setText(""+contentText);
            }
        }
    }
}
