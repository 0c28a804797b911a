/*
 * Lists the user's groups with their member counts and opens a group chat when a row is tapped.
 * findViews reads the saved token, binds the adapter to the shared heros list and loads once, and
 * onResume loads again. getGroupList posts the token, replaces the contents of heros with the
 * parsed groups and refreshes the adapter, which reads that same list.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.GruopListBean;
import com.bm.dingdongteacher.utils.DialogHelper;
import com.google.gson.Gson;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupFragment extends BaseFragment {
    private ListView listview;
    private LinearLayout ll_default;

    private DialogHelper mDialogHelper = null;
    private String token;

    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_group, null);
        mDialogHelper = new DialogHelper(getActivity());
        return view;
    }

    @Override
    protected void findViews(View view) {
        listview = (ListView) view.findViewById(R.id.list_view);
        ll_default = (LinearLayout) view.findViewById(R.id.ll_default);
        // Created before the adapter, which keeps this reference; loads refill it in place.
        heros = new ArrayList<>();
        // An absent token gives an empty string, which is still posted.
        token = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
        adapter = new GroupAdapter(getActivity(), (ArrayList<GruopListBean.Data.Object>) heros);
        listview.setAdapter(adapter);
        getGroupList();
    }

    @Override
    protected void init() {
    }

    @Override
    protected void addListeners() {
        //添加单击每一项的监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group's numeric id is turned into the string id the chat uses, with
                // groupName as the title; a null IM instance means no chat is opened.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startGroupChat(getActivity(), heros.get(position).id+"", heros.get(position)
                            .groupName);
                }
            }
        });
    }

    /**
     * Reads the fragment's heros by reference, so a refill followed by notifyDataSetChanged
     * redraws it.
     */
    public class GroupAdapter extends BaseAdapter {
        private Context context;
        private List<GruopListBean.Data.Object> heros;

        public GroupAdapter(Context _context, ArrayList<GruopListBean.Data.Object> _list) {
            this.context = _context;
            this.heros = _list;
        }

        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Only new rows are inflated; recycled ones reuse the holder kept in the tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_book_group, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.tv_group_num = (TextView) convertView.findViewById(R.id.tv_group_num);
                viewHolder.tv_group_name = (TextView) convertView.findViewById(R.id.tv_group_name);
                convertView.setTag(viewHolder);
            }

            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            GruopListBean.Data.Object hero = heros.get(position);

            viewHolder.tv_group_name.setText(hero.groupName);
            // The member count is followed by the person counter, so 12 shows as 12人.
            viewHolder.tv_group_num.setText(hero.groupUserNum + "人");

            return convertView;
        }

        public class ViewHolder {
            TextView tv_group_name;
            TextView tv_group_num;
        }

    }

    private GroupAdapter adapter;

    private List<GruopListBean.Data.Object> heros;


    /**
     * 获取群组列表
     */
    private <T> void getGroupList() {
        // Both onSuccess and onError close the dialog opened here.
        mDialogHelper.startProgressDialog();
        String url = "https://service.example/app//rongyun/getGroupsInfo";
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                // Logs the raw response at error level.
                Log.e("===群组列表===", result);
                Gson gson = new Gson();
                GruopListBean info = gson.fromJson(result, GruopListBean.class);
                // Status 0 means success; another status shows the server message when present,
                // and a null parse result is ignored.
                if (info != null && info.status == 0) {
                    heros.clear();
                    // The parsed objects go into heros as they are, in server order, with no
                    // sorting.
                    heros.addAll(info.data.object);
                    // Unlike the contact list, only the empty view is toggled; the list stays
                    // visible and simply has no rows.
                    if (info.data.object.size() <= 0) {
                        ll_default.setVisibility(View.VISIBLE);
                    } else {
                        ll_default.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (info != null && info.msg != null) {
                    showToast(info.msg);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Every failure is shown as no network connection.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes; clearing heros first keeps rows from doubling.
        getGroupList();
    }

}
