/*
 * Loads one leave request by the leaveId passed in the Intent and fills a detail screen with the
 * parent, student, class, dates, reason and avatar. onResume runs getPost each time the screen is
 * shown and keeps the parsed entry in leaveData. The SMS, call and chat handlers read leaveData
 * and do nothing while it is still null. The confirm button posts the approval by leaveId and
 * closes the screen on success.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.LeaveStripDetailBean;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class LeaveStripDetailActivity extends BaseActivity implements View.OnClickListener{
    private TextView tvParent;//家长
    private TextView tvStudent;//孩子
    private TextView tvPhone;//电话
    private TextView tvClass;//班级
    private TextView tvName;//学生姓名
    private TextView tvBeginDate;//开始
    private TextView tvEndDate;//截止
    private TextView tvReason;//原因
    private ImageView ivImg;
    /**
     * Null until a status-0 detail response arrives; read by the SMS, call and chat handlers.
     */
    private LeaveStripDetailBean.DataBean.ObjectBean leaveData;

    /**
     * Taken as a string from the "leaveId" Intent extra and posted as-is to both endpoints.
     */
    private String leaveId;

    private LinearLayout li_note;
    private LinearLayout li_phone;
    private Button btSure;
    private Button btSend;

    @Override
    public int inflateContentView() {
        return R.layout.activity_leave_strip_detail;
    }

    @Override
    public void findViews() {
        btSend = (Button) findViewById(R.id.bt_send);

        btSure = (Button) findViewById(R.id.bt_sure);
        li_note = (LinearLayout) findViewById(R.id.li_note);
        li_phone = (LinearLayout) findViewById(R.id.li_phone);
        tvParent = (TextView) findViewById(R.id.tv_parent);
        tvStudent = (TextView) findViewById(R.id.tv_student);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvClass = (TextView) findViewById(R.id.tv_class);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvBeginDate = (TextView) findViewById(R.id.tv_begin_date);
        tvEndDate = (TextView) findViewById(R.id.tv_end_date);
        tvReason = (TextView) findViewById(R.id.tv_reason);
        ivImg = (ImageView) findViewById(R.id.iv_img);
    }

    @Override
    public void init() {
        leaveId = getIntent().getStringExtra("leaveId");
        String studentName = getIntent().getStringExtra("studentName");
        // If the "studentName" extra is missing, string concatenation puts "null" in front of the
        // title text.
        setTitleText(studentName+"的请假条");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so the screen reflects the server's current status after
        // returning to it.
        getPost();
    }

    private void getPost() {
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://service.school.example/dingdong-app//leave/geLeavetDetail");
        params.addParameter("leaveId", leaveId);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===请假条详情===", result);
                Gson gson = new Gson();
                LeaveStripDetailBean info = gson.fromJson(result, LeaveStripDetailBean.class);
                // A non-null reply with another status shows a toast; a null parse result shows
                // nothing.
                if (info != null && info.status == 0) {
                    leaveData = info.data.object;
                    int status = leaveData.status;
                    String beginDate = leaveData.beginDate;
                    String endDate = leaveData.endDate;
                    // Drops everything up to and including the first "年". If it is absent, indexOf
                    // gives -1, plus 1 is 0, and the whole string is kept.
                    beginDate=beginDate.substring(beginDate.indexOf("年")+1);
                    endDate=endDate.substring(endDate.indexOf("年")+1);
                    // The avatar loads only when headImg is non-empty. It is cropped to 240x240,
                    // cut to an oval, and falls back to R.mipmap.tt on error.
                    if(!TextUtils.isEmpty(leaveData.headImg)) {
                        Picasso.with(LeaveStripDetailActivity.this)
                                .load(leaveData.headImg).resize(240,240).centerCrop().transform(new RoundedTransformationBuilder()
                                .oval(true)
                                .build()).error(R.mipmap.tt).into(ivImg);
                    }

                    tvParent.setText(leaveData.parentName);
                    // Renders as the student name and relation joined by "的", inside parentheses.
                    tvStudent.setText("(" + leaveData.studentName + "的" + leaveData.relation + ")");
                    // Concatenating with "" turns the value into text, and a null value becomes
                    // "null".
                    tvPhone.setText("" + leaveData.phone);
                    tvEndDate.setText("" + leaveData.phone);
                    tvClass.setText("" + leaveData.className);
                    tvName.setText("" + leaveData.studentName);
                    tvBeginDate.setText(beginDate);
                    tvEndDate.setText(endDate);
                    tvReason.setText("" + leaveData.reason);

                    // Status 0 is the pending state, where the button reads as confirm and stays
                    // clickable; any other status is labelled as already approved and made
                    // unclickable.
                    if(status==0){
                        btSure.setText("确认请假");
                        btSure.setClickable(true);
                    }else{
                        btSure.setText("已审批");
                        btSure.setClickable(false);
                    }
                }else if (info != null) {
                    showToast("数据获取失败");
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
        btSend.setOnClickListener(this);
        btSure.setOnClickListener(this);
        li_phone.setOnClickListener(this);
        li_note.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.bt_sure://确认请假
              // Uses leaveId from the Intent, so it does not wait for leaveData to load.
              passPost(leaveId);
                break;
            case R.id.li_note:
                if (leaveData == null) break;

                // The smsto URI opens a messaging app addressed to the parent's phone, with an
                // empty body.
                Uri smsToUri = Uri.parse("smsto:"+leaveData.phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                break;
            case R.id.li_phone://弹出拨打电话 alertdialog
                if (leaveData == null) break;
                // A confirmation dialog shows the number first. Only its confirm button starts
                // ACTION_CALL, which dials directly and needs the CALL_PHONE permission.
                FastDialogUtils.getInstance().createCustomDialog(LeaveStripDetailActivity.this, "拨打电话","" + leaveData.phone, "取消", "确认",
                        new  View.OnClickListener() {

                            @Override
                            public void onClick(View arg0) {

                                String number="" + leaveData.phone;
                                Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+number));
                                //开启系统拨号器
                                startActivity(intent);

                            }
                        });
                break;

            case R.id.bt_send:
                if (leaveData == null) break;
                // Opens a private chat with the parent's userId, titled with the parent name, and
                // is skipped when RongIM has no instance.
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(LeaveStripDetailActivity.this
                            , leaveData.userId
                            , leaveData.parentName);
                break;
        }
    }


    /**
     * 审批通过
     * @param leaveid
     */
    private void passPost(String leaveid) {
        /**
         *
         leaveId	是	String		请假条id
         */
        org.xutils.http.RequestParams params = new org.xutils.http.RequestParams("https://service.school.example/dingdong-app//leave/checkPassLeave");
        // Concatenating with "" sends a null leaveId as the text "null".
        params.addParameter("leaveId",""+ leaveid);
        org.xutils.x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===确认请假===", result);

                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status=jsonObject.optString("status");
                    String msg=jsonObject.optString("msg");
                    if(status.equals("0")){
                        showToast("确认请假成功");
                        // On success the screen closes; any other status shows the server's msg,
                        // which is empty if absent.
                        finish();

                    }else{
                        showToast(msg);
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
}
