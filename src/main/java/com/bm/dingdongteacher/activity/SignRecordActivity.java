/*
 * Shows one class's attendance for one day beside a month calendar, and lets the teacher act on
 * students who have not signed in. init reads the saved token and calls getClassPost, which picks
 * the first class returned and calls signPost; signPost fills the counts and the early, error,
 * late, leave and not-signed lists, then rebuilds the CalendarCard inside ll_view1. Four fields
 * are shared by every handler: classesId (empty while no class is chosen), dateTime (the day sent
 * to the server), currentDate (first day of the month the calendar shows) and nowDate (the month
 * the calendar last reported through changeDate). The month buttons, the year/month picker, the
 * today button, the class dialog and calendar day taps each update these fields and then call
 * signPost, or only redraw the calendar when no class is set. Rows for students who have not
 * signed in open a chat/call popup or post a leave or make-up sign through passPost, which calls
 * signPost again when it succeeds.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.ClassBean;
import com.bm.dingdongteacher.bean.SignInBean;
import com.bm.dingdongteacher.bean.SignInBean1;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.bm.dingdongteacher.views.MyListView;
import com.bm.dingdongteacher.views.dateselect.CalendarCard;
import com.bm.dingdongteacher.views.dateselect.CalendarCard.OnCellClickListener;
import com.bm.dingdongteacher.views.dateselect.CalendarViewAdapter;
import com.bm.dingdongteacher.views.dateselect.CustomDate;
import com.bm.dingdongteacher.views.dateselect.DateUtil;
import com.bm.dingdongteacher.views.wheelpicker.core.AbstractWheelPicker;
import com.bm.dingdongteacher.views.wheelpicker.widget.curved.WheelDatePicker;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 签到记录
 */
public class SignRecordActivity extends BaseActivity implements OnClickListener, OnCellClickListener {
    private ImageView ivBack;
    private TextView phone, photograph, albums;
    private TextView monthText,tvTopTitle;//月Top
    private TextView tvToday;//今天
    private LinearLayout preImgBtn;//上个月
    private LinearLayout nextImgBtn;//下个月
    /**
     * Every CalendarCard built here receives this list; signErPost appends the dates it parses and
     * never clears it.
     */
    private ArrayList<CustomDate> dateList;
    private LinearLayout cancel;
    /**
     * Read in init from the "user_info" preferences, or the empty string when no token is saved;
     * getClassPost sends it.
     */
    private String token;
    private TextView tvName;
    private CalendarViewAdapter<CalendarCard> adapter;
    /**
     * Cards taken from adapter by updateCalendarView; the array is replaced on each call.
     */
    private CalendarCard[] mShowViews;
    /**
     * Last page index seen by measureDirection, which compares each new index against it.
     */
    private int mCurrentIndex = 498;
    /**
     * Set by measureDirection and reset to NO_SILDE by updateCalendarView once the slide is
     * applied.
     */
    private SildeDirection mDirection = SildeDirection.NO_SILDE;
    /**
     * Always holds day 1 of the displayed month; it is handed to every CalendarCard, and
     * signErPost builds its yearMonth from it.
     */
    private CustomDate currentDate;
    private LinearLayout ll_view1;
    LinearLayout.LayoutParams params;
    private PopupWindow popWindow;
    private TextView tv_title0;
    private LinearLayout llTitle;
    private MyListView lvSign;
    private SignRecordAdapter signAdapter;
    /**
     * Day sent by signPost and passPost, as year-month-day with no zero padding, so the 5th of
     * March gives year + "-3-5".
     */
    private String dateTime;
    /**
     * Null until getClassPost succeeds; list positions match the rows of the class dialog.
     */
    private ArrayList<ClassBean.Data.ObjectData.ListEntity> classList;
    /**
     * Last value reported by the wheel picker; the OK button splits it at its first and last '-'.
     */
    private String chooseDate;
    private TextView tvNormal;
    private TextView tvAbNormal;
    /**
     * 0 after the normal tab is tapped, 1 after the abnormal tab; init starts it at 0.
     */
    private int status;
    private TextView tvAllNum;
    private LinearLayout llNoSign;
    private TextView tvNoSignNum;
    /**
     * Empty string means no class is selected; the navigation handlers then only redraw the
     * calendar instead of calling signPost.
     */
    private String classesId;
    private LinearLayout llEarly;
    private MyListView lvEarly;
    private TextView tvEarlyNum;
    private LinearLayout llErr;
    private MyListView lvErr;
    private TextView tvErrNum;
    private LinearLayout llLate;
    private MyListView lvLate;
    private TextView tvLateNum;
    private LinearLayout llLeave;
    private MyListView lvLeave;
    private TextView tvLeaveNum;
    private LinearLayout llClassDetail;
    /**
     * Kept so initPop can find the phone, userId and nickName for a tapped row by its position.
     */
    private List<SignInBean1.DataBean.ObjectBean.EarlyListBean> noSignList;
    private View topView;
    /**
     * Set only by changeDate; the previous/next month buttons compute from it, so it is null until
     * the calendar has reported a month.
     */
    private CustomDate nowDate;

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Slide direction recorded by measureDirection for updateCalendarView.
     */
    enum SildeDirection {
        RIGHT, LEFT, NO_SILDE;
    }

    @Override
    public int inflateContentView() {
        return R.layout.activity_sign_record;
    }

    @Override
    public void findViews() {
        // init and addListeners use these fields, so they depend on findViews having run before
        // them.
        topView=findViewById(R.id.topView);
        tv_title0 = (TextView) findViewById(R.id.tv_title0);
        llTitle = (LinearLayout) findViewById(R.id.ll_title);
        ll_view1 = (LinearLayout) findViewById(R.id.ll_view1);
        tvName = (TextView) findViewById(R.id.tv_name);
        preImgBtn = (LinearLayout) findViewById(R.id.ll_PreMonth);
        nextImgBtn = (LinearLayout) findViewById(R.id.ll_NextMonth);
        monthText = (TextView) findViewById(R.id.tvCurrentMonth);
        tvToday = (TextView) findViewById(R.id.tv_today);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvSign = (MyListView) findViewById(R.id.lv_sign);
        tvNormal = (TextView) findViewById(R.id.tv_normal);
        tvAbNormal = (TextView) findViewById(R.id.tv_abnormal);
        tvAllNum = (TextView) findViewById(R.id.tv_all_num);
        //未签到
        llNoSign = (LinearLayout) findViewById(R.id.ll_no_sign);
        tvNoSignNum = (TextView) findViewById(R.id.tv_no_sign_num);
        //早退
        llEarly = (LinearLayout) findViewById(R.id.ll_early);
        lvEarly = (MyListView) findViewById(R.id.lv_early);
        tvEarlyNum = (TextView) findViewById(R.id.tv_early_num);
        //错误
        llErr = (LinearLayout) findViewById(R.id.ll_err);
        lvErr = (MyListView) findViewById(R.id.lv_err);
        tvErrNum = (TextView) findViewById(R.id.tv_err_num);
        //迟到
        llLate = (LinearLayout) findViewById(R.id.ll_late);
        lvLate = (MyListView) findViewById(R.id.lv_late);
        tvLateNum = (TextView) findViewById(R.id.tv_late_num);
        //请假
        llLeave = (LinearLayout) findViewById(R.id.ll_leave);
        lvLeave = (MyListView) findViewById(R.id.lv_leave);
        tvLeaveNum = (TextView) findViewById(R.id.tv_leave_num);
    }

    @Override
    public void init() {
        // Without a saved token the empty string is kept and sent as is.
        SharedPreferences preferences = this.getSharedPreferences("user_info", Context.MODE_PRIVATE);
        token = preferences.getString("UserToken", "");
        //设置头部高度
        if(Tools.getAndroidSDKVersion()<=18){
            topView.setVisibility(View.GONE);
        }else{
            ViewGroup.LayoutParams params=topView.getLayoutParams();
            params.height=Tools.getStatusbarHeigth(this);
            topView.setLayoutParams(params);
            topView.setVisibility(View.VISIBLE);
        }
        int mScreenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendarSelected = Calendar.getInstance();

        //设置日历高度
        params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        int year = DateUtil.getYear();// 年
        int month = DateUtil.getMonth();// 月
        int day = DateUtil.getCurrentMonthDay(); // 日
        Log.e("=====","year"+year+":"+month+":"+day);
        // Sets the first day requested to today, which signPost uses once a class is known.
        dateTime = DateUtil.getYear() + "-" + DateUtil.getMonth() + "-" + DateUtil.getDay();
        // The calendar always opens on the first day of the current month.
        currentDate = new CustomDate(year, month, 1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        // A null list makes getCount return 0, so the not-signed list stays empty until signPost
        // installs a real adapter.
        signAdapter = new SignRecordAdapter(this, null);
        lvSign.setAdapter(signAdapter);
        dateList = new ArrayList<>();

        // Cleared before the class request so the navigation handlers treat the screen as having
        // no class until getClassPost sets one.
        classesId = "";
        status = 0;
        getClassPost();
    }

    /**
     * Loads the teacher's classes with the token. With status 0 and an empty list it only draws
     * the calendar; otherwise the first class becomes current and signPost loads its record, and
     * signPost draws the calendar. A null reply or a non-zero status leaves the screen untouched.
     */
    private void getClassPost() {
        RequestParams params = new RequestParams("https://service.edu-app.example/dingdong-app//classLabel/myclassByToken");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // Each callback stops the progress dialog, so it closes whether the request
                // succeeds, fails or is cancelled.
                mDialogHelper.stopProgressDialog();
                Log.e("===我的班级===", result);
                Gson gson = new Gson();
                ClassBean info = gson.fromJson(result, ClassBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        classList = info.data.object.classList;
                        if (classList.size() == 0) {
                            ll_view1.removeAllViews();
                            CalendarCard view = new CalendarCard(SignRecordActivity.this, SignRecordActivity.this, dateList, currentDate);
                            ll_view1.addView(view);
                        } else {
                            // The class id is turned into a string by concatenating it with "",
                            // because classesId is kept as text and compared with "".
                            classesId=classList.get(0).classesId+"";
                            tv_title0.setText("" + classList.get(0).className);
                            signPost();
                        }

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

    /**
     * Posts the current classesId and dateTime and refreshes the whole record from the reply. Each
     * category block is hidden when its count is 0; otherwise the count is shown with "人" and a
     * new adapter is attached. On status 0 the calendar is rebuilt last; on another status only
     * the server message is shown, and on a network error the calendar is still rebuilt so it does
     * not stay empty.
     */
    private void signPost() {
        RequestParams params = new RequestParams("https://service.edu-app.example/dingdong-app//teacher/getSignByClassesId");
        params.addParameter("classesId", classesId);
        params.addParameter("date", dateTime);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===签到日期===", result);
                Gson gson = new Gson();
                SignInBean1 info = gson.fromJson(result, SignInBean1.class);
                if (info != null) {
                    if (info.status == 0) {
                        //未签到List
                        noSignList = info.data.object.noSignList;
                        int classNum = info.data.object.classNum;
                        int earlyNum = info.data.object.earlyNum;
                        int errNum = info.data.object.errNum;
                        int lateNum = info.data.object.lateNum;
                        int leaveNum = info.data.object.leaveNum;
                        int noSignNum = info.data.object.noSignNum;
                        tvAllNum.setText(classNum + "人");
                        //早退
                        if (earlyNum == 0) {
                            llEarly.setVisibility(View.GONE);
                        } else {
                            llEarly.setVisibility(View.VISIBLE);
                            tvEarlyNum.setText(earlyNum + "人");
                            // The last argument is a type code that MyAdapter maps to the reason
                            // text: 8 early, 16 error, 4 late, 3 leave.
                            MyAdapter myEarlyAdapter = new MyAdapter(SignRecordActivity.this,
                                    info.data.object.earlyList, 8);
                            lvEarly.setAdapter(myEarlyAdapter);
                        }
                        //错误
                        if (errNum == 0) {
                            llErr.setVisibility(View.GONE);
                        } else {
                            llErr.setVisibility(View.VISIBLE);
                            tvErrNum.setText(errNum + "人");
                            MyAdapter myErrAdapter=new MyAdapter(SignRecordActivity.this,
                                    info.data.object.errList, 16);
                            lvErr.setAdapter(myErrAdapter);
                        }
                        //迟到
                        if (lateNum == 0) {
                            llLate.setVisibility(View.GONE);
                        } else {
                            llLate.setVisibility(View.VISIBLE);
                            tvLateNum.setText(lateNum + "人");
                            MyAdapter myLateAdapter=new MyAdapter(SignRecordActivity.this,
                                    info.data.object.lateList, 4);
                            lvLate.setAdapter(myLateAdapter);
                        }
                        //请假
                        if (leaveNum == 0) {
                            llLeave.setVisibility(View.GONE);
                        } else {
                            llLeave.setVisibility(View.VISIBLE);
                            tvLeaveNum.setText(leaveNum + "人");
                            MyAdapter myLeaveAdapter= new MyAdapter(SignRecordActivity.this,
                                    info.data.object.leaveList, 3);
                            lvLeave.setAdapter(myLeaveAdapter);
                        }
                        //未签到
                        if (noSignNum == 0) {
                            llNoSign.setVisibility(View.GONE);
                        } else {
                            llNoSign.setVisibility(View.VISIBLE);
                            tvNoSignNum.setText(noSignNum + "人");
                            // The adapter is built on noSignList itself, so a row position is also
                            // a valid index into noSignList for initPop.
                            signAdapter = new SignRecordAdapter(SignRecordActivity.this, noSignList);
                            lvSign.setAdapter(signAdapter);
                        }
                        // The calendar is rebuilt after each load so it follows currentDate, which
                        // the navigation handlers may just have changed.
                        ll_view1.removeAllViews();
                        CalendarCard view = new CalendarCard(SignRecordActivity.this, SignRecordActivity.this, dateList, currentDate);
                        ll_view1.addView(view);

                    } else {
                        if(info!=null&&info.msg!=null)
                            showToast(info.msg);
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                // The calendar is drawn even on failure, so month navigation still shows the new
                // month.
                ll_view1.removeAllViews();
                CalendarCard view = new CalendarCard(SignRecordActivity.this, SignRecordActivity.this, dateList, currentDate);
                ll_view1.addView(view);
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
     * Fetches the days of currentDate's month that have records and marks them by adding them to
     * dateList. yearMonth has no padding, e.g. year + "-4" for April. A null reply returns without
     * redrawing; a non-zero status shows the message and still redraws.
     */
    private void signErPost() {
        String yearMonth = currentDate.getYear() + "-" + currentDate.getMonth();
        RequestParams params = new RequestParams("https://service.edu-app.example/dingdong-app//teacher/getSignInER");
        params.addParameter("classesId", classesId);
        params.addParameter("yearMonth", yearMonth);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===获取异常日期===", result);
                Gson gson = new Gson();
                SignInBean info = gson.fromJson(result, SignInBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        List<SignInBean.DataBean.ObjectBean> signList = info.data.object;
                        for (int i = 0; i < signList.size(); i++) {
                            String createTime = signList.get(i).createTime;
                            // createTime is split at its first and last '-': for "Y-04-09" the
                            // year is the text before the first dash, the month "04" and the day
                            // "09", which parseInt turns into 4 and 9.
                            int index1 = createTime.indexOf("-");
                            int index2 = createTime.lastIndexOf("-");
                            String year = createTime.substring(0, index1);
                            String month = createTime.substring(index1 + 1, index2);
                            String day = createTime.substring(index2 + 1);
                            Log.e("=====", year + "==" + month + "==" + day);
                            CustomDate data = new CustomDate(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
                            // Appended without removing earlier entries, so dates from earlier
                            // calls stay in the list.
                            dateList.add(data);
                        }
                    } else {
                        if(info!=null&&info.msg!=null)
                            showToast(info.msg);
                    }
                } else {
                    return;
                }
                ll_view1.removeAllViews();
                CalendarCard view = new CalendarCard(SignRecordActivity.this, SignRecordActivity.this, dateList, currentDate);
                ll_view1.addView(view);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                ll_view1.removeAllViews();
                CalendarCard view = new CalendarCard(SignRecordActivity.this, SignRecordActivity.this, dateList, currentDate);
                ll_view1.addView(view);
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
     * 弹出年月选择器
     */
    private void getDataPick(final View parent) {
        // The popup is built fresh on each call, so the picker starts again from today's date set
        // in setParams.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wheel_date_picker1, null);
        WheelDatePicker wheelDatePicker = (WheelDatePicker) view.findViewById(R.id.wheelDatePicker);
        // The day column is hidden so only year and month can be picked.
        wheelDatePicker.setDayInvisable();
        wheelDatePicker.setOnWheelChangeListener(new AbstractWheelPicker.SimpleWheelChangeListener() {
            @Override
            public void onWheelScrollStateChanged(int i) {

            }

            @Override
            public void onWheelSelected(int i, String data) {
                // Only this listener updates chooseDate; the OK button reads it later.
                chooseDate = data;
            }
        });

        // setParams also sets the wheel's starting date to today.
        setParams(wheelDatePicker);
        final PopupWindow mHeadPopupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mHeadPopupWindow.setFocusable(true);
        mHeadPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mHeadPopupWindow.setOutsideTouchable(true);
        // mHeadPopupWindow was created just above and is not yet showing, so the show branch runs
        // and the window behind is dimmed to half opacity.
        if (!mHeadPopupWindow.isShowing()) {
            mHeadPopupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f; //0.0-1.0
            getWindow().setAttributes(lp);
        } else {
            mHeadPopupWindow.dismiss();
        }
        // Restores full opacity on any dismissal, whether by cancel, OK or an outside touch.
        mHeadPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        TextView tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mHeadPopupWindow.dismiss();
            }
        });
        tv_ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parse result is not kept; a ParseException is only printed and the method
                // goes on.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    sdf.parse(chooseDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                ll_view1.removeAllViews();

                // Year and month come from the text around the first and last '-', so "Y-4-15"
                // gives month 4; the day is dropped.
                int index1 = chooseDate.indexOf("-");
                int index2 = chooseDate.lastIndexOf("-");
                int year = Integer.parseInt(chooseDate.substring(0, index1));
                int month = Integer.parseInt(chooseDate.substring(index1 + 1, index2));
                currentDate = new CustomDate(year, month, 1);
                // Picking a month always requests that month's first day, e.g. month 4 sends year
                // + "-4-1".
                dateTime = currentDate.getYear() + "-" + currentDate.getMonth() + "-1";
                // With no class selected there is nothing to load, so the calendar is only redrawn
                // for the new month.
                if(classesId.equals("")){
                    ll_view1.removeAllViews();
                    CalendarCard view = new CalendarCard(SignRecordActivity.this,
                            SignRecordActivity.this, dateList, currentDate);
                    ll_view1.addView(view);
                }else{
                    signPost();
                }
                mHeadPopupWindow.dismiss();
            }
        });
    }


    @Override
    public void addListeners() {
        preImgBtn.setOnClickListener(this);
        nextImgBtn.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        llTitle.setOnClickListener(this);
        tvNormal.setOnClickListener(this);
        tvAbNormal.setOnClickListener(this);
        monthText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped month text is only used as the anchor the popup needs for
                // showAtLocation.
                getDataPick(v);
            }
        });
        tvToday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps back to today: the calendar shows the current month and the record
                // requested is today's.
                int year = DateUtil.getYear();// 年
                int month = DateUtil.getMonth();// 月
                int day = DateUtil.getCurrentMonthDay(); // 日
                ll_view1.removeAllViews();
                currentDate = new CustomDate(year, month, 1);
                dateTime = year + "-" + month + "-" + day;
                if(classesId.equals("")){
                    ll_view1.removeAllViews();
                    CalendarCard view = new CalendarCard(SignRecordActivity.this,
                            SignRecordActivity.this, dateList, currentDate);
                    ll_view1.addView(view);
                }else{
                    signPost();
                }

            }
        });
    }

    /**
     * Dispatches the taps on the arrows, back, class title and the normal/abnormal tabs.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_title:
                // The class dialog needs at least one class; otherwise a "no data" toast is shown.
                if (classList != null && classList.size()>0) {
                    showDialog_Layout();
                }else {
                    showToast("暂无数据！");
                }
                break;
            case R.id.ll_PreMonth:
                ll_view1.removeAllViews();
                // Moves one month back from nowDate, the month the calendar last reported; e.g.
                // nowDate month 5 gives currentDate month 4 and dateTime year + "-4-1".
                int year = nowDate.getYear();
                int month =(nowDate.getMonth()-1);
                currentDate = new CustomDate(year, month, 1);
                dateTime = currentDate.getYear() + "-" + currentDate.getMonth() + "-1";
                if(classesId.equals("")){
                    ll_view1.removeAllViews();
                    CalendarCard view = new CalendarCard(SignRecordActivity.this,
                            SignRecordActivity.this, dateList, currentDate);
                    ll_view1.addView(view);
                }else{
                    signPost();
                }
                break;
            case R.id.ll_NextMonth:
                ll_view1.removeAllViews();
                int year1 = nowDate.getYear();
                // Mirrors the previous-month case one month ahead; e.g. nowDate month 5 gives
                // month 6 and dateTime year + "-6-1".
                int month1 =(nowDate.getMonth()+1);
                currentDate = new CustomDate(year1, month1, 1);
                dateTime = currentDate.getYear() + "-" + currentDate.getMonth() + "-1";
                if(classesId.equals("")){
                    ll_view1.removeAllViews();
                    CalendarCard view = new CalendarCard(SignRecordActivity.this,
                            SignRecordActivity.this, dateList, currentDate);
                    ll_view1.addView(view);
                }else{
                    signPost();
                }
                break;
            case R.id.tv_normal:
                // The two tabs swap background images so exactly one looks selected, then the
                // record reloads.
                tvNormal.setBackgroundResource(R.mipmap.t2_1_l);
                tvAbNormal.setBackgroundResource(R.mipmap.t2_1_k);
                status = 0;
                signPost();
                break;
            case R.id.tv_abnormal:
                tvNormal.setBackgroundResource(R.mipmap.t2_1_j);
                tvAbNormal.setBackgroundResource(R.mipmap.t2_1_i);
                status = 1;
                signPost();
                break;
        }
    }

    /**
     * 日期被选中
     */
    @Override
    public void clickDate(CustomDate date) {
        // A day tap changes only the requested day; currentDate stays, so the redrawn calendar
        // keeps the same month.
        dateTime = date.year + "-" + date.month + "-" + date.day;
        signPost();
        Log.e("===dateTime====", date.year + "年" + date.month + "月" + date.day);
    }

    /**
     * 改变当前显示的月份
     */
    @Override
    public void changeDate(CustomDate date) {
        // Called by the calendar with the month it displays; storing it in nowDate is what the
        // previous/next month buttons build on.
        monthText.setText(date.year + "年" + date.month + "月");
        nowDate=date;
    }


    /**
     * Styles the wheel with five visible rows and the app's colours and sizes, then starts it on
     * today.
     */
    private void setParams(WheelDatePicker wheelDatePicker) {
        wheelDatePicker.setItemCount(5);
        wheelDatePicker.setPadding(20, 10, 20, 10);
        wheelDatePicker.setBackgroundColor(getResources().getColor(R.color.light_grey));
        wheelDatePicker.setTextColor(getResources().getColor(R.color.general_text_color));
        wheelDatePicker.setCurrentTextColor(getResources().getColor(R.color.black));
        wheelDatePicker.setLabelColor(getResources().getColor(R.color.black));
        wheelDatePicker.setLabelTextSize(getResources().getDimensionPixelSize(R.dimen.LabelSizeLarge));
        wheelDatePicker.setTextSize(getResources().getDimensionPixelSize(R.dimen.TextSizeLarge));
        wheelDatePicker.setItemSpace(getResources().getDimensionPixelSize(R.dimen.ItemSpaceLarge));
        java.util.Calendar c;
        c = java.util.Calendar.getInstance();
        // Calendar.MONTH counts from 0, so 1 is added to give the month number the picker takes.
        wheelDatePicker.setCurrentDate(c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH) + 1, c.get(java.util.Calendar.DAY_OF_MONTH));
    }

    /**
     * Records the slide direction from the new page index: larger than the last index means RIGHT,
     * smaller means LEFT, and an equal index leaves the direction unchanged. The index is then
     * stored for the next comparison.
     */
    private void measureDirection(int arg0) {
        if (arg0 > mCurrentIndex) {
            mDirection = SildeDirection.RIGHT;

        } else if (arg0 < mCurrentIndex) {
            mDirection = SildeDirection.LEFT;
        }
        mCurrentIndex = arg0;
    }

    /**
     * Applies the recorded slide to the card at arg0 modulo the number of cards, e.g. page 499
     * with 3 cards uses card 1. The direction is reset afterwards so a later call without a new
     * measure slides nothing.
     */
    private void updateCalendarView(int arg0) {
        mShowViews = adapter.getAllItems();
        if (mDirection == SildeDirection.RIGHT) {
            mShowViews[arg0 % mShowViews.length].rightSlide();
        } else if (mDirection == SildeDirection.LEFT) {
            mShowViews[arg0 % mShowViews.length].leftSlide();
        }
        mDirection = SildeDirection.NO_SILDE;
    }


    /**
     * Converts a size in the given TypedValue unit to pixels with the screen's display metrics,
     * e.g. 10 in COMPLEX_UNIT_DIP on a density of 2.0 gives 20.
     */
    public float getRawSize(int unit, float size) {
        Resources res = getResources();
        return TypedValue.applyDimension(unit, size, res.getDisplayMetrics());
    }

    /**
     * Shows the class names in a dialog pinned to the top of the screen. Names are added in
     * classList order, so a tapped position i maps straight back to classList.get(i).
     */
    private void showDialog_Layout() {
        //对话框显示班级列表
        final List<String> list = new ArrayList<>();
        for (int i = 0; i < classList.size(); i++) {
            list.add(classList.get(i).className);
        }
        LayoutInflater factory = LayoutInflater.from(this);
        View textEntryView = factory.inflate(R.layout.dialog_teacher, null);
        final Dialog builder = new Dialog(this, R.style.custom_dialog_style);
        builder.setCancelable(false);
        // A touch outside the dialog closes it without changing the class.
        builder.setCanceledOnTouchOutside(true);
        ListView lv_item = (ListView) textEntryView.findViewById(R.id.lv_item);
        DialogTeacherAdapter adapterDialog = new DialogTeacherAdapter(this, list);
        lv_item.setAdapter(adapterDialog);
        builder.addContentView(textEntryView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = builder.getWindow();
        window.setGravity(Gravity.TOP);
        // Top padding equal to the title's height places the list just below the title row.
        window.getDecorView().setPadding(0, tv_title0.getHeight(), 0, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        builder.show();
        lv_item.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                tv_title0.setText(classList.get(i).className);
                classesId = classList.get(i).classesId+"";
                // The new class is loaded for the day already in dateTime.
                signPost();
                builder.dismiss();
            }
        });
    }


    /**
     * Opens a full-screen focusable popup in the centre with the chat and call actions for one
     * not-signed row. popWindow is assigned before initPop so that initPop's listeners can dismiss
     * this popup.
     */
    private void showPopupWindow(View parent, int position) {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout1, null); // 这里是获取自定义布局
        popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        initPop(view, position);
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * Relabels the popup's two buttons as chat and call and binds them to the student at position
     * in noSignList. The values are read here, when the popup opens, so a later reload does not
     * change what these buttons use.
     */
    public void initPop(View view, final int position) {
        TextView edit = (TextView) view.findViewById(R.id.edit);
        TextView del = (TextView) view.findViewById(R.id.del);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        edit.setText("即时消息");
        del.setText("拨打电话");
        final String phone = noSignList.get(position).phone;
        final String userId = noSignList.get(position).userId + "";
        final String nickName = noSignList.get(position).nickName + "";

        edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RongIM.getInstance() != null)
                    RongIM.getInstance().startPrivateChat(SignRecordActivity.this, userId, "家长-" + nickName);
                popWindow.dismiss();
            }
        });
        del.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The call goes through a confirmation dialog; the popup is dismissed right after
                // the dialog is created, without waiting for the choice.
                FastDialogUtils.getInstance().createCustomDialog(SignRecordActivity.this, "拨打电话", "" + phone, "取消", "确认", new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials directly and needs the CALL_PHONE permission, unlike
                        // ACTION_DIAL.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        startActivity(intent);
                    }
                });
                popWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                popWindow.dismiss();
            }
        });

    }


    /**
     * Rows for students who have not signed in, each with a name and three actions: the call
     * button opens the chat/call popup, the leave button posts type 1 and the sign button posts
     * type 0 through passPost. Each getView inflates a new row and ignores convertView.
     */
    public class SignRecordAdapter extends BaseAdapter {
        private ViewHolder holder;
        private Context context;
        private List<SignInBean1.DataBean.ObjectBean.EarlyListBean> list;
        private LayoutInflater flater;

        /**
         * 未签到学生列表适配器
         */
        public SignRecordAdapter(Context _context, List<SignInBean1.DataBean.ObjectBean.EarlyListBean> _list) {
            this.context = _context;
            this.list = _list;
            this.flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, which is how init's adapter shows no rows.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sign_record1, null);
            //查找View
            TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            TextView tv_call = ViewHolder.get(view, R.id.tv_call);
            TextView tv_leave = ViewHolder.get(view, R.id.tv_leave);
            TextView tv_sign = ViewHolder.get(view, R.id.tv_sign);
            tv_name.setText(list.get(position).name);
            // The student id is read once for this row and captured by both action listeners.
            final int studentId = list.get(position).studentId;
            tv_call.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupWindow(v, position);
                }
            });
            tv_leave.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 1 records leave for the day in dateTime.
                    passPost(studentId, 1);
                }
            });

            //补签
            tv_sign.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 records a make-up sign-in for the day in dateTime.
                    passPost(studentId, 0);
                }
            });
            return view;
        }
    }


    /**
     * Read-only rows for one category, showing each name with a reason chosen from the type code
     * given by signPost.
     */
    public class MyAdapter extends BaseAdapter {
        private ViewHolder holder;
        private Context context;
        private List<SignInBean1.DataBean.ObjectBean.EarlyListBean> list;
        private LayoutInflater flater;
        private int type;

        public MyAdapter(Context _context, List<SignInBean1.DataBean.ObjectBean.EarlyListBean> _list, int type) {
            this.context = _context;
            this.list = _list;
            this.type=type;
            this.flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return list == null ? 0 : list.size();
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_sign_record2, null);
            //查找View
            TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            TextView tv_reason = ViewHolder.get(view, R.id.tv_reason);
            tv_name.setText(list.get(position).name);

            // 8, 16, 4 and 3 map to early, error, late and leave text; any other code leaves the
            // reason empty.
            if(type==8)
                tv_reason.setText("早退了");
            else if(type==16)
                tv_reason.setText("签到出现异常");
            else if(type==4)
                tv_reason.setText("迟到了");
            else if(type==3)
                tv_reason.setText("请假");
            else
                tv_reason.setText("");

            return view;
        }
    }

    /**
     * Posts one attendance action for a student on the current dateTime; type 1 means leave and
     * type 0 a make-up sign-in. On status "0" it shows the matching toast and calls signPost so
     * counts and lists refresh; otherwise it shows the server's msg. A reply that is not valid
     * JSON is only printed, and no toast appears.
     */
    private void passPost(int studentId, final int type) {
        RequestParams params = new RequestParams("https://service.edu-app.example/dingdong-app//teacher/addSign");
        params.addParameter("studentId", studentId + "");
        params.addParameter("type", type + "");
        params.addParameter("date", dateTime + "");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===确认请假===", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optString returns a numeric status as text, so a reply of 0 compares equal
                    // to "0".
                    String status = jsonObject.optString("status");
                    String msg = jsonObject.optString("msg");
                    if (status.equals("0")) {
                        if (type == 1)
                            showToast("确认请假成功");
                        else
                            showToast("补签成功");
                        signPost();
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
}
