/*
 * Shows a form for naming a tool and giving its link, then saves both to the server. init reads
 * the starting name, link, tool id and type from the launching intent and the user token from
 * shared preferences. Two dialogs edit the name and the link and store the checked text in
 * nickname and nickname2. The save button checks those two fields and then calls updateTool, which
 * posts every stored value and closes the screen when the reply reports success.
 */
package com.bm.dingdongteacher.activity;

import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.dialog.ConnentDialog;
import com.bm.dingdongteacher.dialog.ToolNameDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AddedToolActivity extends BaseActivity implements OnClickListener {

    private RelativeLayout rl_tool_connect, rl_tool_name;
    private TextView tv_tool_net, tv_tool_name, mEdit;
    /**
     * nickname holds the tool name and nickname2 the link; each starts from an intent extra, is
     * replaced whenever its dialog is confirmed with valid text, and is what updateTool sends.
     */
    private String token, nickname, nickname2, toolId, type;

    @Override
    public int inflateContentView() {
        return R.layout.activity_add_tool;
    }

    @Override
    public void findViews() {
        rl_tool_connect = (RelativeLayout) findViewById(R.id.rl_tool_connect);
        rl_tool_name = (RelativeLayout) findViewById(R.id.rl_tool_name);
        tv_tool_name = (TextView) findViewById(R.id.tv_tool_name);
        tv_tool_net = (TextView) findViewById(R.id.tv_tool_net);
        mEdit = (TextView) findViewById(R.id.tv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("新增工具");
        setRightOperateText("保存");

        // The token is read from the private "user_info" preferences under "UserToken" and
        // defaults to an empty string when it has never been stored.
        SharedPreferences userinfo = this.getSharedPreferences("user_info", MODE_PRIVATE);
        type = this.getIntent().getStringExtra("type");
        token = userinfo.getString("UserToken", "");
        nickname = this.getIntent().getStringExtra("toolName");
        nickname2 = this.getIntent().getStringExtra("toolURL");
        toolId = this.getIntent().getStringExtra("toolId");

        // Only type "1" puts the passed-in name on screen; the link extra is still kept in
        // nickname2 without being shown, so saving without editing sends it unchanged.
        if ("1".equals(type)) {
            tv_tool_name.setText(nickname);
        }
    }

    @Override
    public void addListeners() {
        rl_tool_connect.setOnClickListener(this);
        rl_tool_name.setOnClickListener(this);
        mEdit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_tool_name://名称
                final ToolNameDialog dialogName = new ToolNameDialog(
                        AddedToolActivity.this, R.style.custom_dialog_style);
                if (!dialogName.isShowing()) {
                    dialogName.show();
                }
                // The filter is attached after the dialog is shown and caps typed input at 8
                // characters.
                dialogName.getmEditText().setFilters(new InputFilter[] {new InputFilter.LengthFilter(8) });
                dialogName.confirm(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nickname = dialogName.getmEditText().getText()
                                .toString().trim();
                        // This branch fires only for an empty trimmed string; a one-character name
                        // such as "a" falls through to the length check, so an accepted name has 2
                        // to 8 characters.
                        if ("".equals(nickname) && nickname.length() <= 0) {
                            showToast("请输入工具名称");
                        } else if (nickname.length() <= 1) {
                            showToast("名称长度过短");
                        } else {
                            tv_tool_name.setText(nickname + "");
                            dialogName.dismiss();
                        }
                    }
                });
                break;
            case R.id.rl_tool_connect://链接

                final ConnentDialog dialogName2 = new ConnentDialog(
                        AddedToolActivity.this, R.style.custom_dialog_style);
                if (!dialogName2.isShowing()) {
                    dialogName2.show();
                }
                dialogName2.confirm(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nickname2 = dialogName2.getmEditText().getText()
                                .toString().trim();
                        // Same checks as the name dialog, but with no length cap, so the link
                        // needs at least 2 characters after trimming.
                        if ("".equals(nickname2) && nickname2.length() <= 0) {
                            showToast("请输入工具链接");
                        } else if (nickname2.length() <= 1) {
                            showToast("链接长度过短");
                        } else {
                            if (!nickname2.startsWith("http")) {
                                nickname2 = "http://" + nickname2;
                            }
                            tv_tool_net.setText("" + nickname2);
                            dialogName2.dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_right_operate:
                // The fields are checked rather than the labels, so values that came from the
                // intent count as filled even if they were never shown.
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入工具名称");
                } else if (TextUtils.isEmpty(nickname2)) {
                    showToast("请输入工具链接");
                } else {
                    updateTool();
                }
                break;
        }
    }

    /**
     * 编辑工具
     */
    private <T> void updateTool() {
        mDialogHelper.startProgressDialog();
        // Every value goes as a POST body parameter; the type from the intent is passed back
        // unchanged.
        String url = "https://api.example/dingdong-app//tools/updateOrEdit";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("token", token);
        params.addBodyParameter("toolId", toolId);
        params.addBodyParameter("toolName", nickname);
        params.addBodyParameter("toolURL", nickname2);
        params.addBodyParameter("type", type);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) { // 成功
                // The progress dialog is stopped first on both the success and the error path, so
                // it never stays up after a reply.
                mDialogHelper.stopProgressDialog();
                JSONObject object;
                try {
                    object = new JSONObject(new String(result));
                    // Only status "0" shows the toast and closes the screen; any other status
                    // leaves the form open without a message, and unparsable JSON is only logged.
                    if (object.optString("status").equals("0")) {
                        showToast("保存成功");
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) { // 错误
                mDialogHelper.stopProgressDialog();
                // Every request error gets the same no-network message, whatever its cause.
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
