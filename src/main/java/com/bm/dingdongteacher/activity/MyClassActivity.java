/*
 * Shows the signed-in teacher's classes in a pull-to-refresh list and opens a group chat when one
 * is tapped. init reads the saved token, and onResume posts it to the class endpoint each time the
 * screen comes to the front. On success the JSON is parsed with Gson, the class list is stored in
 * classList, and the label count is shown. The item click listener reads that same classList. The
 * back icon closes the screen, and the label row opens MyClassLabelActivity.
 */
package com.bm.dingdongteacher.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.DialogTeacherAdapter;
import com.bm.dingdongteacher.bean.ClassBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的班级
 */
public class MyClassActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView lvClass;
    private TextView tv_title, tvLabelCount;
    private ImageView ivBack;
    private View topView;
    private DialogTeacherAdapter adapterDialog;
    private Dialog builder;
    private String token;
    private ArrayList<String> list;
    private LinearLayout llLabel;

    @Override
    public int inflateContentView() {
        return R.layout.activity_my_class;
    }

    @Override
    public void findViews() {
        lvClass = (PullToRefreshListView) findViewById(R.id.lv_class);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tvLabelCount = (TextView) findViewById(R.id.tv_label_count);
        topView = findViewById(R.id.topView);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        llLabel = (LinearLayout) findViewById(R.id.ll_label);
    }

    @Override
    public void init() {
        // On API 18 or lower the spacer above the title bar is hidden. On newer versions it is
        // given the status bar's height.
        if (Tools.getAndroidSDKVersion() <= 18) {
            topView.setVisibility(View.GONE);
        } else {
            ViewGroup.LayoutParams layoutParams = topView.getLayoutParams();
            layoutParams.height = Tools.getStatusbarHeigth(this);
            topView.setLayoutParams(layoutParams);
            topView.setVisibility(View.VISIBLE);
        }

        SharedPreferences sp = getSharedPreferences("user_info", Context.MODE_PRIVATE);
        // The token is read once here and reused by every class request this screen sends.
        token = sp.getString("UserToken", "");

        list = new ArrayList<>();
        list.add("张明");
        list.add("李华");
        list.add("王芳");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching in onResume rather than init means the list and label count reload whenever the
        // user comes back, for example from the label screen or a chat.
        getClassPost();
    }

    @Override
    public void addListeners() {
        ivBack.setOnClickListener(this);
        llLabel.setOnClickListener(this);

        lvClass.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //获取当前点击的群组id和是否存在
                App.getInstance().GruopId = classList.get(position - 1).groupId;
                int groupIsExist = classList.get(position - 1).groupIsExist;
                // 0 不存在 其他是存在
                if (groupIsExist != 0) {
                    // If the RongIM instance is null, tapping an existing group does nothing.
                    if (RongIM.getInstance() != null) {
                        // Appending "" turns the numeric group id and the class name into the
                        // strings the chat call takes.
                        RongIM.getInstance().startGroupChat(MyClassActivity.this, classList.get(position - 1).groupId + "", classList.get(position - 1).className + "");
                    }
                } else {
                    showToast("该群已解散或者当前您不在该群中");
                }
            }
        });
    }

    /**
     * Set only by a successful response; it holds the rows shown in the list and those looked up
     * on click.
     */
    private ArrayList<ClassBean.Data.ObjectData.ListEntity> classList;
    private myAdapter classAdapter;

    //=========获取班级
    private void getClassPost() {
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//classLabel/myclassByToken");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                // Each callback stops the progress dialog. onFinished runs after whichever of
                // onSuccess, onError or onCancelled fired, so the stop call is repeated.
                mDialogHelper.stopProgressDialog();
                Log.e("===我的班级===", result);

                Gson gson = new Gson();
                ClassBean info = gson.fromJson(result, ClassBean.class);
                if (info != null) {
                    // Only status 0 replaces the list and count; any other status leaves what was
                    // shown before.
                    if (info.status == 0) {
                        classList = info.data.object.classList;
                        // A new adapter is built for every response instead of updating the old
                        // one in place.
                        classAdapter = new myAdapter(MyClassActivity.this, classList);
                        lvClass.setAdapter(classAdapter);
                        // Appending "" makes the count a string, so setText shows the number
                        // rather than treating it as a resource id.
                        tvLabelCount.setText(info.data.object.labelNum + "");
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_label:
                startActivity(new Intent(this, MyClassLabelActivity.class));
                break;
        }

    }


    /**
     * Binds each class entry to one row showing the class name and student count. It reads the
     * list it was given in the constructor.
     */
    public class myAdapter extends BaseAdapter {
        private Context context;                        //运行上下文
        private List<ClassBean.Data.ObjectData.ListEntity> list;            //信息集合
        private LayoutInflater flater;                    //界面生成器
        private int mSelectedTab;                        //当前选中的栏目编号
        private ViewPager mViewPager;
        private ArrayList<View> pageview;
        private ViewHolder holder;

        public myAdapter(Context _context, List<ClassBean.Data.ObjectData.ListEntity> _list) {
            context = _context;
            list = _list;
            flater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows, so the list stays empty until data arrives.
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Each call inflates a fresh item_class1 row rather than reusing the passed-in view.
            // ViewHolder.get then finds the two text views in it.
            view = LayoutInflater.from(context).inflate(R.layout.item_class1, null);
            TextView tv_name = ViewHolder.get(view, R.id.tv_name);
            TextView tv_count = ViewHolder.get(view, R.id.tv_count);
            tv_name.setText(list.get(position).className);
            // The count is shown after the label "学生" (students), e.g. classNum 30 gives "学生30".
            tv_count.setText("学生" + list.get(position).classNum);

            return view;
        }
    }
}
