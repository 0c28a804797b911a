/*
 * Shows the progress of one payment: a header with title, class name, amount, fee flag and pay
 * count, and a pull-to-refresh list switched between a paid tab and an unpaid tab. init reads the
 * saved token and the "id" extra, wires up the tabs and requests the schedule. The response fills
 * the header, stores both lists, and builds an adapter only for the selected tab. Switching tabs
 * rebuilds an adapter from the stored lists without a new request. Tapping an unreminded row in
 * the unpaid list posts a reminder and, on success, reloads the whole schedule.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.PaymentProgressBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/*
 * 缴费进度
 */
public class PaymentProgressActivity extends BaseActivity implements View.OnClickListener {
    private PullToRefreshListView lvProgress;
    private TextView tv_right_operate, tvTitle, tvClassName, tvPrice, tvCharge, tvCount;
    private String id;
    private String token;
    /**
     * Set only from getPost's response and null until then; the adapters' getCount turns null into
     * zero rows.
     */
    private List<PaymentProgressBean.DataBean.ObjectBean.AlreadyPayListBean> alreadyList;
    private List<PaymentProgressBean.DataBean.ObjectBean.NoPayListBean> noPayList;
    private MyAdapter adapterMy;
    private MyAdapter1 adapterMy1;

    /**
     * Indexed by tab position: 0 is the paid list and 1 the unpaid list, matching the branches in
     * getPost and onTabSelected.
     */
    static final String[] TAB_NAMES = {"已缴费", "未缴费"};
    static final int NOF_TABS = 2;
    /**
     * Defaults to 0, so the paid tab is selected when the screen opens.
     */
    private int mSelectedTab;
    private RelativeLayout[] mTabs = new RelativeLayout[NOF_TABS];
    public static String tabId;

    @Override
    public int inflateContentView() {
        return R.layout.activity_payment_progress;
    }

    @Override
    public void findViews() {
        lvProgress = (PullToRefreshListView) findViewById(R.id.lv_progress);
        tv_right_operate = (TextView) findViewById(R.id.tv_right_operate);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvClassName = (TextView) findViewById(R.id.tv_class_name);
        tvPrice = (TextView) findViewById(R.id.tv_price);
        tvCharge = (TextView) findViewById(R.id.tv_charge);
        tvCount = (TextView) findViewById(R.id.tv_count);

    }

    @Override
    public void init() {
        setTitleText("缴费进度");
        setRightOperateText("缴费说明");
        // BOTH enables pulling down and pulling up; addListeners makes both gestures call getPost.
        lvProgress.setMode(PullToRefreshBase.Mode.BOTH);
        SharedPreferences shared = getSharedPreferences("user_info", MODE_PRIVATE);
        // Falls back to an empty string when no token is stored; only remindPost sends it.
        token = shared.getString("UserToken", "");
        // Tabs are wired before any request, so every mTabs entry has its TabHolder tag before a
        // tab click reaches onTabSelected.
        initData();

        // id is needed both for the schedule request and for opening the detail screen from the
        // right-hand title text.
        id = getIntent().getStringExtra("id");
        getPost();
    }

    private void getPost() {
        RequestParams params = new RequestParams("https://service.example/dingdong-app//payMoney/paymentSchedule");
        params.addBodyParameter("payId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===缴费进度列表===",result);
                Gson gson = new Gson();
                // Gson returns null for an empty body, and the null check below covers that case
                // along with a non-zero status.
                PaymentProgressBean info = gson.fromJson(result,PaymentProgressBean.class);
                if (info!=null&&info.status==0){
                    PaymentProgressBean.DataBean.ObjectBean obj = info.data.object;
                    alreadyList = obj.alreadyPayList;
                    noPayList = obj.noPayList;
                    tvTitle.setText(obj.title);
                    tvClassName.setText(obj.className);
                    tvPrice.setText("￥"+obj.money);
                    tvCount.setText(obj.payCount);
                    // 0 selects the no-fee label; any other value selects the fee label.
                    if (obj.isFee == 0){
                        tvCharge.setText("无手续费");
                    }else {
                        tvCharge.setText("有手续费");
                    }
                    // Only the selected tab gets an adapter here; the other list waits in its
                    // field until onTabSelected uses it.
                    if (mSelectedTab == 0) {
                        adapterMy = new MyAdapter(PaymentProgressActivity.this, alreadyList);
                        lvProgress.setAdapter(adapterMy);
                    } else {
                        adapterMy1 = new MyAdapter1(PaymentProgressActivity.this, noPayList);
                        lvProgress.setAdapter(adapterMy1);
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
                // Placed in onFinished so the pull-to-refresh indicator ends after success and
                // failure alike.
                lvProgress.onRefreshComplete();
            }
        });
    }

    /**
     * Renders paid entries as parent name, "(student relation)", pay type and formatted pay time,
     * inflating a new row view for each position.
     */
    public class MyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater flater;
        private List<PaymentProgressBean.DataBean.ObjectBean.AlreadyPayListBean> list;
        private ViewPager mViewPager;
        private ViewHolder holder;
        private ArrayList<View> pageview;

        public MyAdapter(Context _context, List<PaymentProgressBean.DataBean.ObjectBean.AlreadyPayListBean> _list) {
            this.context = _context;
            this.list = _list;
            flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            // A null list, before any response, gives zero rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_progress, null);

            TextView tv_parent = ViewHolder.get(view, R.id.tv_parent);
            TextView tv_student = ViewHolder.get(view, R.id.tv_student);
            TextView tv_pay_type = ViewHolder.get(view, R.id.tv_pay_type);
            TextView tv_date = ViewHolder.get(view, R.id.tv_date);
            TextView tv_status = ViewHolder.get(view, R.id.tv_status);


            // Name and relation are joined with no separator: studentName "Li" and relation
            // "mother" give "(Limother)".
            String student = "("+list.get(position).studentName+list.get(position).relation+")";
            String payType = list.get(position).type;
            String payTime = list.get(position).payTime;
            String isSee = list.get(position).isSee;

            tv_parent.setText(list.get(position).parentName);
            tv_student.setText(student);
            tv_date.setText(Tools.formatTime(payTime));
            // Type "0" shows the Alipay label; any other value shows the WeChat label.
            if (payType.equals("0")){
                tv_pay_type.setText("支付宝");
            }else {
                tv_pay_type.setText("微信");
            }

            return view;
        }
    }

    /**
     * Renders unpaid entries with the same row layout, but hides the date row and uses the status
     * text as the remind button.
     */
    public class MyAdapter1 extends BaseAdapter {

        private Context context;
        private LayoutInflater flater;
        private List<PaymentProgressBean.DataBean.ObjectBean.NoPayListBean> list;
        private ViewPager mViewPager;
        private ViewHolder holder;
        private ArrayList<View> pageview;

        public MyAdapter1(Context _context, List<PaymentProgressBean.DataBean.ObjectBean.NoPayListBean> _list) {
            this.context = _context;
            this.list = _list;
            flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_payment_progress, null);

            TextView tv_parent = ViewHolder.get(view, R.id.tv_parent);
            TextView tv_student = ViewHolder.get(view, R.id.tv_student);
            TextView tv_pay_type = ViewHolder.get(view, R.id.tv_pay_type);
            TextView tv_date = ViewHolder.get(view, R.id.tv_date);
            TextView tv_status = ViewHolder.get(view, R.id.tv_status);
            LinearLayout ll_date = ViewHolder.get(view, R.id.ll_date);

            String student = "("+list.get(position).studentName+list.get(position).relation+")";
            // Declared final so the click listener below can capture them for remindPost.
            final String isRemind = list.get(position).isRemind;
            final  int payNoteId = list.get(position).payNoteId;
            final int userId = list.get(position).userId;

            tv_parent.setText(list.get(position).parentName);
            tv_student.setText(student);

            ll_date.setVisibility(View.GONE);

            // "0" means not yet reminded, shown in blue as a tappable prompt; any other value is
            // shown in grey as already reminded.
            if (isRemind.equals("0")){
                tv_status.setText("未提醒");
                tv_status.setTextColor(getResources().getColor(R.color.text_blue));
            }else {
                tv_status.setText("已提醒");
                tv_status.setTextColor(getResources().getColor(R.color.text_grey));
            }

            tv_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the captured value, so tapping an already reminded row does nothing.
                    // The row's label changes only after remindPost's reload replaces the list.
                    if (isRemind.equals("0")){
                        remindPost(payNoteId, userId);
                    }

                }
            });

            return view;
        }
    }

    /**
     * Binds each tab layout to a TabHolder holding its index, label and indicator image, and
     * highlights the tab at mSelectedTab. The holder stored as the view tag is what
     * TabOnClickListener and onTabSelected read back.
     */
    private void initData() {
        // get the views of each tab
        int[] tabReses = new int[]{R.id.carpool_tab0, R.id.carpool_tab1};
        // mTabs has NOF_TABS (2) slots, matching the lengths of tabReses and TAB_NAMES; adding a
        // tab means changing all three.
        for (int i = 0; i < mTabs.length; i++) {
            // init each tab
            mTabs[i] = (RelativeLayout) findViewById(tabReses[i]);
            TextView txt = (TextView) mTabs[i].findViewById(R.id.tab_text);
            ImageView icon = (ImageView) mTabs[i].findViewById(R.id.tab_img);
            final TabHolder tabHolder = new TabHolder();
            tabHolder.mIndex = i;
            tabHolder.mTabTxt = txt;
            tabHolder.mTabImg = icon;
            tabHolder.mTabTxt.setText(TAB_NAMES[i]);
            if (i == mSelectedTab) {
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.text_blue));
                tabHolder.mTabImg.setVisibility(View.VISIBLE);
            } else {
                tabHolder.mTabImg.setVisibility(View.INVISIBLE);
                tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.black));
            }

            // set each tab's tag, onclick listener
            mTabs[i].setTag(tabHolder);
            mTabs[i].setOnClickListener(new TabOnClickListener());
        }
    }

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the highlight moves to the
     * new tab, and the list is given a fresh adapter over that tab's stored data.
     */
    private void onTabSelected(int tabIndex) {
        final TabHolder tabHolder = (TabHolder) mTabs[tabIndex].getTag();
        if (tabHolder.mIndex != mSelectedTab) {
            // refresh tab view
            tabHolder.mTabImg.setVisibility(View.VISIBLE);
            tabHolder.mTabTxt.setTextColor(getResources().getColor(R.color.text_blue));
            // The old holder is looked up through mSelectedTab, so this must run before
            // mSelectedTab is reassigned below.
            TabHolder oldHolder = (TabHolder) mTabs[mSelectedTab].getTag();
            oldHolder.mTabImg.setVisibility(View.INVISIBLE);
            oldHolder.mTabTxt.setTextColor(getResources().getColor(R.color.black));

            // set selected index
            mSelectedTab = tabHolder.mIndex;
            // Uses the lists from the last response; before any response both are null, and the
            // list shows no rows.
            if (mSelectedTab == 0) {
                adapterMy = new MyAdapter(PaymentProgressActivity.this, alreadyList);
                lvProgress.setAdapter(adapterMy);
            } else {
                adapterMy1 = new MyAdapter1(PaymentProgressActivity.this, noPayList);
                lvProgress.setAdapter(adapterMy1);
            }
        }

    }

    private class TabOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the TabHolder set in initData, so its index picks the tab.
            final int index = ((TabHolder) v.getTag()).mIndex;
            onTabSelected(index);
        }
    }

    private class TabHolder {
        ImageView mTabImg;
        int mIndex;
        TextView mTabTxt;
    }

    @Override
    public void addListeners() {
        tv_right_operate.setOnClickListener(this);
        // Pulling in either direction reloads the same full schedule; no page parameter is sent.
        lvProgress.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getPost();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getPost();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_right_operate:
                // Concatenating with "" turns a null id into the text "null";
                // PaymentDetailActivity reads it back under the "id" key.
                startActivity(new Intent(this, PaymentDetailActivity.class).putExtra("id",id+""));
                break;
        }
    }
    /**
     * Posts the token with the row's payNoteId and userId. On status "0" it shows a success toast
     * and reloads the schedule; otherwise it shows the server's msg.
     */
    private void remindPost(int payNoteId, int userId) {
        RequestParams params  = new RequestParams("https://service.example/dingdong-app//payMoney/remindMessage");
        params.addParameter("token", token);
        params.addParameter("payNoteId", payNoteId);
        params.addParameter("userId", userId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===result====", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        showToast("提醒成功");
                        // Reloading pulls fresh isRemind values, so the reminded row turns grey
                        // and stops responding to taps.
                        getPost();

                    }else {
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
            public void onCancelled(Callback.CancelledException cex) {
                mDialogHelper.stopProgressDialog();
            }
            @Override
            public void onFinished() {
                mDialogHelper.stopProgressDialog();
            }
        });

    }
}
