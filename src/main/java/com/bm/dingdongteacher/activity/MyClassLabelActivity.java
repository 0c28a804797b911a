/*
 * Lists a teacher's class labels fetched from the server and lets the user open, rename, delete or
 * add them. The list is loaded in onResume, so it is fetched on first display and again whenever
 * the user comes back from the edit or add screen. A tap opens the edit screen for that label. A
 * long press opens a popup whose rename and delete actions post to the server through reNamePost
 * or deletePost, and each success reloads the list via getClassPost. selectPosition is set when
 * the popup is built and tells those two requests which entry of classLabelList to act on.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.ClassAdapter;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.ClassLabelBean;
import com.bm.dingdongteacher.views.ChangeMessageDialog;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyClassLabelActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView lvClassLabel;
    private ClassAdapter adapterClass;
    private DialogTeacherAdapter adapterDialog;
    private TextView phone, albums, photograph;
    private View topView;
    private TextView tv_title;
    private ImageView ivBack;
    private Dialog builder;
    private LinearLayout cancel;
    private ImageView iv_right_operate;

    private ArrayList<String> list;
    private ClassAdapter classAdapter;
    /**
     * Label entries from the last successful load. The whole list is replaced on each reload, and
     * it is indexed by list position minus one.
     */
    private ArrayList<ClassLabelBean.Data.ObjectData.ListEntity> classLabelList;
    /**
     * Session token read in init from the user_info preferences, or an empty string if absent. It
     * is sent with the list request.
     */
    private String token;
    private PopupWindow popWindow;
    /**
     * Index into classLabelList of the label whose popup was last opened, already shifted back by
     * one from the list position. reNamePost and deletePost read it.
     */
    private int selectPosition;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_class_label;
    }

    @Override
    public void findViews() {
        lvClassLabel = (PullToRefreshListView) findViewById(R.id.lv_class_label);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("标签");
        setRightOperateIcon(R.mipmap.t3_b);
        list = new ArrayList<>();
        list.add("一年级一班优等生");
        list.add("三年级二班优等生");
        list.add("小博士的乖孩子");
        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // An absent UserToken yields an empty token, which is still sent as is.
        token = sp.getString("UserToken", "");


    }


    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in init fetches the list each time the activity returns to the
        // foreground. That picks up labels added, renamed or deleted on other screens.
        getClassPost();
    }

    /**
     * Posts the token and, on a parsed response with status 0, rebuilds the adapter from
     * data.object.labelList. A non-zero status or a null parse result leaves the current list
     * untouched. The progress dialog is stopped in every callback, so it ends whether the request
     * succeeds, fails or is cancelled.
     */
    private void getClassPost() {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/getLabelList");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===班级标签列表===", result);
                Gson gson = new Gson();
                ClassLabelBean info = gson.fromJson(result, ClassLabelBean.class);
                if (info != null) {
                    if (0 == info.status) {
                        classLabelList = info.data.object.labelList;
                        // A fresh adapter is made on every load, so the list view shows the latest
                        // server list.
                        classAdapter = new ClassAdapter(MyClassLabelActivity.this, classLabelList);
                        lvClassLabel.setAdapter(classAdapter);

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
        lvClassLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // List positions here run one ahead of classLabelList, so position 1 maps to entry
                // 0. The id and name are passed to the edit screen as strings.
                int id = classLabelList.get(position - 1).id;
                String labelName = classLabelList.get(position - 1).labelName;
                Intent intent = new Intent();
                intent.setClass(MyClassLabelActivity.this, MyClassLabelEditActivity.class);
                intent.putExtra("labelId", id + "");
                intent.putExtra("labelName", labelName + "");
                startActivity(intent);

            }
        });
        lvClassLabel.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                showPopupWindow(view, position);
                // Returning true consumes the long press, so it does not also fire the item click
                // and open the edit screen.
                return true;
            }

        });
        iv_right_operate.setOnClickListener(this);
    }


    /**
     * Builds a full-screen focusable popup from dialog_pop_layout1, centred over the pressed row.
     * initPop wires its buttons and records the selected index before the popup is shown.
     */
    private void showPopupWindow(View parent, int position) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_pop_layout1, null);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        initPop(view, position);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set together with outside-touchable so that a touch outside the
        // popup content can dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Stores position - 1 in selectPosition, matching the offset used for taps, then labels the
     * two actions. Rename opens the name dialog and delete posts at once; both close the popup.
     */
    public void initPop(View view, int position) {
        TextView edit = (TextView) view.findViewById(R.id.edit);
        TextView del = (TextView) view.findViewById(R.id.del);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        selectPosition = position - 1;
        edit.setText("重新命名");
        del.setText("删除");
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showDialog();
                popWindow.dismiss();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                deletePost();
                popWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();

            }
        });
    }

    /**
     * Sends the chosen label's id with the new name. On status "0" it toasts success and reloads
     * through getClassPost; on any other status it toasts failure, and a body that is not JSON is
     * only printed. selectPosition must point at a valid entry when this runs.
     */
    private void reNamePost(String contentText) {
        String labelId = classLabelList.get(selectPosition).id + "";
        RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/updateLabeName");
        params.addParameter("labelId", labelId);
        params.addParameter("labelName", contentText);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===作业标记===", result);
                try {
                    JSONObject object = new JSONObject(result);
                    // optString returns an empty string when status is missing, so that case falls
                    // into the failure branch.
                    String status = object.optString("status");
                    if (status.equals("0")) {
                        showToast("修改标签名称成功");
                        getClassPost();
                    } else {
                        showToast("修改标签名称失败");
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
     * Deletes the label at selectPosition. A status "0" reply reloads the list so the removed row
     * disappears; otherwise a failure toast shows.
     */
    private void deletePost() {
        String labelId = classLabelList.get(selectPosition).id + "";
        RequestParams params = new RequestParams("https://service.example/dingdong-app//classLabel/deleteLableById");
        params.addParameter("labelId", labelId + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject object = new JSONObject(result);
                    String status = object.optString("status");
                    if (status.equals("0")) {
                        showToast("标签删除成功");
                        getClassPost();
                    } else {
                        showToast("标签删除失败");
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
     * Opens the rename dialog and limits the entry to 8 characters with a LengthFilter. On confirm
     * it either asks for a name or sends the text through reNamePost and closes the popup and
     * dialog.
     */
    private void showDialog() {
        final ChangeMessageDialog dialog = new ChangeMessageDialog(this, R.style.custom_dialog_style);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        // 设置标题
        ((TextView) dialog.findViewById(R.id.tv_title)).setText("标签名称");
        ((TextView) dialog.findViewById(R.id.tv_title2)).setText("");
        EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
        InputFilter filter = new InputFilter.LengthFilter(8);
        et_dialog.setFilters(new InputFilter[]{filter});
        dialog.confirm(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentText = dialog.getmEditText().getText().toString().trim();
                // Text made only of spaces trims to empty and is rejected here too.
                if ("".equals(contentText) && contentText.length() <= 0) {
                    showToast("请输入标签名称");
                } else {
                    reNamePost(contentText);
                    popWindow.dismiss();
                    dialog.dismiss();
                }

            }
        });
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // The top-right icon opens the add-label screen. No result is awaited, because
            // onResume reloads the list on return.
            case R.id.iv_right_operate:
                Intent intent = new Intent(MyClassLabelActivity.this, MyClassLabelAddActivity.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }


}
