/*
 * Drop-down popup offering one delete action for the private chat contact given by id. The
 * constructor inflates the layout, reads the saved user token and wires the delete row. Tapping
 * that row sends a delete request through xUtils and dismisses the popup at once, while a progress
 * dialog covers the asynchronous call. On a success status, the host activity and the chat
 * activity are finished, and the matching RongIM private conversation and its messages are
 * removed.
 */
package com.bm.dingdongteacher.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.RongIMChatActivity;
import com.bm.dingdongteacher.utils.DialogHelper;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MorePopWindowtwo extends PopupWindow {

    private View conentView;
    private Activity context;
    private String id;
    public DialogHelper mDialogHelper;
    /**
     * Read once at construction from the user_info preferences; an empty string is sent if no
     * token was saved.
     */
    private final String token;

    @SuppressLint("InflateParams")
    public MorePopWindowtwo(final Activity context, String id) {

        LayoutInflater inflater = (LayoutInflater) context

                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        conentView = inflater.inflate(R.layout.popupwindow_dele, null);
        this.context = context;
        this.id = id;
        mDialogHelper = new DialogHelper(context);
        SharedPreferences preferences = context.getSharedPreferences(
                "user_info", Context.MODE_PRIVATE);
        token = preferences.getString("UserToken", "");

        // 设置弹出窗体的View

        this.setContentView(conentView);

        // 设置弹出窗体的宽

        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体的高

        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // 设置弹出窗体可点击

        this.setFocusable(true);

        this.setOutsideTouchable(true);

        // 刷新状态

        this.update();

        // 实例化一个透明的ColorDrawable

        ColorDrawable dw = new ColorDrawable(0x00);
        // 设置弹出窗体的背景

        this.setBackgroundDrawable(dw);

        // 设置弹出窗体动画效果

        this.setAnimationStyle(R.style.AnimationPreview);

        final RelativeLayout re_del = (RelativeLayout) conentView
                .findViewById(R.id.re_del);

        // 设置按钮监听
        re_del.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // delUser only starts the request, so the popup closes immediately and the result
                // arrives later in the callback.
                delUser();
                dismiss();
            }

        });
    }

    /**
     * 显示popupWindow
     *
     * @param parent
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: calling it while the popup is showing closes the popup instead.
        if (!this.isShowing()) {
            // 以下拉方式显示popupwindow
            this.showAsDropDown(parent, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * 删除好友
     */
    private <T> void delUser() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams(
                "https://service.school.example/dingdong-app//rongyun/delInfoById");
        params.addBodyParameter("token", token);
        params.addBodyParameter("passvitiyUserId", id);
        // Type 1 is sent with every request, alongside the token and the contact id as the
        // affected user.
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // The progress dialog is stopped before parsing, so it closes even when the body
                // is not valid JSON.
                mDialogHelper.stopProgressDialog();
                try {

                    JSONObject jsonObject = new JSONObject(
                            new String(result));// result为返回的字符串
                    // optString yields an empty string for a missing status, so any reply without
                    // status 0 ends with no message and nothing removed.
                    if (jsonObject.optString("status").equals("0")) {
                        Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT)
                                .show();
                        // Both conversation removal and message clearing use the same contact id
                        // that was sent in the request.
                        context.finish();
                        RongIMChatActivity.instance.finish();
                        RongIM.getInstance().getRongIMClient()
                                .removeConversation(Conversation.ConversationType.PRIVATE,
                                        id);
                        //清除消息
                        RongIM.getInstance().getRongIMClient()
                                .clearMessages(Conversation.ConversationType.PRIVATE, id);

                    }
                } catch (JSONException e) {
                    // A body that is not JSON is only logged; the user sees no message.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                // Any request failure, not only a missing connection, shows this no-network
                // message.
                Toast.makeText(context, "当前无网络连接，请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {

            }

        });

    }

}
