/*
 * Shows the signed-in user's contacts as an alphabetical list with letter headers, a side letter
 * bar for jumping, and a menu on each row for chat, text message or phone call. findViews reads
 * the saved user token, binds an adapter to the shared heros list and starts the first load, and
 * onResume loads again. getFriendList posts the token, rebuilds heros from the parsed response,
 * sorts it and refreshes the adapter, which reads heros directly, so the rows, the letter bar
 * search and the popup actions all index the same sorted list. A row's menu button stores its
 * position in num before opening one reused popup whose handlers read num when tapped.
 */
package com.bm.dingdongteacher.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.FriendListBean;
import com.bm.dingdongteacher.utils.DialogHelper;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.views.FastIndexBar;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FriendFragment extends BaseFragment {

    private ListView listview;
    private FastIndexBar fib;
    private TextView bt;
    /**
     * Shared by every instance; it posts to the looper of the thread that first loads the class,
     * and here only hides the big letter after a delay.
     */
    static Handler handler = new Handler();
    public DialogHelper mDialogHelper;                                                                  //加载框
    private LinearLayout ll_default;
    private RelativeLayout rl_list;
    @Override
    protected View inflateContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_friend, null);
        mDialogHelper = new DialogHelper(getActivity());
        return view;
    }

    @Override
    protected void findViews(View view) {
        listview = (ListView) view.findViewById(R.id.list_view);
        fib = (FastIndexBar) view.findViewById(R.id.fib);
        bt = (TextView) view.findViewById(R.id.big_tv);
        rl_list = (RelativeLayout) view.findViewById(R.id.rl_list);
        ll_default = (LinearLayout) view.findViewById(R.id.ll_default);
        fib.setOnCharSelectedListener(ocsl);
        // heros must exist before the adapter is built because the adapter keeps this same list
        // reference; later loads clear and refill it in place rather than replacing it.
        heros = new ArrayList<>();
        // The token comes from the user_info preferences; an absent value gives an empty string,
        // which is still sent to the server.
        token = getActivity().getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
        adapter = new AddressBookAdapter(getActivity(), (ArrayList<FriendListBean.Data.Object>) heros);
        listview.setAdapter(adapter);
        // Loads once here and again in onResume; each load clears heros first, so rows are not
        // doubled.
        getFriendList();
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
                // The position indexes heros directly, and the chat opens with the contact's
                // userId and name; nothing happens when the IM instance is null.
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getActivity(), heros.get(position).userId, heros.get(position)
                            .getName());
                }

            }

        });
    }


    /**
     * Binds rows from the list it was given, which is the fragment's heros, so refilling heros and
     * calling notifyDataSetChanged is enough to redraw.
     */
    public class AddressBookAdapter extends BaseAdapter {
        private Context context;
        private List<FriendListBean.Data.Object> heros;

        public AddressBookAdapter(Context _context, ArrayList<FriendListBean.Data.Object> _list) {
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

            // Views are inflated and looked up only for new rows; recycled rows reuse the holder
            // stored in the tag.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_book, null);
                ViewHolder viewHolder = new ViewHolder();

                viewHolder.letterTV = (TextView) convertView.findViewById(R.id.item_letter);
                viewHolder.nameTv = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.im_more = (ImageView) convertView.findViewById(R.id.im_more);
                viewHolder.contactitem_avatar_iv = (ImageView) convertView.findViewById(R.id.contactitem_avatar_iv);
                convertView.setTag(viewHolder);
            }

            final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

            FriendListBean.Data.Object hero = heros.get(position);

            viewHolder.letterTV.setText("" + hero.getFirstLetter());
            // The role prefix is picked by the letters in userId: an id containing s is labelled
            // as a parent, else one containing t as a teacher, and the s test wins when both
            // appear.
            if (hero.userId.contains("s")) {
                viewHolder.nameTv.setText("家长-" + hero.getName());
            } else if (hero.userId.contains("t")) {
                viewHolder.nameTv.setText("老师-" + hero.getName());
            }
            // Shows the letter header only on the first row of each letter: for letters A, A, B
            // the header appears on rows 0 and 2. This depends on heros being sorted so that equal
            // letters sit together.
            if (position != 0 && hero.getFirstLetter() == heros.get(position - 1).getFirstLetter()) {
                viewHolder.letterTV.setVisibility(View.GONE);
            } else {
                viewHolder.letterTV.setVisibility(View.VISIBLE);
            }

            // With a URL the avatar is cropped to 240 by 240 and made round, falling back to the
            // default image on error; without one, any pending load for this recycled view is
            // cancelled first so an old image cannot land on it later.
            if (!TextUtils.isEmpty(hero.headImg)) {
                Picasso.with(context).load(hero.headImg).resize(240, 240).centerCrop()
                        .transform(new RoundedTransformationBuilder().oval(true).build())
                        .error(R.mipmap.tt)
                        .into(viewHolder.contactitem_avatar_iv);
            } else {
                Picasso.with(context).cancelRequest(viewHolder.contactitem_avatar_iv);
                viewHolder.contactitem_avatar_iv.setImageResource(R.mipmap.tt);
            }

            // A new listener is set on each bind so the captured position matches the row
            // currently shown.
            viewHolder.im_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // num tells the popup handlers which contact was chosen.
                    num = position;
                    showPopupWindow(viewHolder.im_more);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            TextView letterTV;
            TextView nameTv;
            ImageView im_more;
            ImageView contactitem_avatar_iv;
        }

    }

    private AddressBookAdapter adapter;

    /**
     * Shows the chosen letter large and scrolls to the first contact with that first letter; if no
     * contact has it, the list does not move.
     */
    private FastIndexBar.OnCharSelectedListener ocsl = new FastIndexBar.OnCharSelectedListener() {

        @Override
        public void onCharSelected(char c) {
            bt.setText(c + "");
            bt.setVisibility(View.VISIBLE);
            // Removing the pending hide before posting restarts the 2000 ms timer, so picking B
            // and then C one second later hides the letter two seconds after C.
            handler.removeCallbacks(dismissBtRunnable);
            handler.postDelayed(dismissBtRunnable, 2000);
            for (int i = 0; i < heros.size(); i++) {
                if (heros.get(i).getFirstLetter() == c) {
                    listview.setSelection(i);
                    break;
                }
            }
        }
    };

    Runnable dismissBtRunnable = new Runnable() {

        @Override
        public void run() {
            bt.setVisibility(View.GONE);
        }
    };

    private List<FriendListBean.Data.Object> heros;
    private String token;


    private PopupWindow popWindow;
    private TextView photograph;  //即时消息
    private TextView albums;  //手机短信
    private TextView phone;
    private LinearLayout cancel;  //取消
    /**
     * Index into heros of the row whose more button opened the popup.
     */
    private int num;

    private void showPopupWindow(View parent) {
        // The popup and its views are built once and reused; later calls only reapply the settings
        // and show it.
        if (popWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_friendpop_layout, null);
            // Both sizes are -1, the match-parent value, so the popup covers the screen.
            popWindow = new PopupWindow(view, -1, -1, true);  //popwindow全屏
            initPop(view);

        }
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // PopupWindow needs a non-null background for outside touches and the back key to dismiss
        // it on older Android releases.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * The listeners read num at tap time, not when they are set, so one set of handlers serves
     * every row.
     */
    public void initPop(View view) {
        photograph = (TextView) view.findViewById(R.id.photograph);
        albums = (TextView) view.findViewById(R.id.albums);
        phone = (TextView) view.findViewById(R.id.phone);
        cancel = (LinearLayout) view.findViewById(R.id.cancel);
        photograph.setText("即时消息");
        albums.setText("手机短信");

        photograph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (RongIM.getInstance() != null) {
                    RongIM.getInstance().startPrivateChat(getActivity(), heros.get(num).userId, heros.get(num)
                            .getName());
                }
                popWindow.dismiss();
            }
        });
        albums.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                // Opens the messaging app addressed to the contact's phone with an empty body; the
                // popup is dismissed first.
                Uri smsToUri = Uri.parse("smsto:" + heros.get(num).phone);
                Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intent.putExtra("sms_body", "");
                startActivity(intent);
            }

        });
        phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL dials straight away instead of opening the dialer, which needs the
                // call-phone permission; the popup is left open.
                String number = heros.get(num).phone;
                // 封装一个拨打电话的intent
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                startActivity(intent);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

    }

    /**
     * 获取好友列表
     */
    private <T> void getFriendList() {
        // Both onSuccess and onError close the dialog opened here.
        mDialogHelper.startProgressDialog();
        String url = "https://service.example/app//rongyun/getFriendListById";
        RequestParams params = new RequestParams(url);
        // The saved token and type 1 are posted as form fields.
        params.addBodyParameter("token", token);
        params.addBodyParameter("type", "1");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                mDialogHelper.stopProgressDialog();
                Gson gson = new Gson();
                FriendListBean info = gson.fromJson(result, FriendListBean.class);
                // Status 0 marks success, and any other status shows the server message if there
                // is one; a null result, as Gson returns for an empty body, is ignored.
                if (info != null && info.status == 0) {
                    heros.clear();
                    FriendListBean.Data data = info.data;
                    List<FriendListBean.Data.Object> list = info.data.object;
                    for (int i = 0; i < list.size(); i++) {
                        // Each entry is copied into a new inner Object of data before being added
                        // to heros.
                        FriendListBean.Data.Object heroList = data.new Object(list.get(i).id, list.get(i).phone,list.get(i).headImg,list.get(i).userId, list.get(i).userName,list.get(i).rongyunToken);
                        heroList.id = list.get(i).id;
                        heroList.phone = list.get(i).phone;
                        heroList.headImg = list.get(i).headImg;
                        heroList.userId = list.get(i).userId;
                        heroList.userName = list.get(i).userName;
                        heroList.rongyunToken = list.get(i).rongyunToken;
                        heros.add(heroList);
                    }
                    // Sorting by the element type's natural order has to happen before
                    // notifyDataSetChanged, since the letter headers expect equal letters to sit
                    // together.
                    Collections.sort(heros);
                    // An empty result swaps the list area for the default empty view; otherwise
                    // the list is shown.
                    if (info.data.object.size() <= 0) {
                        ll_default.setVisibility(View.VISIBLE);
                        rl_list.setVisibility(View.GONE);
                    } else {
                        ll_default.setVisibility(View.GONE);
                        rl_list.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                } else if (info != null && info.msg != null) {
                    showToast(info.msg);
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Any request failure is reported as no network connection.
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
        // Reloads on every return to the fragment, so changes made elsewhere show up.
        getFriendList();
    }
}
