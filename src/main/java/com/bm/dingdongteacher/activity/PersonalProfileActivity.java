/*
 * Shows another user's profile fetched from the server and lets the teacher text, call, chat with
 * or add that user. init reads the saved token and the byUserId extra, then getDeatail posts them
 * and fills the name, phone, avatar and action button from the parsed DetailBean. The parsed
 * response and the phone, id and userName taken from it stay in fields that the click handlers
 * read later. The send button's action depends on the relationship type in the response, and a
 * successful addFriend reloads the details so the label refreshes.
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

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.DetailBean;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.views.MorePopWindowtwo;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人信息
 */

public class PersonalProfileActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_right_operate;
    private LinearLayout li_phone;
    private LinearLayout li_note;
    private Button send_message;
    private TextView tv_phone;
    private TextView tv_name;
    private ImageView im_headmag;
    /**
     * Session token saved under UserToken in the user_info preferences; empty when nothing is
     * stored.
     */
    private String token;
    /**
     * Last parsed detail response; null until a response parses, and the send button does nothing
     * while it is null or its status is not 0.
     */
    private DetailBean info;
    /**
     * Id of the user being viewed, passed in by the starting Intent under byUserId.
     */
    private String byUserId;
    private String phone;
    private String id;
    private String userName;
    @Override
    public int inflateContentView() {
        return R.layout.activity_personal_profile;
    }

    @Override
    public void findViews() {
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        li_phone = (LinearLayout) findViewById(R.id.li_phone);
        li_note = (LinearLayout) findViewById(R.id.li_note);
        send_message = (Button) findViewById(R.id.send_message);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_name = (TextView) findViewById(R.id.tv_name);
        im_headmag = (ImageView) findViewById(R.id.im_headmag);
    }

    @Override
    public void init() {
        setTitleText("详情");
        setRightOperateIcon(R.mipmap.a6_2_a);
        // Read before getDeatail runs, since that request sends this token.
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString(
                "UserToken", "");

        byUserId = getIntent().getStringExtra("byUserId");

        getDeatail();
    }

    @Override
    public void addListeners() {
        li_note.setOnClickListener(this);
        li_phone.setOnClickListener(this);
        iv_right_operate.setOnClickListener(this);
        send_message.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.li_note:
                // Opens the SMS composer addressed to the phone loaded by getDeatail, with an
                // empty body.
                Uri smsToUri = Uri.parse("smsto:" + phone);
                Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
                break;
            case R.id.li_phone:
                // Asks for confirmation first; only the confirm listener places the call through
                // ACTION_CALL.
                FastDialogUtils.getInstance().createCustomDialog(PersonalProfileActivity.this,
                        "拨打电话",  phone, "取消",
                        "确认", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                String number=phone;
                                Intent intent = new Intent(
                                        Intent.ACTION_CALL,
                                        Uri.parse("tel:" + number));
                                startActivity(intent);
                            }
                        }
                );
                break;
            case R.id.send_message:
                // Ignores taps until a status 0 response has been parsed, because the branches
                // below read info.data.object.
                if (info == null || info.status != 0) {
                    break;
                }
                // Type "1" opens a private chat with the loaded id and userName, type "2" sends a
                // friend request, and any other type, such as "0", only shows a waiting toast.
                if("1".equals(info.data.object.type)){
                    if (RongIM.getInstance() != null)
                        RongIM.getInstance().startPrivateChat(PersonalProfileActivity.this, id, userName);

                }else if("2".equals(info.data.object.type)){
                    addFriend();
                }else {
                    showToast("等待对方同意");
                }
                break;
            case R.id.iv_right_operate:
                // The popup receives the viewed user's id from the loaded details.
                MorePopWindowtwo morePopWindow = new MorePopWindowtwo(this, id);
                morePopWindow.showPopupWindow(iv_right_operate);
                break;
        }
    }
    /**
     * Posts token, type "1" and byUserId; on status 0 it copies phone, id and userName into fields
     * and sets the button label and top-right icon by type, otherwise it shows the server's msg
     * when present. Each call overwrites info and these fields.
     */
    private <T> void getDeatail() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/getDetailInfo");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("byUserId", byUserId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===好友详情===", result);
                Gson gson = new Gson();
                info = gson.fromJson(result, DetailBean.class);
                if (info != null && info.status == 0) {
                    phone = "" + info.data.object.phone;
                    id = info.data.object.id;
                    userName=info.data.object.userName;
                    // Types "1" and "0" show the top-right menu icon and "2" hides it, each with
                    // its own button label; any other type leaves icon and label unchanged.
                    if("1".equals(info.data.object.type)){
                        iv_right_operate.setVisibility(View.VISIBLE);
                        send_message.setText("发送消息");
                    }else if("2".equals(info.data.object.type)){
                        iv_right_operate.setVisibility(View.GONE);
                        send_message.setText("添加联系人");
                    }else if("0".equals(info.data.object.type)){
                        iv_right_operate.setVisibility(View.VISIBLE);
                        send_message.setText("等待添加");
                    }
                    tv_name.setText(info.data.object.userName);
                    tv_phone.setText(phone);
                    // Without an avatar URL the image view keeps its layout image; with one,
                    // Picasso scales to 240 by 240, crops the center, masks to an oval and falls
                    // back to R.mipmap.tt on error.
                    if (!TextUtils.isEmpty(info.data.object.headImg)) {
                        Picasso.with(PersonalProfileActivity.this)
                                .load(info.data.object.headImg)
                                .resize(240, 240)
                                .centerCrop()
                                .transform(new RoundedTransformationBuilder().oval(true).build())
                                .error(R.mipmap.tt)
                                .into(im_headmag);
                    }
                } else {
                    if (info != null && info.msg != null) {
                        showToast(info.msg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
                // Any request error, not only a missing connection, shows the no-network toast.
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    /**
     * Sends a request from the current user's id held by App to the viewed user's id; reached only
     * from the send button after info is known to be loaded. Success calls getDeatail again so
     * type, label and icon reflect the new relation; failure shows the server's msg, or "-" when
     * that is empty.
     */
    private <T> void addFriend() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//rongyun/addFriends");
        params.addBodyParameter("accordUserId", App.getInstance().rongId);
        params.addBodyParameter("passivityUserId", info.data.object.id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    getDeatail();
                }else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex,
                                boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
