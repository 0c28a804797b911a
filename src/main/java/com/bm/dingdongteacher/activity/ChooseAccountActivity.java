/*
 * Shows the user's withdrawal accounts as a single-choice list and returns the chosen one to the
 * caller. getMessage posts the stored login token and, on success, fills listBean and attaches
 * topUpCardAdapter. The adapter's getView copies the checked row's id and bank number into
 * idAccount and nameAccount, and the confirm button passes those fields back as the result. A long
 * press opens a popup whose delete option calls delUser, which clears the recorded selection and
 * fetches the list again. The list is also fetched again in onRestart, for example after returning
 * from AddAccountActivity.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.AccountListBean;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择账户
 */
public class ChooseAccountActivity extends BaseActivity {
    private ImageView mIvRightOperate;
    private ListView listView;
    private TextView photograph, albums, phone;
    private LinearLayout cancel;
    private Button buttonFinish;
    /**
     * Index of the row shown as checked. It starts at 0, so the first account is preselected once
     * the list is bound. A refetch does not reset it, so it keeps pointing at the same index in
     * the new list.
     */
    private int typeChange = 0;
    /**
     * Id and bank number of the checked account. Only the adapter's getView writes them, when it
     * binds the checked row, and they stay empty until that row is drawn. A successful delete
     * clears them.
     */
    private String idAccount = "", nameAccount = "";
    /**
     * Assigned by getMessage on success before the adapter is attached; the adapter reads rows
     * from it by position.
     */
    private List<AccountListBean> listBean;
    /**
     * Keeps the popup from the latest long press so that its option listeners can dismiss it.
     */
    private PopupWindow popWindow;

    @Override
    public int inflateContentView() {
        return R.layout.activity_choose_account;
    }

    @Override
    public void findViews() {
        mIvRightOperate = (ImageView) findViewById(R.id.iv_right_operate);
        listView = (ListView) findViewById(R.id.choose_account_lit);
        buttonFinish = (Button) findViewById(R.id.choose_account_finish);
    }

    @Override
    public void init() {
        setTitleText("选择账户");
        setRightOperateIcon(R.mipmap.apply_for_account_add);
        getMessage();
    }

    @Override
    public void addListeners() {
        mIvRightOperate.setOnClickListener(listener);
        buttonFinish.setOnClickListener(listener);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press, so the item click listener does not also
                // change the selection.
                showPopupWindow(view, position);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Only the index changes here. The redraw that follows is what copies this row's
                // id and number into idAccount and nameAccount.
                typeChange = position;
                topUpCardAdapter.notifyDataSetChanged();

            }
        });
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.choose_account_finish:// 确定
                    Intent intent = new Intent();
                    // If the checked row was never bound, both extras are the empty strings set at
                    // declaration.
                    intent.putExtra("resultId", idAccount);
                    intent.putExtra("resultName", nameAccount);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case R.id.iv_right_operate:// 添加
                    // Started without a request code; the new account appears through the reload
                    // in onRestart when this screen comes back.
                    Intent intent2 = new Intent(ChooseAccountActivity.this, AddAccountActivity.class);
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Single-choice adapter over listBean. getItem and getItemId return placeholders because rows
     * are always read from listBean by position.
     */
    private BaseAdapter topUpCardAdapter = new BaseAdapter() {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are. Each bind resets the check state and both
            // texts, but when the logo URL is empty the image view is left untouched.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_choose_account, null);
            }
            CheckBox ivChack = (CheckBox) convertView.findViewById(R.id.is_check);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.choose_account_icon);
            TextView tvName = (TextView) convertView.findViewById(R.id.choose_account_bank_name);
            TextView tvNumber = (TextView) convertView.findViewById(R.id.choose_account_bank_number);
            // The check state is set here, not by the CheckBox itself, so a rebind checks only the
            // typeChange row. For example, a tap on row 2 sets typeChange to 2, and the rebind
            // checks row 2, unchecks the others and records row 2's id and number.
            if (typeChange == position) {
                ivChack.setChecked(true);
                idAccount = listBean.get(position).getId();
                nameAccount = listBean.get(position).getBankNo();
            } else {
                ivChack.setChecked(false);
            }

            if (!TextUtils.isEmpty(listBean.get(position).getBankLogo())) {
                // The logo is resized to 480x480, center-cropped and clipped to an oval before it
                // is shown.
                Picasso.with(ChooseAccountActivity.this)
                        .load(listBean.get(position).getBankLogo())
                        .resize(480, 480)
                        .centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(imageView);
            }
            tvNumber.setText(listBean.get(position).getBankNo());
            tvName.setText(listBean.get(position).getBankName());
            return convertView;
        }

        @Override
        public int getCount() {
            return listBean.size();
        }
    };

    /**
     * 账户列表
     */
    private <T> void getMessage() {
        // Shows the progress dialog and posts the saved token, or an empty string if none is
        // stored. On success the data.object array replaces listBean and the adapter is attached
        // again, which rebinds every visible row. On failure the server's msg is shown, or "-" if
        // it is empty.
        mDialogHelper.startProgressDialog();
        SharedPreferences preferences = getSharedPreferences("user_info", MODE_PRIVATE);

        RequestParams params = new RequestParams("https://api.service.example/dingdong-app//accountBalance/getAccountList");
        params.addBodyParameter("token", preferences.getString("UserToken", ""));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("-------yingh-----", result);
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    listBean = JsonUtil.GetEntityS(JsonUtil.GetJsonArrayByLevel(result, "data", "object"), AccountListBean.class);
                    listView.setAdapter(topUpCardAdapter);
                } else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
            }

            @Override
            public void onCancelled(CancelledException cex) {
                mDialogHelper.stopProgressDialog();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so stopping the dialog here as
                // well covers every path.
                mDialogHelper.stopProgressDialog();
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the list each time this screen returns to the foreground, so accounts added on
        // another screen show up.
        getMessage();
    }

    /**
     * 删除提现账户
     */
    private <T> void delUser(String cashacountId) {
        // Posts only the account id. On success it clears the recorded selection and reloads, and
        // the rebind then records whichever row typeChange points at in the new list.
        mDialogHelper.startProgressDialog();

        RequestParams params = new RequestParams("https://api.service.example/dingdong-app//accountBalance/delCashAccount");
        params.addBodyParameter("cashacountId", cashacountId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("---银行账户-----", result);
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    showToast("删除成功");
                    // After these are cleared, confirm returns empty strings unless the reloaded
                    // list binds a checked row first.
                    idAccount = "";
                    nameAccount = "";
                    getMessage();
                } else {
                    String msg = JsonUtil.GetStringByLevel(result, "msg");
                    showToast(TextUtils.isEmpty(msg) ? "-" : msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                showToast("当前无网络连接，请检查网络");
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
     * 长按弹出删除菜单
     */
    private void showPopupWindow(View parent, int postion) {
        // Builds a new full-screen, focusable popup on each long press. The empty BitmapDrawable
        // background together with outside touch lets a touch outside the content close it.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout2, null);
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        // popWindow is assigned before this call because the listeners set up in initPop dismiss
        // this instance.
        initPop(view, postion);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);

    }

    /**
     * Reuses a three-option layout. The first two options are relabelled and then hidden, so only
     * delete and cancel stay visible.
     */
    public void initPop(View view, final int postion) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        phone = (TextView) view.findViewById(R.id.phone);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setText("撤销");
        albums.setText("编辑");
        phone.setText("删除");
        photograph.setVisibility(View.GONE);
        // The id is captured when the popup opens, so delete acts on the row that was long-pressed
        // even if listBean is replaced later.
        final String id = listBean.get(postion).getId();


        photograph.setVisibility(View.GONE);
        albums.setVisibility(View.GONE);

        //删除
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes as soon as the request starts; the list refreshes later, in
                // delUser's success callback.
                delUser(id);
                popWindow.dismiss();
            }
        });
        //取消
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });

    }
}
