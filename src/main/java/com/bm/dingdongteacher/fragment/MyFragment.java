/*
 * Shows the signed-in teacher's profile header and sends taps on four entries to their screens.
 * Views are looked up in findViews and listeners attached in addListeners. getMessage posts the
 * stored token and fills the round head image and the name from the reply. The fetch runs from
 * init and again from onResume, so the header is reloaded whenever the fragment returns to the
 * foreground.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.AccountBalanceActivity;
import com.bm.dingdongteacher.activity.ChangeMessageActivity;
import com.bm.dingdongteacher.activity.MyFavoriteActivity;
import com.bm.dingdongteacher.activity.SettingActivity;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 我的Fragment
 */
public class MyFragment extends BaseFragment implements View.OnClickListener {

    private ImageView ivHeadImg;
    private TextView tvName;
    private TextView textViewChangeMessage;
    private RelativeLayout layoutFavorite;
    private RelativeLayout layoutAcount;
    private RelativeLayout layoutSetting;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout is inflated with a null parent, so the root's XML layout parameters are not
        // resolved against the container.
        View view = inflater.inflate(R.layout.fragment_my, null);
        return view;
    }

    @Override
    protected void findViews(View view) {

        ivHeadImg = (ImageView) view.findViewById(R.id.my_fragment_img);
        tvName = (TextView) view.findViewById(R.id.my_fragment_name);

        textViewChangeMessage = (TextView) view.findViewById(R.id.mine_change_message);
        layoutFavorite = (RelativeLayout) view.findViewById(R.id.mine_favorite);
        layoutAcount = (RelativeLayout) view.findViewById(R.id.mine_acount);
        layoutSetting = (RelativeLayout) view.findViewById(R.id.mine_setting);
    }

    @Override
    protected void init() {
        getMessage();
    }

    @Override
    protected void addListeners() {
        layoutFavorite.setOnClickListener(this);
        layoutAcount.setOnClickListener(this);
        layoutSetting.setOnClickListener(this);
        textViewChangeMessage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each id here matches one of the four views that addListeners registers; a click from any
        // other view falls through and does nothing.
        switch (v.getId()) {
            case R.id.mine_change_message:
                startActivity(new Intent(getActivity(), ChangeMessageActivity.class));
                break;
            case R.id.mine_acount:
                startActivity(new Intent(getActivity(), AccountBalanceActivity.class));
                break;
            case R.id.mine_favorite:
                startActivity(new Intent(getActivity(), MyFavoriteActivity.class));
                break;
            case R.id.mine_setting:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    /**
     * 获取我的信息
     */
    private <T> void getMessage() {
        // A missing token yields an empty string and the request is still sent with it. The
        // server's reply then decides between filling the header and showing the message toast.
        SharedPreferences preferences = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE);
        String token = preferences.getString("UserToken", "");
        RequestParams params = new RequestParams("https://service.example/dingdong-app//teacher/getTeacherInfoByToken");
        params.addBodyParameter("token", token);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The reply can arrive after the fragment has left its activity. getActivity is
                // then null, and the Picasso load and toast below would have no context, so the
                // result is dropped.
                if (getActivity() == null) {
                    return;
                }
                if (JsonUtil.isSuccess(result)) {
                    // An empty headImg leaves whatever image the view already shows. Otherwise the
                    // picture is fetched, scaled to 480 by 480, centre-cropped and clipped to an
                    // oval.
                    if (!TextUtils.isEmpty(JsonUtil.GetStringByLevel(result, "data", "object", "headImg"))) {
                        Picasso.with(getActivity())
                                .load(JsonUtil.GetStringByLevel(result, "data", "object", "headImg"))
                                .resize(480, 480)
                                .centerCrop()
                                .transform(new RoundedTransformationBuilder().oval(true).build())
                                .into(ivHeadImg);
                    }
                    tvName.setText(JsonUtil.GetStringByLevel(result, "data", "object", "teacherName"));
                } else {
                    // Shows the server's msg, or "-" when it is empty, so a failed reply never
                    // produces a blank toast.
                    showToast(TextUtils.isEmpty(JsonUtil.GetStringByLevel(result, "msg")) ? "-" : JsonUtil.GetStringByLevel(result, "msg"));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any transport failure, not only a missing connection, shows this same no-network
                // message.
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
        // Reloads the header each time the fragment resumes.
        getMessage();
    }
}
