/*
 * Builds the teacher home screen: a grid of eight feature shortcuts, a swipeable pager with one
 * attendance card per class, and previews of the first leave request and first notification. Three
 * token-authenticated xUtils POST calls fill shared fields asynchronously. Teacher info drives the
 * grid and its unread badges, the class list gates access to sign records, and home data fills the
 * pager, its dots and the preview cards. A Handler runnable auto-advances the pager after data
 * loads, pauses while the user touches it, and stops when the view is destroyed. Click handlers
 * read the same fields, so each one checks for data that has not arrived yet.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.HomeWorkActivity;
import com.bm.dingdongteacher.activity.HomeWorkReleaseActivity;
import com.bm.dingdongteacher.activity.LeaveStripActivity;
import com.bm.dingdongteacher.activity.LeaveStripDetailActivity;
import com.bm.dingdongteacher.activity.MyClassActivity;
import com.bm.dingdongteacher.activity.MyReleaseActivity;
import com.bm.dingdongteacher.activity.NotificationActivity;
import com.bm.dingdongteacher.activity.NotificationDetailActivity;
import com.bm.dingdongteacher.activity.PaymentActivity;
import com.bm.dingdongteacher.activity.SignRecordActivity;
import com.bm.dingdongteacher.bean.AdvertBean;
import com.bm.dingdongteacher.bean.ClassBean;
import com.bm.dingdongteacher.bean.HomeDataBean;
import com.bm.dingdongteacher.bean.MarkReadBean;
import com.bm.dingdongteacher.picasso.PicassoFactory;
import com.bm.dingdongteacher.views.ImageCycleView1;
import com.bm.dingdongteacher.views.MyGridView;
import com.bm.dingdongteacher.views.ObservableScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 首页
 */
public class MainFragment extends BaseFragment implements View.OnClickListener {
    private MyGridView gridView;
    /**
     * Grid labels. Their index order must match mPics, the position branches in the grid click
     * listener, and MyAdapter's badge indices 2 and 5.
     */
    private String[] nItems = {"签到记录", "作业", "请假条", "缴费", "班级管理",
            "我的通知", "发布作业", "发布通知",};
    /**
     * Grid icons, parallel to nItems by index. MyAdapter reads mPics[i] for every label, so both
     * arrays need the same length (eight).
     */
    private int[] mPics = {R.mipmap.t2_d, R.mipmap.t2_e, R.mipmap.t2_f,
            R.mipmap.t2_g, R.mipmap.t2_i, R.mipmap.people1,
            R.mipmap.t2_s, R.mipmap.t2_k};
    private ArrayList<String> mImageUrl = new ArrayList<String>();
    private List<AdvertBean.Data.ListEntity> mAdvertList = new ArrayList<>();
    /**
     * Login token read from the user_info preferences in init and sent as the body parameter of
     * each request. It is an empty string when nothing is stored.
     */
    private String token;
    private List<ImageView> imageViews;
    private LinearLayout llayout_main_head;
    /**
     * Latest teacher-info response. MyAdapter reads its unread counts, and the adapter is only
     * bound after a status 0 response, so the adapter always sees it filled.
     */
    private MarkReadBean info;
    /**
     * Teacher's classes from getClassPost. The field is null until the first successful response,
     * and both sign-record entry points refuse to open while it is null or empty.
     */
    private ArrayList<ClassBean.Data.ObjectData.ListEntity> classList;
    private LinearLayout llSign;
    private LinearLayout llLeave;
    private LinearLayout llNotifi;
    private ObservableScrollView scrollView;
    private View topView;
    private ViewPager mViewPager;
    private LinearLayout mNumLayout;
    private TextView tvSignCount;
    /**
     * One entry per class from the home data. It sizes the pager and the dot row, and sets the
     * wrap-around point in mImageTimerTask.
     */
    private List<HomeDataBean.DataBean.ObjectBean.ClassListBean> homeDataList;
    private boolean inNum = false;
    /**
     * Runs mImageTimerTask on the main thread, so page changes happen on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Dot button that was highlighted last. It is reset to the unselected image when another page
     * is reported.
     */
    private Button mPreSelectedBt;
    private TextView tvLeaveName;
    private LinearLayout llLeave1;
    private TextView tvLeaveClass;
    private TextView tvLeaveReason;
    private TextView tvInformTitle;
    private TextView tvInformContent;
    /**
     * Leave and notification previews from the home data. Only element 0 of each list is displayed
     * and opened on click.
     */
    private List<HomeDataBean.DataBean.ObjectBean.LeaveMapBean> leaveData;
    private List<HomeDataBean.DataBean.ObjectBean.InformMapBean> informData;
    private TextView tvTopName;
    private int headerHeight;
    private TextView tvNotifiMore;

    @Override
    protected View inflateContentView(LayoutInflater inflater,ViewGroup container) {
        // Inflating without a parent means the root layout params of fragment_main are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_main,null);
        return view;
    }

    @Override
    protected void findViews(View view) {
        gridView = (MyGridView) view.findViewById(R.id.home_grid_view);
        llSign = (LinearLayout) view.findViewById(R.id.ll_sign);
        llLeave = (LinearLayout) view.findViewById(R.id.ll_leave);
        llNotifi = (LinearLayout) view.findViewById(R.id.ll_notification);
        scrollView = (ObservableScrollView) view.findViewById(R.id.scrollview);
        topView = (View) view.findViewById(R.id.topView);
        mViewPager = (ViewPager) view.findViewById(R.id.vp_viewpager);
        mNumLayout = (LinearLayout) view.findViewById(R.id.ll_pager_num);
        tvSignCount = (TextView) view.findViewById(R.id.tv_sign_count);
        llLeave1 = (LinearLayout) view.findViewById(R.id.ll_leave1);
        tvLeaveName = (TextView) view.findViewById(R.id.tv_leave_name);
        tvLeaveClass = (TextView) view.findViewById(R.id.tv_leave_class);
        tvLeaveReason = (TextView) view.findViewById(R.id.tv_leave_reason);
        tvInformTitle = (TextView) view.findViewById(R.id.tv_inform_title);
        tvInformContent = (TextView) view.findViewById(R.id.tv_inform_content);

    }

    @Override
    public void onResume()
    {
        // Both requests are re-sent each time the screen resumes, so the unread badges and the
        // sign-record gate reflect the latest server state.
        super.onResume();
        getMarkRead();
        getClassPost();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes pending pager ticks so the runnable does not keep moving a ViewPager whose view
        // has been torn down.
        stopImageTimerTask();
    }



    @Override
    protected void init() {
        SharedPreferences sharedPref = getActivity()
                .getSharedPreferences("user_info",Context.MODE_PRIVATE);
        token = sharedPref.getString("UserToken","");
        imageViews = new ArrayList<>();
        getMarkRead();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView,
                                    View view,final int position, long l) {

                // Positions follow nItems order. Position 0 is the only one gated on data, because
                // sign records need at least one class.
                if (position == 0) {
                    if (classList == null || classList.size() <= 0) {
                        showToast("抱歉，您当前无班级，无法查看签到记录!");
                    }else {
                        startActivity(new Intent(getActivity(),
                                SignRecordActivity.class));
                    }

                }else if (position == 1) {
                    startActivity(new Intent(getActivity(), HomeWorkActivity.class));
                }else if (position == 2) {
                    startActivity(new Intent(getActivity(), LeaveStripActivity.class));
                }else if (position == 3) {
                    startActivity(new Intent(getActivity(), PaymentActivity.class));
                }else if (position == 4) {
                    startActivity(new Intent(getActivity(), MyClassActivity.class));
                }else if (position == 5) {
                    startActivity(new Intent(getActivity(), NotificationActivity.class));
                }else if (position == 6) {
                    startActivity(new Intent(getActivity(), HomeWorkReleaseActivity.class));
                }else if (position == 7) {
                    startActivity(new Intent(getActivity(), MyReleaseActivity.class));
                }


            }
        });
        getHomeData();
        mViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Any touch other than lifting the finger pauses auto-advance. The release
                // restarts the full 5 second delay.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    startImageTimerTask();
                } else {
                    stopImageTimerTask();
                }
                // Returning false leaves the event to the ViewPager, so swiping still works.
                return false;
            }
        });
    }

    //开始轮播图切换
    private void startImageTimerTask() {
        // Clearing first keeps at most one pending tick, so repeated starts (each touch release,
        // for example) cannot stack timers that would advance pages faster.
        stopImageTimerTask();
        // 5秒后开始切换
        mHandler.postDelayed(mImageTimerTask, 5000);
    }

    //停止轮播图切换
    private void stopImageTimerTask() {
        mHandler.removeCallbacks(mImageTimerTask);
    }

    //首页数据
    private void getHomeData() {
        RequestParams params = new RequestParams("https://service.example/school-app//teacher/homepageData");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("===首页数据===", result);
                // The response arrives asynchronously. If the fragment is detached by then,
                // touching its views or resources would fail, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                Gson gson = new Gson();
                HomeDataBean info = gson.fromJson(result, HomeDataBean.class);
                if (info != null) {
                    // Only status 0 counts as success. Any other status, an error or a
                    // cancellation leaves the current screen state untouched.
                    if (info.status == 0) {
                        homeDataList = info.data.object.classList;
                        leaveData = info.data.object.leaveMap;
                        informData = info.data.object.informMap;
                        int signData = info.data.object.singMap;
                        // An empty leave list hides the name/class row and reuses the reason text
                        // view for the placeholder text.
                        if (leaveData.size() == 0) {
                            llLeave1.setVisibility(View.GONE);
                            tvLeaveReason.setText("暂无信息");
                        }else {
                            llLeave1.setVisibility(View.VISIBLE);
                            tvLeaveName.setText(leaveData.get(0).studentName);
                            tvLeaveClass.setText(leaveData.get(0).className);
                            tvLeaveReason.setText(leaveData.get(0).reason);
                        }
                        // An empty notification list hides the title and reuses the content view
                        // for the placeholder text.
                        if (informData.size() == 0) {
                            tvInformTitle.setVisibility(View.GONE);
                            tvInformContent.setText("暂无信息");
                        }else {
                            tvInformTitle.setText(informData.get(0).title);
                            tvInformContent.setText(informData.get(0).introduction);
                        }
                        // Concatenating with an empty string matters here, because setText(int)
                        // would treat the count as a string resource id.
                        tvSignCount.setText(""+signData);
                        // The pages and dots are built only when there is at least one class.
                        if (homeDataList.size() != 0){
                            initData();
                        }
                        // Auto-advance needs two or more pages. For example, 3 classes start the 5
                        // second timer, while 1 class leaves the pager static.
                        if (homeDataList.size() > 1) {
                            startImageTimerTask();
                        }

                    }
                }
            }

            // Failures are ignored, so the cards keep their layout defaults.
            @Override
            public void onError(Throwable throwable, boolean b) {}

            @Override
            public void onCancelled(CancelledException e) {}

            @Override
            public void onFinished() {}
        });
    }


    private void initTopViewPager(){
        imageViews.clear();
        mImageUrl.clear();
        //轮播图
        for (int i = 0; i < mAdvertList.size(); i++) {
            ImageView imageView = new ImageView(getActivity());
            PicassoFactory.createPicasso(getActivity()).load(R.mipmap.t2_r)
                    .placeholder(R.mipmap.default_icon).into(imageView);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageUrl.add(mAdvertList.get(i).img);
            arl.setImageResources(mImageUrl, mAdCycleViewListener);
            imageViews.add(imageView);
        }

        if (mAdvertList.size() == 0) {
        }
    }

    @Override
    protected void addListeners() {
        llSign.setOnClickListener(this);
        llLeave.setOnClickListener(this);
        llNotifi.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_sign:
                // Same class check as grid position 0, since classList comes from a separate
                // asynchronous request.
                if (classList == null || classList.size() <= 0) {
                    showToast("抱歉，您当前无班级，无法查看签到记录!");
                }else {
                    startActivity(new Intent(getActivity(), SignRecordActivity.class));
                }
                break;
            case R.id.ll_leave:
                // Home data may not have arrived yet or may be empty, so the click does nothing
                // rather than index into an empty list.
                if (leaveData == null || leaveData.size() == 0) {
                    break;
                }
                // The first leave entry's id and student name are passed to the detail screen as
                // strings built by concatenation.
                startActivity(new Intent(getActivity(), LeaveStripDetailActivity.class)
                        .putExtra("leaveId",""+leaveData.get(0).leaveId)
                        .putExtra("studentName",""+leaveData.get(0).studentName));
                break;
            case R.id.ll_notification:
                if (informData == null || informData.size() == 0) {
                    break;
                }
                // Opens the first notification, with its id passed as a string.
                startActivity(new Intent(getActivity(), NotificationDetailActivity.class)
                        .putExtra("informId",""+informData.get(0).informId));
                break;


        }
    }


    //轮播图
    private ImageCycleView1 arl;
    private ImageCycleView1.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView1.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
        }
    };

    private Runnable mImageTimerTask = new Runnable() {
        @Override
        public void run() {
            // 切换展示图片
            if (homeDataList == null) {
                // homeDataList stays null until home data succeeds, and a touch release can start
                // the timer before that, so this tick ends without reposting itself.
                return;
            }
            // Wraps to the first page after the last one. With 3 classes and current item 2, 2+1
            // equals 3, so the pager jumps to 0; otherwise it steps forward by one.
            if (mViewPager.getCurrentItem()+1 == homeDataList.size()) {
                mViewPager.setCurrentItem(0);
            }else {
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
            }
            //每隔3秒钟切换图片
            mHandler.postDelayed(mImageTimerTask, 3000);
        }
    };

    /**
     * Builds one item_main page per class showing its name and its total, leave, late and
     * early-leave counts with the 人 suffix, then one indicator dot per class. The adapter is
     * attached last because mPagerAdapter reads pageview, which is null until it is filled here.
     */
    private void initData() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        pageview = new ArrayList<View>();
        View view1;
        for (int i = 0; i < homeDataList.size(); i++) {
            view1 = inflater.inflate(R.layout.item_main, null);
            TextView tv_class_name = (TextView) view1.findViewById(R.id.tv_class_name);
            TextView tv_all = (TextView) view1.findViewById(R.id.tv_all);
            TextView tv_leave = (TextView) view1.findViewById(R.id.tv_leave);
            TextView tv_late = (TextView) view1.findViewById(R.id.tv_late);
            TextView tv_leave_early = (TextView) view1.findViewById(R.id.tv_leave_early);
            tv_class_name.setText(homeDataList.get(i).className);
            tv_all.setText(""+homeDataList.get(i).classNum + "人");
            tv_leave.setText(""+homeDataList.get(i).leaveNum + "人");
            tv_late.setText(""+homeDataList.get(i).lateNum + "人");
            tv_leave_early.setText(""+homeDataList.get(i).leaveEarlyNum + "人");
            pageview.add(view1);

        }

        //添加小圆点
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.dot_unselect);
        // Each dot takes its pixel size from the unselected dot bitmap so the button matches the
        // image, with a 10 px gap to its right.
        for (int i = 0; i < homeDataList.size(); i++) {
            Button bt = new Button(getActivity());
            bt.setLayoutParams(new ViewGroup.LayoutParams(bitmap.getWidth()
                    , bitmap.getHeight()));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(bitmap.getWidth(),
                    bitmap.getHeight());
            layoutParams.setMargins(0, 0, 10, 0);
            bt.setLayoutParams(layoutParams);
            bt.setBackgroundResource(R.mipmap.dot_unselect);
            mNumLayout.addView(bt);
        }

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled fires repeatedly during a drag with the index of the leftmost
                // visible page, so the highlight follows that index. mPreSelectedBt is null only
                // before the first call.
                if (mPreSelectedBt != null) {
                    mPreSelectedBt.setBackgroundResource(R.mipmap.dot_unselect);
                }
                // The dot index equals the page index because both loops walk homeDataList in the
                // same order.
                Button currentBt = (Button) mNumLayout.getChildAt(position);
                currentBt.setBackgroundResource(R.mipmap.dot_select);
                mPreSelectedBt = currentBt;
            }
            @Override
            public void onPageSelected(int position) {}

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

        mViewPager.setAdapter(mPagerAdapter);

    }

    /**
     * Prebuilt class pages reused for the adapter's whole life. The list is null until initData
     * runs.
     */
    private ArrayList<View> pageview;

    /**
     * Serves the prebuilt views. instantiateItem adds the view to the pager and returns the view
     * itself as the page key, which is why isViewFromObject compares by identity. destroyItem
     * removes that same view so it can be added again later.
     */
    PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageview.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((pageview.get(position)));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageview.get(position));
            return pageview.get(position);
        }
    };

    /**
     * 获取是否有未读消息
     */
    private <T>void getMarkRead(){
        RequestParams params = new RequestParams("https://service.example/school-app//teacher/getTeacherInfoByToken");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("===通知消息===", result);
                Gson gson = new Gson();
                // Stored in the field rather than a local because MyAdapter reads the unread
                // counts from it.
                info = gson.fromJson(result,MarkReadBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        // A fresh adapter on each success redraws all eight cells with the new
                        // badge state. Until the first success the grid has no adapter and shows
                        // nothing.
                        gridView.setAdapter(new MyAdapter());
                    }else {
                        // A non-success status shows the server's message, if one was sent.
                        if (info != null && info.msg != null){
                            showToast(info.msg);
                        }
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {}

            @Override
            public void onCancelled(CancelledException e) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * 我的班级
     */
    private void getClassPost() {
        RequestParams params = new RequestParams("https://service.example/school-app//classLabel/myclassByToken");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("===我的班级===", result);
                Gson gson = new Gson();
                ClassBean info = gson.fromJson(result, ClassBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        // The field is replaced only on status 0, so a failed refresh keeps the
                        // previous list.
                        classList = info.data.object.classList;
                    }

                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {}

            @Override
            public void onCancelled(CancelledException e) {}

            @Override
            public void onFinished() {}
        });
    }

    /**
     * Grid adapter over nItems and mPics. Each item's id is its position.
     */
    class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return nItems.length;
        }

        @Override
        public Object getItem(int i) {
            return nItems[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new cell is inflated on every call, so a badge visibility set below never carries
            // over from another position.
            view = View.inflate(getActivity(), R.layout.home_grid_item,null);
            TextView textViewgvtv = (TextView) view.findViewById(R.id.home_grid_item_tv);
            ImageView imageViewgvtv = (ImageView) view.findViewById(R.id.home_grid_item_img);
            ImageView tv_obligation_num = (ImageView) view.findViewById(R.id.tv_obligation_num);
            // Only the notifications cell (index 5) and the leave cell (index 2) get a badge,
            // shown when their unread count is positive; a leaveNoReadNum of 0, for example, hides
            // it. Other cells keep the layout's default badge visibility.
            if (i == 5) {
                if (info.data.object.infromNoReadNum > 0) {
                    tv_obligation_num.setVisibility(View.VISIBLE);
                }else {
                    tv_obligation_num.setVisibility(View.GONE);
                }
            } else if (i == 2) {
                if (info.data.object.leaveNoReadNum > 0) {
                    tv_obligation_num.setVisibility(View.VISIBLE);
                }else {
                    tv_obligation_num.setVisibility(View.GONE);
                }
            }
            textViewgvtv.setText(nItems[i]);
            imageViewgvtv.setImageResource(mPics[i]);
            return view;
        }
    }



}
