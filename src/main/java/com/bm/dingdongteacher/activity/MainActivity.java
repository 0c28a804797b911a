package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.FriendListBean;
import com.bm.dingdongteacher.bean.GruopListBean;
import com.bm.dingdongteacher.bean.LateInfoBean;
import com.bm.dingdongteacher.fragment.ImFragment;
import com.bm.dingdongteacher.fragment.MainFragment;
import com.bm.dingdongteacher.fragment.MyFragment;
import com.bm.dingdongteacher.fragment.ToolFragment;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainActivity extends BaseActivity implements View.OnClickListener, RongIM.UserInfoProvider, RongIM.GroupInfoProvider {

    private LinearLayout ll_main;
    private RelativeLayout rlyout_products, rlyout_im, rlyout_my,rlyout_school;
    private RadioButton rbtn_products, rbtn_im, rbtn_my, rbtn_school;
    private TextView tv_products, tv_im, tv_my, tv_school, tv_num;
    private MainFragment mainFragment;
    private ToolFragment toolFragment;
    private MyFragment myFragment;
    private ImFragment imFragment;
    private FragmentManager fragmentManager;
    private int selectIndex = 0; // 当前选择tab位置
    private boolean isBackPressed = false; // 是否点击了退出按钮

    @Override
    public int inflateContentView() {
        return R.layout.activity_main;
    }

    @Override
    public void findViews() {
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        rlyout_products = (RelativeLayout) findViewById(R.id.rlyout_products);
        rlyout_im = (RelativeLayout) findViewById(R.id.rlyout_im);
        rlyout_my = (RelativeLayout) findViewById(R.id.rlyout_my);
        rlyout_school = (RelativeLayout) findViewById(R.id.rlyout_school);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_products = (TextView) findViewById(R.id.tv_products);
        tv_im = (TextView) findViewById(R.id.tv_im);
        tv_my = (TextView) findViewById(R.id.tv_my);
        tv_school = (TextView) findViewById(R.id.tv_school);
        rbtn_school = (RadioButton) findViewById(R.id.rbtn_school);
        rbtn_products = (RadioButton) findViewById(R.id.rbtn_products);
        rbtn_im = (RadioButton) findViewById(R.id.rbtn_im);
        rbtn_my = (RadioButton) findViewById(R.id.rbtn_my);
    }

    private List<FriendListBean.Data.Object> heros;
    private List<GruopListBean.Data.Object> heross;

    private String userTeacherToken;
    private String token;
    private SharedPreferences sharedPreferences;
    @Override
    public void init() {
        heros = new ArrayList<>();
        heross = new ArrayList<>();

        sharedPreferences = getSharedPreferences("user_info", MODE_PRIVATE);
        userTeacherToken = sharedPreferences.getString("UserTeacherToken", "");
        token = sharedPreferences.getString("UserToken", "");

        fragmentManager = getSupportFragmentManager();
        setTabSelection(0);
        setTextColor(tv_products);
        rbtn_products.setChecked(true);
        rbtn_im.setChecked(false);
        rbtn_my.setChecked(false);
        rbtn_school.setChecked(false);
        if (RongIM.getInstance() != null && RongIM.getInstance().getCurrentConnectionStatus().equals(RongIMClient.ConnectionStatusListener.ConnectionStatus.DISCONNECTED)) {
            //连接断开时重新连接融云
            rongLogin();
        }

        /**
         * 设置未读消息变化监听。参数2 传入要监听的会话类型的数组
         * 设置完成后，每次Push到达或手动拉取消息更新后，会通过 onMessageIncreased 接口通知未读消息改变。
         */
        final Conversation.ConversationType[] conversationTypes = {
                Conversation.ConversationType.PRIVATE,
                Conversation.ConversationType.DISCUSSION,
                Conversation.ConversationType.GROUP,
                Conversation.ConversationType.SYSTEM,
                Conversation.ConversationType.PUBLIC_SERVICE,
                Conversation.ConversationType.APP_PUBLIC_SERVICE
        };
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(mCountListener, conversationTypes);
            }
        }, 500);
    }

    @Override
    public void addListeners() {
        rlyout_products.setOnClickListener(this); // 找产品按钮
        rlyout_im.setOnClickListener(this);
        rlyout_my.setOnClickListener(this); // 我的按钮
        rlyout_school.setOnClickListener(this);
    }

    private void setTabSelection(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0: // 找产品界面
                if (mainFragment == null) {

                    mainFragment = new MainFragment();
                    transaction.add(R.id.frame_layout, mainFragment);
                } else {
                    transaction.show(mainFragment);
                }
                break;
            case 1:
                if (toolFragment == null) {
                    toolFragment = new ToolFragment();
                    transaction.add(R.id.frame_layout, toolFragment);
                } else {
                    transaction.show(toolFragment);
                }
                break;
            case 2: // 我的界面
                if (myFragment == null) {

                    myFragment = new MyFragment();
                    transaction.add(R.id.frame_layout, myFragment);
                } else {
                    transaction.show(myFragment);
                }
                break;
            case 3: // 信息界面
                if (imFragment == null) {
                    imFragment = new ImFragment();
                    transaction.add(R.id.frame_layout, imFragment);
                } else {
                    transaction.show(imFragment);
                }

                break;


            default:
                break;
        }
        transaction.commitAllowingStateLoss();

    }

    /**
     * 将所有的Fragment都置为隐藏状态。
     *
     * @param transaction 用于对Fragment执行操作的事务
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mainFragment != null) {
            transaction.hide(mainFragment);
        }
        if (toolFragment != null) {
            transaction.hide(toolFragment);
        }
        if (myFragment != null) {
            transaction.hide(myFragment);
        }
        if(imFragment!=null){
            transaction.hide(imFragment);
        }

    }

    /**
     * 设置底部按钮选择效果
     */
    private void setCheck(RadioButton rbtn) {
        rbtn_products.setChecked(false);
        rbtn_im.setChecked(false);
        rbtn_my.setChecked(false);
        rbtn_school.setChecked(false);
        if (rbtn != null) {
            rbtn.setChecked(true);
        }
    }

    private void setTextColor(TextView tv) {
        tv_products.setTextColor(getResources().getColor(R.color.main_text_color));
        tv_im.setTextColor(getResources().getColor(R.color.main_text_color));
        tv_my.setTextColor(getResources().getColor(R.color.main_text_color));
        tv_school.setTextColor(getResources().getColor(R.color.main_text_color));
        if (tv != null) {
            tv.setTextColor(getResources().getColor(R.color.main_text_select_color));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyout_products:
                selectIndex = 0;
                setCheck(rbtn_products);
                setTextColor(tv_products);
                setTabSelection(0);
                break;
            case R.id.rlyout_im:
                selectIndex = 1;
                setCheck(rbtn_im);
                setTextColor(tv_im);
                setTabSelection(1);
                break;
            case R.id.rlyout_school:
                selectIndex = 3;
                setCheck(rbtn_school);
                setTextColor(tv_school);
                setTabSelection(3);
                break;
            case R.id.rlyout_my:
                selectIndex = 2;
                setCheck(rbtn_my);
                setTextColor(tv_my);
                setTabSelection(2);
                break;


            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isBackPressed) {
            isBackPressed = true;
            showToast("再按一次退出");
        } else {
            finish();
        }
        // 利用handler延迟发送更改状态信息
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isBackPressed = false;
            }
        }, 2000);
    }





    private void rongLogin(){
        String packageName = getApplicationInfo().packageName;
        String currentProcessName = App.getCurProcessName(this);
        if (packageName.equals(currentProcessName)) {
            RongIM.connect(userTeacherToken, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {
                }
                @Override
                public void onSuccess(String userid) {
                    if (RongIM.getInstance() != null){
                        App.getInstance();
                        App.rongId = userid;
                        Log.e("---Besa-id---",userid);
                        //获取联系人列表
                        RongIM.setUserInfoProvider(MainActivity.this, true);
                        RongIM.setGroupInfoProvider(MainActivity.this,true);
                        getFriendList();
                        getGroupList();

                    }

                }
                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                }
            });
        }
    }


    //获取好友列表

    private <T> void getFriendList() {
        RequestParams params = new RequestParams("https://api.example/dingdong-app//rongyun/getFriendListById");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("===好友列表===", result);
                Gson gson = new Gson();
                FriendListBean info = gson.fromJson(result, FriendListBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        heros.clear();
                        FriendListBean.Data infoLits = info.data;
                        List<FriendListBean.Data.Object> obLists = info.data.object;
                        for (int i = 0; i < obLists.size(); i++) {
                            FriendListBean.Data.Object heroList = infoLits.new Object(obLists.get(i).id,obLists.get(i).phone,
                                    obLists.get(i).headImg,obLists.get(i).userId,obLists.get(i).userName,obLists.get(i).rongyunToken);
                            heroList.id = obLists.get(i).id;
                            heroList.phone = obLists.get(i).phone;
                            heroList.headImg = obLists.get(i).headImg;
                            heroList.userId = obLists.get(i).userId;
                            heroList.userName = obLists.get(i).userName;
                            heroList.rongyunToken = obLists.get(i).rongyunToken;
                            heros.add(heroList);

                            //更新缓存的用户信息
                            if (obLists.get(i).userId.contains("t")) {
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(heros.get(i).userId, "老师-"+heros.get(i).getName(), Uri.parse(heros.get(i).headImg)));
                            }else if (obLists.get(i).userId.contains("s")){
                                RongIM.getInstance().refreshUserInfoCache(new UserInfo(heros.get(i).userId, "家长-"+heros.get(i).getName(), Uri.parse(heros.get(i).headImg)));
                            }

                        }

                    } else {
                        if (info!=null && info.msg !=null){
                            showToast(info.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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



    // 获取群组列表信息
    private <T> void getGroupList() {
        RequestParams params = new RequestParams("https://api.example/dingdong-app//rongyun/getGroupsInfo");
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                GruopListBean info = gson.fromJson(result, GruopListBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        heross.clear();
                        heross.addAll(info.data.object);
                    } else {
                        if (info!=null && info.msg !=null){
                            showToast(info.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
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


    // 获取最近联系信息
    private <T> void getLateInfo(String id) {
        RequestParams params = new RequestParams("https://api.example/dingdong-app//rongyun/getLatelyFriendInfo");
        params.addBodyParameter("userId", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                LateInfoBean info = gson.fromJson(result, LateInfoBean.class);
                if (info != null) {
                    if (info.status == 0) {
                        if (info.data.object.id.contains("t")){
                            if (info.data.object.id.equals(App.rongId))
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(info.data.object.id, "老师-"+info.data.object.userName, Uri.parse(info.data.object.headImg)));
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(info.data.object.id, "老师-"+info.data.object.userName, Uri.parse(info.data.object.headImg)));
                        }else if(info.data.object.id.contains("s")){
                            if (info.data.object.id.equals(App.rongId))
                                RongIM.getInstance().setCurrentUserInfo(new UserInfo(info.data.object.id, "家长-"+info.data.object.userName, Uri.parse(info.data.object.headImg)));
                            RongIM.getInstance().refreshUserInfoCache(new UserInfo(info.data.object.id, "家长-"+info.data.object.userName, Uri.parse(info.data.object.headImg)));
                        }
                    } else {
                        if (info!=null && info.msg !=null){
                            showToast(info.msg);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 未读消息数改变的回调
     */
    public RongIM.OnReceiveUnreadCountChangedListener mCountListener = new RongIM.OnReceiveUnreadCountChangedListener() {
        @Override
        public void onMessageIncreased(int count) {
            if (count == 0) {
                tv_num.setVisibility(View.GONE);
            } else if (count > 0 && count < 100) {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText(count + "");
            } else {
                tv_num.setVisibility(View.VISIBLE);
                tv_num.setText("···");
            }
        }
    };


    @Override
    public Group getGroupInfo(String s) {
        Group group = null;
        for (int i = 0; i < heross.size(); i++) {
            if ((heross.get(i).id + "").equals(s)) {
                group = new Group(heross.get(i).id + "", heross.get(i).groupName, Uri.parse(heross.get(i).groupImg));
                return group;
            }
        }
        Log.e("群组","UserId is ："+s);
        return group;
    }

    @Override
    public UserInfo getUserInfo(String s) {
        UserInfo info= null;
        for (int i = 0; i < heros.size(); i++) {
            if (heros.get(i).userId.equals(s)) {
                info = new UserInfo(heros.get(i).userId, heros.get(i).userName, Uri.parse(heros.get(i).headImg));
                return info;
            }
        }
        Log.e("用户端","UserId is ："+s);
        getLateInfo(s);
        return info;
    }


    private void toLodingIn(){
        Intent intent;
        intent = new Intent(this, LodingInActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        String isLoding = sharedPreferences.getString("isLoding", "");
        if ("true".equals(isLoding)){
            getFriendList();
            getGroupList();
        }
    }
}
