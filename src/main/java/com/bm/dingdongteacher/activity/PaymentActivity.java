/*
 * Lists payment records page by page in a pull-to-refresh list, with a long-press popup to revoke,
 * edit or delete one. onResume and pull-down reset paymentList and fetch page 1. Pull-up fetches
 * the next page unless the last response marked the end through endPage. Each getPost success
 * appends to paymentList and rebuilds the adapter over the whole list. The popup reads the record
 * at the pressed position, and revoke or delete fetch page 1 again on success. Edit and the
 * top-right icon open PaymentReleaseActivity.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.PaymentAdapter;
import com.bm.dingdongteacher.bean.PaymentBean;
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

public class PaymentActivity extends BaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    private ImageView iv_right_operate;
    private PullToRefreshListView lvPayment;
    private String token;
    /**
     * Collects every page fetched since the last reset; it is replaced or cleared before page 1 is
     * requested again.
     */
    private List<PaymentBean.DataBean.ObjectBean> paymentList;
    private PaymentAdapter adapterPayment;
    private PopupWindow popWindow;
    private TextView albums;
    private LinearLayout cancel;
    private TextView phone;
    private TextView photograph;
    /**
     * Created along with the activity, so the posted runnable runs on the main thread.
     */
    private Handler handler = new Handler();
    /**
     * Page number sent as pageNo, starting at 1 after each reset.
     */
    private int currentPage;
    private LinearLayout ll_default;
    /**
     * Set to 1 once a page comes back with fewer than 10 rows (the pageSize), which stops further
     * pull-up requests; 0 otherwise.
     */
    private int endPage;

    @Override
    public int inflateContentView() {
        return R.layout.activity_payment;
    }

    @Override
    public void findViews() {
        lvPayment = (PullToRefreshListView) findViewById(R.id.lv_payment);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        ll_default = (LinearLayout) findViewById(R.id.ll_default);
    }

    @Override
    public void init() {
        setTitleText( "缴费" );
        setRightOperateIcon(R.mipmap.t2_2_f);
        // BOTH enables pull-down reload and pull-up paging.
        lvPayment.setMode(PullToRefreshBase.Mode.BOTH);
        token = getSharedPreferences("user_info", MODE_PRIVATE).getString("UserToken", "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here makes each return to the screen, such as after PaymentReleaseActivity,
        // reload from page 1 rather than append to old rows.
        currentPage = 1;
        paymentList = new ArrayList<>();
        getPost(currentPage);
    }

    /**
     * 获取缴费列表
     */
    private void getPost(int currentPage) {

        // The token goes in the body, while pageNo and a pageSize of 10 go through addParameter.
        // The parameter shadows the field, so callers pass the page they want.
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//payMoney/payCost");
        params.addBodyParameter(
                "token", token);
        params.addParameter("pageNo", currentPage);
        params.addParameter("pageSize", 10);
        x.http().post(
                params,
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        mDialogHelper.stopProgressDialog();
                        Log.e( "===缴费列表===", result );
                        final Gson gson = new Gson();
                        PaymentBean info = gson.fromJson( result, PaymentBean.class );
                        if (info != null) {
                            if (info.status == 0) {
                                // A short page marks the end. Example with 23 records: pages 1 and
                                // 2 return 10 each (endPage 0), page 3 returns 3 (endPage 1), and
                                // the next pull-up only shows the last-page toast.
                                if (info.data.object.size() < 10) {
                                    endPage = 1;
                                } else {
                                    endPage = 0;
                                }
                                paymentList.addAll(info.data.object);
                                // The empty-state view appears only when nothing at all has been
                                // loaded, not when a later page is empty.
                                if (paymentList.size() <= 0) {
                                    ll_default.setVisibility(View.VISIBLE);
                                } else {
                                    ll_default.setVisibility(View.GONE);
                                }
                                // A new adapter is built over the full list after each page, so it
                                // always shows every row loaded so far.
                                adapterPayment = new PaymentAdapter(PaymentActivity.this, paymentList);
                                lvPayment.setAdapter(adapterPayment);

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
        lvPayment.setOnRefreshListener(this);
        iv_right_operate.setOnClickListener(this);
        // Returning true consumes the long press, so a normal item click does not also fire.
        lvPayment.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPopupWindow(view,position);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_right_operate:
                startActivity(new Intent(PaymentActivity.this,PaymentReleaseActivity.class));
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The list is cleared before page 1 is requested, so the reload replaces rows rather than
        // appending to them.
        paymentList.clear();
        currentPage = 1;
        getPost( currentPage );
        // The runnable ends the refresh indicator on the next main-loop pass, without waiting for
        // the response.
        handler.post(runnable);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The page number advances first, and getPost then asks for that next page only while
        // endPage is 0.
        currentPage ++;
        if (endPage == 1) {
            showToast("已到最后一页");
            handler.post(runnable);
        } else {
            getPost( currentPage );
            handler.post(runnable);
        }
    }
    /**
     * Shared by both pull directions to call onRefreshComplete on the list.
     */
    private Runnable runnable = new Runnable() {

        @Override

        public void run() {

            lvPayment.onRefreshComplete();

        }

    };

    /**
     * 弹窗
     * @param view
     */
    private void showPopupWindow(View view,int position) {
        View contentView = LayoutInflater.from(PaymentActivity.this).inflate(R.layout.dialog_pop_layout2,null);
        // Full-screen focusable popup. initPop runs before it is shown so the buttons are wired to
        // the pressed row.
        popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        initPop(contentView,position);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);//设置窗口动画效果
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable lets outside touches and the back key dismiss the popup.
        popWindow.setBackgroundDrawable( new BitmapDrawable());//设置窗口背后的背景
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);//显示窗口位置
    }
    /**
     * Reuses the generic dialog layout: the photograph, albums and phone rows become revoke, edit
     * and delete, and each action dismisses popWindow.
     */
    public void initPop(View view,int position){
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        phone = (TextView) view.findViewById(R.id.phone);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setText("撤销");
        albums.setText("编辑");
        phone.setText("删除");
        // The list position is one ahead of paymentList, so long-pressing position 1 reads
        // paymentList.get(0). id and flag are captured as finals for the click handlers below.
        final int id = paymentList.get(position - 1).id;
        final String status = paymentList.get(position-1).flag;
        photograph.setVisibility(View.GONE);
        // Flag "0" shows edit and hides revoke, and any other flag shows revoke instead. Delete is
        // shown in both cases.
        if(status .equals("0")){
            photograph.setVisibility(View.GONE);
            albums.setVisibility(View.VISIBLE);
        }else {
            albums.setVisibility(View.GONE);
            photograph.setVisibility(View.VISIBLE);
        }
        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                revokerPost(id);
                popWindow.dismiss();
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Edit passes the record id as a string payId extra to the release screen.
                startActivity( new Intent(PaymentActivity.this, PaymentReleaseActivity.class).putExtra( "payId", id+""));
                popWindow.dismiss();
            }
        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete sends the record's flag along with its id.
                deletePost(id,status);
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
     * 撤销缴费
     */
    private void revokerPost(int id) {
        // On success the list is replaced and page 1 is fetched again, so the rows reflect the
        // revoke; failure shows the server's msg.
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//payMoney/revokerPay");
        params.addParameter(
                "payId", id);
        params.addParameter(
                "token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===撤销缴费===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        showToast("撤销缴费成功");
                        paymentList = new ArrayList<>();
                        currentPage = 1;
                        getPost(1);
                    } else {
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

    /**
     * 删除缴费
     */
    private void deletePost(int id,String status) {
        // Deletion posts id, token and flag. Success resets to page 1 as revokerPost does, and
        // failure shows the server's msg.
        RequestParams params = new RequestParams( "https://service.example/dingdong-app//payMoney/deletePay");
        params.addParameter(
                "id", id);
        params.addParameter(
                "token", token);
        params.addParameter(
                "flag", status);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e( "===缴费删除===", result );
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.optString("status");
                    if (status.equals("0")) {
                        showToast("删除成功");
                                paymentList = new ArrayList<>();
                                currentPage = 1;
                                getPost(1);
                    } else {
                        showToast(jsonObject.optString("msg"));
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed only prints a stack trace.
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
