/*
 * Shows the management screen for the chat group whose id is held in App.getInstance().GruopId. On
 * every resume it posts the stored user token and group id to the server and parses the reply into
 * GruopManagementBean. From that reply it fills the member list, member count and name, labels the
 * bottom button, and shows or hides the invite icon according to the returned type ("1" group
 * owner, "0" member). Clicks other than the invite icon are ignored until a reply with status 0
 * has been stored in info. Rename, dissolve and quit each post their own request, and a successful
 * dissolve or quit closes both this screen and the chat screen.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.GruopManagementBean;
import com.bm.dingdongteacher.dialog.ChangeGroupMessageDialog;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.views.MyListView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;
import io.rong.imkit.RongIMClientWrapper;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *群组管理
 */
public class GroupManagementActivity extends BaseActivity implements View.OnClickListener{


    private RelativeLayout rl_group_name;
    private RelativeLayout rl_two_code;
    private RelativeLayout rl_group_member;
    private MyListView my_listview;
    private Button dissolve_group;
    private ImageView iv_right_operate;
    private GroupManagementAdapter adapter;
    private TextView tv_gruopNum;
    /**
     * Read once in init from the "user_info" preferences, defaulting to an empty string, and sent
     * as the "token" body parameter of every request below.
     */
    private String token;
    /**
     * Holds the last parsed management reply. It stays null until the first reply arrives and is
     * replaced on every resume. onClick refuses most actions unless it is non-null with status 0.
     */
    private GruopManagementBean info;
    private TextView tv_name;
    /**
     * This is the same list object the adapter holds, so it must be changed in place with clear
     * and addAll and never reassigned, or the list view would stop seeing updates.
     */
    private List<GruopManagementBean.Data.Object.MemberList> heros;

    @Override
    public int inflateContentView() {
        return R.layout.activity_group_management;
    }

    @Override
    public void findViews() {
        rl_group_name = (RelativeLayout) findViewById(R.id.rl_group_name);
        rl_two_code = (RelativeLayout) findViewById(R.id.rl_two_code);
        rl_group_member = (RelativeLayout) findViewById(R.id.rl_group_member);
        my_listview = (MyListView) findViewById(R.id.my_listview);
        dissolve_group = (Button) findViewById(R.id.dissolve_group);
        iv_right_operate = (ImageView) findViewById(R.id.iv_right_operate);
        tv_gruopNum = (TextView) findViewById(R.id.tv_gruopNum);
        tv_name = (TextView) findViewById(R.id.tv_name);
    }

    @Override
    public void init() {
        setTitleText("群聊管理");
        setRightOperateIcon(R.mipmap.t4_b);
        // The list is created before the adapter so that both share this one instance.
        heros = new ArrayList<>();
        // A missing token is stored as an empty string and still sent; the server reply decides
        // what happens then.
        token = getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
        // The cast holds because heros was just created as an ArrayList.
        adapter = new GroupManagementAdapter(GroupManagementActivity.this,(ArrayList<GruopManagementBean.Data.Object.MemberList>) heros);
        my_listview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // The data is fetched in onResume rather than init, so returning from the member, profile
        // or QR screens reloads the name, count and list.
        super.onResume();
        //type  是否群主类型 （1群主, 0群员）
        getGruopManagement();
    }

    @Override
    public void addListeners() {
        rl_group_name.setOnClickListener(this);
        rl_two_code.setOnClickListener(this);
        dissolve_group.setOnClickListener(this);
        rl_group_member.setOnClickListener(this);
        iv_right_operate.setOnClickListener(this);
        // Row positions map one to one onto heros, so the tapped member is read straight from the
        // list rather than through getItem, which returns null.
        my_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping your own entry (userId equal to the current rong id) does nothing; any
                // other member opens their profile with that userId.
                if(!App.getInstance().rongId.equals(heros.get(position).userId)){
                    startActivity(new Intent(GroupManagementActivity.this,PersonalProfileActivity.class).putExtra("byUserId",heros.get(position).userId));
                }
            }
        });
    }


    @Override
    public void onClick(View v) {
        //群组信息未取到时，只有邀请家长不需要它
        if (v.getId() != R.id.iv_right_operate && (info == null || info.status != 0)) {
            // This guard runs before the switch reads info.data.object. For example, tapping the
            // group name while the first request is still pending finds info null and returns
            // silently.
            return;
        }
        switch (v.getId()){
            // Only the owner (type "1") gets the rename dialog; everyone else just sees a toast.
            case R.id.rl_group_name:
                //修改群聊名称
                if("1".equals(info.data.object.type)){
                    final ChangeGroupMessageDialog dialog = new ChangeGroupMessageDialog(this, R.style.custom_dialog_style);
                    if (!dialog.isShowing()){
                        dialog.show();
                    }
                    final EditText et_dialog = (EditText) dialog.findViewById(R.id.et_dialog);
                    // Caps the typed group name at 20 characters.
                    et_dialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
                    dialog.confirm(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The text is trimmed before the check, so input such as "   " becomes
                            // "" and is rejected with a toast while the dialog stays open.
                            String contentText = dialog.getmEditText().getText().toString().trim();

                            if("".equals(contentText)&&contentText.length()<=0){
                                showToast("请输入群组名称");
                            }else{
                                //上传群组名称
                                upateGruopName(et_dialog.getText().toString());
                                // The dialog closes as soon as the request starts. The result is
                                // handled only by upateGruopName's callback.
                                dialog.dismiss();
                            }

                        }
                    });
                }else {
                    showToast("您无权限，不能修改名称");
                }
                break;
            // When groupType is "1", only the owner may open the QR screen. For any other
            // groupType, every member opens it. classId is sent as a string by concatenating the
            // numeric id with "".
            case R.id.rl_two_code:
                //查看二维码
                if("1".equals(info.data.object.groupInfo.groupType)){
                    if("1".equals(info.data.object.type)){
                        startActivity(new Intent(GroupManagementActivity.this,GroupTwoCodeActivity.class)
                        .putExtra("twoCode",info.data.object.groupInfo.groupQrCode)
                        .putExtra("groupName",info.data.object.groupInfo.groupName)
                        .putExtra("classId",info.data.object.groupInfo.id+""));
                    }else{
                        showToast("您暂无查看群组二维码的权限！");
                    }
                }else{
                    startActivity(new Intent(GroupManagementActivity.this,GroupTwoCodeActivity.class)
                            .putExtra("twoCode",info.data.object.groupInfo.groupQrCode)
                            .putExtra("groupName",info.data.object.groupInfo.groupName)
                            .putExtra("classId",info.data.object.groupInfo.id+""));
                }
                break;
            // Passes the role type on so the member screen can tell whether the viewer is the
            // owner.
            case R.id.rl_group_member:
                //查看所有群组成员
                startActivity(new Intent(GroupManagementActivity.this,AllMemberActivity.class).putExtra("type",info.data.object.type));
                break;
            // The owner is offered dissolve and a member is offered quit. A type that is neither
            // "1" nor "0" does nothing.
            case R.id.dissolve_group:
                //解散群组
                 if("1".equals(info.data.object.type)){
                    FastDialogUtils.getInstance().createCustomDialog(
                            GroupManagementActivity.this,
                            "温馨提示！", "是否解散该群组？", "取消",
                            "确认",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The local group messages and conversation entry are removed
                                    // before the server request is sent, so they are gone whatever
                                    // the request's outcome.
                                    RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, App.getInstance().GruopId);
                                    RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP,App.GruopId,null);
                                    deleGruop();
                                }
                            });
                //退出群组
                }else if("0".equals(info.data.object.type)){
                     // Same order as dissolve: local history and conversation are cleared first,
                     // then the quit request is sent.
                     FastDialogUtils.getInstance().createCustomDialog(
                             GroupManagementActivity.this,
                             "温馨提示！", "是否退出该群组？", "取消",
                             "确认",
                             new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     RongIM.getInstance().getRongIMClient().clearMessages(Conversation.ConversationType.GROUP, App.getInstance().GruopId);
                                     RongIM.getInstance().removeConversation(Conversation.ConversationType.GROUP,App.getInstance().GruopId,null);
                                     drawalGruop();

                                 }
                             });
                }
                break;
            // This case is let through the guard above even before info loads. The icon itself is
            // only made visible for an owner of a groupType "1" group.
            case R.id.iv_right_operate:
                //跳转到查看邀请家长页面
                startActivity(new Intent(GroupManagementActivity.this,InvitedParentsActivity.class));

                break;
        }
    }

    /**
     * 群组管理
     */
    private <T> void getGruopManagement() {
        // The progress dialog is stopped in both onSuccess and onError, so it is not left showing
        // when the request ends either way.
        mDialogHelper.startProgressDialog();
        RequestParams requestParams = new RequestParams("https://service.school.example/dingdong-app//rongyun/chatManager");
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("groupId", App.getInstance().GruopId);
        requestParams.addBodyParameter("type", "1");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===群组管理===",result);
                Gson gson = new Gson();
                // Replaces info on every reply, including failures. A reply with a non-zero status
                // therefore also disables the guarded clicks in onClick.
                info = gson.fromJson(result, GruopManagementBean.class);
                if(info!=null&&info.status == 0){
                    // Refills the shared list in place and then notifies the adapter, so the
                    // MyListView redraws with the new members.
                    heros.clear();
                    heros.addAll(info.data.object.memberList);
                    adapter.notifyDataSetChanged();
                    // The count is turned into a String because setText with an int would be taken
                    // as a resource id.
                    tv_gruopNum.setText(info.data.object.memberNum+"");
                    tv_name.setText(info.data.object.groupInfo.groupName);
                    //解散群聊
                    if("1".equals(info.data.object.type)){
                        dissolve_group.setText("解散群组");
                        //退出群聊
                    }else if("0".equals(info.data.object.type)){
                        dissolve_group.setText("退出群组");
                    }
                    //群主才可以看到邀请家长
                    if("1".equals(info.data.object.type)&&"1".equals(info.data.object.groupInfo.groupType)){
                        iv_right_operate.setVisibility(View.VISIBLE);
                    }else{
                        iv_right_operate.setVisibility(View.GONE);
                    }
                }else if(info!=null&&info.msg!=null){
                    showToast(info.msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
                // Every failure is reported as having no network connection, whatever the real
                // cause.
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

    /**
     *修改群组名称
     */
    private <T> void upateGruopName(final String name){
        mDialogHelper.startProgressDialog();
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/updateGroupName");
        params.addBodyParameter("token",token);
        params.addBodyParameter("type","1");
        params.addBodyParameter("groupId",App.getInstance().GruopId);
        // Sends the name exactly as it was passed in, with no trimming here.
        params.addBodyParameter("groupName",name);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Log.e("===群组名称===",result);
            try {
                //解析
                JSONObject jsonObject = new JSONObject(new String(result));
                // optString returns the status as text and returns "" when the key is absent, so a
                // numeric 0 or a string "0" both match and a missing status is never treated as
                // success.
                if(jsonObject.optString("status").equals("0")){
                    // Only the label is updated; info keeps the old name until the next resume
                    // refetches it.
                    tv_name.setText(name);
                    showToast("修改成功");
                }
            }
            catch (JSONException e)
            {e.printStackTrace();}
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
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


    /**
     *解散群组
     */
    private <T> void deleGruop() {
        mDialogHelper.startProgressDialog();
        RequestParams requestParams = new RequestParams("https://service.school.example/dingdong-app//rongyun/deleteGroup");
        requestParams.addBodyParameter("token", token);
        requestParams.addBodyParameter("groupId", App.getInstance().GruopId);
        requestParams.addBodyParameter("type", "1");
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                try {
                    //解析
                    JSONObject jsonObject = new JSONObject(new String(result));
                    // On status "0" this screen closes and the chat screen is closed through its
                    // static instance, returning past the group conversation. Any other status is
                    // silently ignored.
                    if (jsonObject.optString("status").equals("0")) {
                        showToast("解散成功");
                        finish();
                        RongIMChatActivity.instance.finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                mDialogHelper.stopProgressDialog();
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

    /**
     *主动退出群组
     */
    private <T> void drawalGruop(){
        // Runs without a progress dialog, and onError is empty, so a failed request leaves the
        // screen open with no message.
        RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/withdrawalGroup");
        params.addBodyParameter("token",token);
        params.addBodyParameter("groupId", App.getInstance().GruopId);
        params.addBodyParameter("type","1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                try {
                    //解析
                    JSONObject jsonObject = new JSONObject(new String(result));
                    // As with dissolve, success means status "0"; this screen and the chat screen
                    // are then both closed.
                    if(jsonObject.optString("status").equals("0")){
                        showToast("退出成功");
                        finish();
                        RongIMChatActivity.instance.finish();
                    }
                }
                catch (JSONException e)
                {e.printStackTrace();}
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
     * 群组管理适配器
     */
    public class GroupManagementAdapter extends BaseAdapter {

        /**
         * Only the Picasso load uses this; row inflation uses the parent's context.
         */
        private Context context;
        private List<GruopManagementBean.Data.Object.MemberList> heros;


        /**
         * Keeps the caller's list by reference, so changes the activity makes to heros show up
         * after notifyDataSetChanged.
         */
        public GroupManagementAdapter(Context ctx, ArrayList<GruopManagementBean.Data.Object.MemberList> list) {
            context = ctx;
            heros = list;
        }

        @Override
        public int getCount() {
            // A null list reports zero rows instead of throwing.
            return heros == null ? 0 : heros.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // Recycled rows reuse the ViewHolder stored in the tag, so the two findViewById
            // lookups run only when a row is first inflated.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.item_group_management, null);
                viewHolder = new ViewHolder();
                viewHolder.contactitem_avatar_iv = (ImageView) convertView
                        .findViewById(R.id.contactitem_avatar_iv);
                viewHolder.item_name = (TextView) convertView.findViewById(R.id.item_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Rows are read straight from the shared list by position, matching the activity's
            // item click handler.
            GruopManagementBean.Data.Object.MemberList hero = heros.get(position);

            viewHolder.item_name.setText(hero.userName);

            // The avatar is loaded only when headImg is non-empty. Picasso resizes it to 240 by
            // 240, centre-crops it, clips it to an oval, and falls back to the tt image if loading
            // fails.
            if(!TextUtils.isEmpty(hero.headImg)){
                Picasso.with(context).load(hero.headImg).resize(240, 240).centerCrop()
                        .transform(new RoundedTransformationBuilder()
                                .oval(true)
                                .build())
                        .error(R.mipmap.tt)
                        .into(viewHolder.contactitem_avatar_iv);
            }



            return convertView;
        }

        /**
         * Caches a row's avatar and name views; it is stored as the row view's tag.
         */
        public class ViewHolder {
            ImageView contactitem_avatar_iv;
            TextView item_name;
        }
    }
}
