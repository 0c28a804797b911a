/*
 * Shows the server's banks as a single-choice list that can be filtered by name. getMessage posts
 * an optional bank name and, on success, stores the rows in listBean and attaches a new
 * ChooseBankAdapter. The adapter's getView writes the checked bank's id and name into the activity
 * fields. The confirm text in the title bar returns those fields as the result. A search is sent
 * when Enter reaches dispatchKeyEvent.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.BankListBean;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 选择银行
 */
public class ChooseBankActivity extends BaseActivity {

    public TextView mTvRightOperate;
    private ListView listView;
    private EditText editTextSearch;
    private ChooseBankAdapter adapter;
    private List<BankListBean> listBean;
    /**
     * Set only by getView while it binds the checked row, and null until that happens.
     */
    private String bankName, bankID;
    private int pageNumber = 1;


    @Override
    public int inflateContentView() {
        return R.layout.activity_choose_bank;
    }

    @Override
    public void findViews() {
        editTextSearch = (EditText) findViewById(R.id.search_edit_text);
        listView = (ListView) findViewById(R.id.choose_bank_list);
        mTvRightOperate = (TextView) findViewById(R.id.tv_right_operate);
    }

    @Override
    public void init() {
        setTitleText("选择银行");
        setRightOperateText("确定");

        // "no" is the value that means no name filter, so the first load fetches the unfiltered
        // list.
        getMessage("no");
    }

    /**
     * 银行列表，"no" 表示不按名称筛选
     */
    private <T> void getMessage(String data) {
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://api.service.example/dingdong-app//accountBalance/getbankList");
        // Any other value is sent as bankName; the caller passes "no" when the trimmed search text
        // is empty.
        if (!data.equals("no")) {
            params.addBodyParameter("bankName", data);
        }
        // Only the first page of up to 100 banks is requested, and each search replaces the list
        // instead of appending to it.
        params.addBodyParameter("pageNo", "1");
        params.addBodyParameter("pageSize", "100");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                if (JsonUtil.isSuccess(result)) {
                    listBean = JsonUtil.GetEntityS(JsonUtil.GetJsonArrayByLevel(result, "data", "object"), BankListBean.class);
                    // Each load creates a new adapter whose bankType starts at 0, so the first
                    // result is preselected after every search.
                    listView.setAdapter(new ChooseBankAdapter());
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

    @Override
    public void addListeners() {
        mTvRightOperate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 确定
                // This only checks that the list has rows. bankID and bankName come from the row
                // getView last bound as checked.
                if (listBean != null && listBean.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("resultType", bankID);
                    intent.putExtra("resultName", bankName);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast("请选择银行");
                }
            }
        });

    }

    class ChooseBankAdapter extends BaseAdapter {
        /**
         * Checked row index, kept per adapter instance, so it returns to 0 whenever a load
         * attaches a new adapter.
         */
        private int bankType = 0;

        @Override
        public int getCount() {
            return listBean.size();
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
            // Child views are looked up once per inflated row and kept in its tag; recycled rows
            // reuse them.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_choose_bank, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.bank_list_img);
                viewHolder.ivThis = (ImageView) convertView.findViewById(R.id.bank_list_this);
                viewHolder.tvName = (TextView) convertView.findViewById(R.id.bank_list_name);
                convertView.setTag(viewHolder);

            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            if (!TextUtils.isEmpty(listBean.get(position).getBankLogo())) {
                Picasso.with(ChooseBankActivity.this)
                        .load(listBean.get(position).getBankLogo())
                        .resize(480, 480)
                        .centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .into(viewHolder.ivImg);
            }


            viewHolder.tvName.setText(listBean.get(position).getBankName());

            // For example, a tap on row 3 sets bankType to 3, and the redraw then marks row 3 and
            // stores its bank id and name.
            if (bankType == position) {
                bankID = listBean.get(position).getBankId();
                bankName = listBean.get(position).getBankName();
                viewHolder.ivThis.setImageResource(R.mipmap.register_check_true);
            } else {
                viewHolder.ivThis.setImageResource(R.mipmap.register_check_false);
            }
            // A listener is attached on every bind so that the position it captures matches the
            // row being shown.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bankType = position;
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        public class ViewHolder {
            ImageView ivImg, ivThis;
            TextView tvName;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                            .getWindowToken(), 0);
                }
                // An empty trimmed query reloads the full list; any other text filters by that
                // name.
                if (TextUtils.isEmpty(editTextSearch.getText().toString().trim())) {
                    getMessage("no");
                } else {
                    getMessage(editTextSearch.getText().toString().trim());
                }

                // Returning true consumes Enter, so it goes no further to the focused EditText or
                // the default handling.
                return true;
        }
        return super.dispatchKeyEvent(event);
    }


}
