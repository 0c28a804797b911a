/*
 * Lists the teacher's tools in a grid, opens a tool on tap, and offers edit, delete and cancel in
 * a popup on long press. getToolList posts the stored token and fills list_tool, the same list
 * instance the adapter was given, so the grid updates through notifyDataSetChanged alone. delTool
 * reloads the list after a successful delete, and onResume reloads it whenever the fragment comes
 * back. The popup is built once; its buttons read selectedPosition, which showPopupWindow sets
 * before each display.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.AddedToolActivity;
import com.bm.dingdongteacher.activity.ToolActivity;
import com.bm.dingdongteacher.adapter.GeneralUtilityToolAdapter;
import com.bm.dingdongteacher.bean.ToolListBean;
import com.bm.dingdongteacher.utils.DialogHelper;
import com.bm.dingdongteacher.utils.Tools;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 工具Fragment
 */
public class ToolFragment extends BaseFragment {

    private View topView;
    private ImageView iv_right_add;
    private GridView gridView;
    private GeneralUtilityToolAdapter generalUtilityToolAdapter;
    private PopupWindow popWindow;

    /**
     * Created in inflateContentView and used to show a progress dialog for the length of each list
     * or delete request.
     */
    public DialogHelper mDialogHelper;
    /**
     * Read once in init and reused for every request; it is not read again on resume.
     */
    private String token;
    /**
     * Shared with generalUtilityToolAdapter, so it must be cleared and refilled in place rather
     * than replaced, or the grid would keep showing the old list.
     */
    private ArrayList<ToolListBean.Data.Object> list_tool;
    private TextView edit;
    private LinearLayout cancel;
    private TextView del;
    // Item the popup currently acts on; the popup is built once and reused
    private int selectedPosition;


    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_tool, null);
        mDialogHelper = new DialogHelper(getActivity());
        return view;
    }

    @Override
    protected void findViews(View view) {
        topView = (View) view.findViewById(R.id.topView);
        iv_right_add = (ImageView) view.findViewById(R.id.iv_right_add);
        gridView = (GridView) view.findViewById(R.id.general_utility_tool_list);
    }

    @Override
    protected void init() {
        // On API 18 and below the status-bar spacer is hidden. From API 19 up its height is set to
        // the status bar height so the content starts below it.
        if (Tools.getAndroidSDKVersion() <= 18) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = Tools.getStatusbarHeigth(getActivity());
            topView.setLayoutParams(layoutParams);
            topView.setVisibility(View.VISIBLE);
        }

        token = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
        list_tool = new ArrayList<>();

        generalUtilityToolAdapter = new GeneralUtilityToolAdapter(getActivity(), list_tool);
        gridView.setAdapter(generalUtilityToolAdapter);
        getToolList();
    }

    @Override
    protected void addListeners() {
        iv_right_add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // type "0" marks a new tool; the edit action in the
                                                // popup sends "1" together with the tool's id, name
                                                // and URL.
                                                startActivity(new Intent(getActivity(), AddedToolActivity.class).putExtra("type", "0"));
                                            }
                                        }

        );
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow(gridView, position);
                // Returning true consumes the long press so the item click does not also fire for
                // the same touch.
                return true;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped tool, passing its toolName as the title and its linkURL as the
                // url extra.
                startActivity(new Intent(getActivity(), ToolActivity.class).putExtra("title", list_tool.get(position).toolName).putExtra("url", list_tool.get(position).linkURL));
            }
        });
    }


    /**
     * position is stored before the reuse check because the popup and its listeners are created
     * only on the first call. Later calls only reapply the window settings and show it centred
     * over the grid.
     */
    private void showPopupWindow(View view, final int position) {
        selectedPosition = position;
        if (popWindow == null) {
            View vPopWindow = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_pop_layout, null, false);
            // Full-screen and focusable, so it covers the grid while it is open.
            popWindow = new PopupWindow(vPopWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
            initPop(vPopWindow, position);
        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the content can dismiss the popup.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * position only seeds selectedPosition. The click handlers below read the field at click time,
     * so a reused popup acts on the item that was long-pressed last.
     */
    public void initPop(View view, final int position) {
        selectedPosition = position;
        edit = (TextView) view.findViewById(R.id.edit);
        del = (TextView) view.findViewById(R.id.del);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startActivity(new Intent(getActivity(), AddedToolActivity.class)
                        .putExtra("toolId", "" + list_tool.get(selectedPosition).id)
                        .putExtra("toolName", list_tool.get(selectedPosition).toolName)
                        .putExtra("toolURL", list_tool.get(selectedPosition).linkURL)
                        .putExtra("type", "1"));
                popWindow.dismiss();
            }
        });
        del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The popup closes at once while the delete request continues; the list refresh
                // happens only when the reply reports success.
                delTool("" + list_tool.get(selectedPosition).id);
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
     * 获取工具列表
     */
    private <T> void getToolList() {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app/tools/getToolList");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===工具列表===", result);
                Gson gson = new Gson();
                ToolListBean info = gson.fromJson(result, ToolListBean.class);
                // Gson returns null for an empty body, so info is checked before use. Status 0
                // replaces the whole list; any other status shows msg when present and leaves the
                // list as it was.
                if (info != null && info.status == 0) {
                    list_tool.clear();
                    list_tool.addAll(info.data.object);
                    generalUtilityToolAdapter.notifyDataSetChanged();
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
     * 删除工具
     */
    private <T> void delTool(String id) {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.example/dingdong-app//tools/delToolById");
        params.addBodyParameter("token", token);
        params.addBodyParameter("toolId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    JSONObject jsonMain = new JSONObject(new String(result));
                    String status = jsonMain.optString("status");
                    // optString turns a numeric status into text, so a 0 in the reply matches "0".
                    // On success the whole list is fetched again rather than removing the item
                    // locally. Any other status is silent, and an unparsable reply only prints its
                    // stack trace.
                    if (status.equals("0")) {
                        showToast("删除成功");
                        getToolList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The dialog is stopped here as well as on success, because onFinished does
                // nothing and the dialog would otherwise stay up.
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

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the list, with its progress dialog, every time the fragment resumes, such as
        // after the add or edit screen closes.
        getToolList();
    }

}
