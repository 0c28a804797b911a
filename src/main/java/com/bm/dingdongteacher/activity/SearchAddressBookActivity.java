/*
 * Searches the user's contacts and groups by keyword and shows matching friends and groups in two
 * lists, where a tap opens a private or group chat. The heros and heross lists are owned by the
 * activity and handed to the adapters by reference. getBookList clears and refills them in place,
 * then notifies both adapters. Each friend row has a "more" icon that stores the row index in num
 * and opens one shared full-screen popup. The popup's buttons read heros.get(num) when tapped, to
 * start a chat, write an SMS or place a call.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.GroupAddressBookAdapter;
import com.bm.dingdongteacher.bean.SerchBean;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.views.MyListView;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class SearchAddressBookActivity extends BaseActivity implements
		OnClickListener {
	private ImageView iv_back;
	private TextView tv_searche;
	private EditText et_search;
	private MyListView friend_list;
	private MyListView group_list;
	private TextView tv_group;
	private TextView tv_friend;
	private LinearLayout ll_default;
	private String token;

	/**
	 * The same instance is held by the friend adapter, so it must be changed in place; assigning a
	 * new list would leave the adapter showing old rows.
	 */
	private List<SerchBean.Data.Object.FriendList> heros;

	private FrenderAddressBookAdapter adapter;
	private GroupAddressBookAdapter groupadapter;
	/**
	 * Shared with groupadapter in the same way as heros.
	 */
	private List<SerchBean.Data.Object.GroupList> heross;
	private String name;
	// 顶部占位View
	private View topView;
	/**
	 * Built lazily on the first showPopupWindow call and reused after that.
	 */
	private PopupWindow popWindow;

	private TextView photograph;
	private TextView albums;
	private TextView phone;
	private LinearLayout cancel;
	/**
	 * Index into heros of the row whose menu was opened last; set just before the popup is shown.
	 */
	private int num;

	@Override
	public int inflateContentView() {
		return R.layout.activity_search_book;
	}

	@Override
	public void findViews() {
		friend_list = (MyListView) findViewById(R.id.friend_list);
		group_list = (MyListView) findViewById(R.id.group_list);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_searche = (TextView) findViewById(R.id.tv_searche);
		et_search = (EditText) findViewById(R.id.et_search);
		tv_group = (TextView) findViewById(R.id.tv_group);
		tv_friend = (TextView) findViewById(R.id.tv_friend);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
	}

	@Override
	public void init() {
		topView = findViewById(R.id.topView);
		token = getSharedPreferences("user_info", MODE_PRIVATE).getString(
				"UserToken", "");
		// On SDK 18 and below the placeholder is hidden; otherwise its height is set to the status
		// bar height reported by Tools.
		if (Tools.getAndroidSDKVersion() <= 18) {
			topView.setVisibility(View.GONE);
		} else {
			LayoutParams params = topView.getLayoutParams();
			params.height = Tools.getStatusbarHeigth(this);
			topView.setLayoutParams(params);
			topView.setVisibility(View.VISIBLE);
		}
		heros = new ArrayList<SerchBean.Data.Object.FriendList>();
		heross = new ArrayList<SerchBean.Data.Object.GroupList>();
		// The casts hold because both lists were created as ArrayList just above.
		adapter = new FrenderAddressBookAdapter(this,
				(ArrayList<SerchBean.Data.Object.FriendList>) heros);
		friend_list.setAdapter(adapter);
		groupadapter = new GroupAddressBookAdapter(this,
				(ArrayList<SerchBean.Data.Object.GroupList>) heross);
		group_list.setAdapter(groupadapter);
	}

	@Override
	public void addListeners() {
		iv_back.setOnClickListener(this);
		tv_searche.setOnClickListener(this);
		friend_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes heros directly because getCount returns heros.size() and
				// getItem returns nothing.
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(
							SearchAddressBookActivity.this,
							heros.get(position).userId,
							heros.get(position).userName);
				}
			}
		});
		group_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The numeric group id is turned into a string by concatenation before it is
				// passed as the chat target.
				if (RongIM.getInstance() != null)
					RongIM.getInstance().startGroupChat(
							SearchAddressBookActivity.this,
							heross.get(position).id + "",
							heross.get(position).groupName);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_searche:
			// A blank or whitespace-only keyword shows a toast and sends no request.
			if (TextUtils.isEmpty(et_search.getText().toString().trim()))
				showToast("请输入关键字");
			else
				getBookList();
			break;

		}
	}

	public class FrenderAddressBookAdapter extends BaseAdapter {
		private Context context;
		private List<SerchBean.Data.Object.FriendList> heros;

		public class ViewHolder {
			TextView nameTv;
			ImageView im_more;
			ImageView contactitem_avatar_iv;
		}

		public FrenderAddressBookAdapter(Context _context,
				ArrayList<SerchBean.Data.Object.FriendList> _list) {
			this.context = _context;
			this.heros = _list;

		}

		@Override
		public int getCount() {
			// A null list reads as zero rows.
			return heros == null ? 0 : heros.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns no item, so callers read rows from the list by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Rows are inflated once; the holder stored in the tag lets reused views skip the
			// findViewById lookups.
			if (convertView == null) {
				convertView = View.inflate(parent.getContext(),
						R.layout.item_serch_friendbook, null);
				ViewHolder viewHolder = new ViewHolder();
				viewHolder.nameTv = (TextView) convertView
						.findViewById(R.id.item_name);
				viewHolder.im_more = (ImageView) convertView
						.findViewById(R.id.im_more);
				viewHolder.contactitem_avatar_iv = (ImageView) convertView
						.findViewById(R.id.contactitem_avatar_iv);
				convertView.setTag(viewHolder);
			}
			final ViewHolder viewHolder = (ViewHolder) convertView.getTag();
			SerchBean.Data.Object.FriendList hero = heros.get(position);
			viewHolder.nameTv.setText(hero.userName);
			// The avatar is fetched only for a non-empty URL, scaled to 240 by 240, center-cropped
			// and made oval, with an error image if loading fails.
			if (!TextUtils.isEmpty(hero.headImg)) {
				Picasso.with(context).load(hero.headImg)
						.resize(240, 240)
						.centerCrop()
						.transform(
								new RoundedTransformationBuilder().oval(true)
										.build()).error(R.mipmap.tt)
						.into(viewHolder.contactitem_avatar_iv);
			}
			// The listener is set again on every bind so it captures this call's position, not the
			// one the recycled view first had.
			viewHolder.im_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the row before showing the popup, because the popup's buttons read
					// num when tapped.
					num = position;
					showPopupWindow(viewHolder.im_more);
				}
			});
			return convertView;
		}
	}

	private void showPopupWindow(View parent) {
		// Only the first call inflates the layout and wires its buttons; later calls reuse the
		// same window and listeners.
		if (popWindow == null) {
			// 获取弹窗布局的视图
			View view = LayoutInflater.from(SearchAddressBookActivity.this)
					.inflate(R.layout.dialog_friendpop_layout, null);
			// 创建全屏的PopupWindow实例
			popWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			initPop(view);
		}
		// 设置动画效果
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		// 这里如果不设置，PopupWindow的内容取不到焦点
		popWindow.setFocusable(true);
		// 点击外部消失
		popWindow.setOutsideTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// content dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 在父视图中居中弹出
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
	}

	/**
	 * Called once, from the first showPopupWindow; each handler reads heros.get(num) at tap time,
	 * so it follows whichever row opened the popup most recently.
	 */
	public void initPop(View view) {

		// 获取弹窗布局中的控件
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		phone = (TextView) view.findViewById(R.id.phone);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		// The labels are replaced in code, so the layout's own text for these two views is not
		// shown.
		photograph.setText("即时消息");
		albums.setText("手机短信");
		photograph.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().startPrivateChat(
							SearchAddressBookActivity.this,
							heros.get(num).userId,
							heros.get(num).userName);
				}
				popWindow.dismiss();
			}
		});
		albums.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
				// Opens an SMS composer addressed to the friend's phone, with an empty body.
				Uri smsToUri = Uri.parse("smsto:" + heros.get(num).phone);
				Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				sendIntent.putExtra("sms_body", "");
				startActivity(sendIntent);
			}
		});
		phone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String number = heros.get(num).phone;
				// ACTION_CALL dials straight away rather than opening the dialer, which needs the
				// CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri
						.parse("tel:" + number));
				startActivity(intent);
			}
		});

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});
	}

	/**
	 * Posts the token, the trimmed keyword and type "1"; the reply fills both lists at once.
	 */
	private <T> void getBookList() {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://api.example/dingdong-app//rongyun/queryContactBook");
		params.addBodyParameter("token", token);
		params.addBodyParameter("name", et_search.getText().toString().trim());
		params.addBodyParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Gson gson = new Gson();
				// A null parse or a nonzero status leaves the previous results on screen with no
				// message.
				SerchBean info = gson.fromJson(result, SerchBean.class);
				if (info != null && info.status == 0) {
					// Clearing and refilling keeps the list instances shared with the adapters.
					heross.clear();
					heros.clear();
					heross.addAll(info.data.object.groupList);
					heros.addAll(info.data.object.friendList);
					// Each section header is hidden when its list is empty; ll_default is shown
					// only when both lists are empty.
					if (info.data.object.friendList.size() <= 0)
						tv_friend.setVisibility(View.GONE);
					else
						tv_friend.setVisibility(View.VISIBLE);
					if (info.data.object.groupList.size() <= 0)
						tv_group.setVisibility(View.GONE);
					else
						tv_group.setVisibility(View.VISIBLE);
					if (info.data.object.groupList.size() <= 0
							&& info.data.object.friendList.size() <= 0) {
						ll_default.setVisibility(View.VISIBLE);
					} else
						ll_default.setVisibility(View.GONE);
					// Both adapters are notified because each list was replaced in full.
					groupadapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onCancelled(
					org.xutils.common.Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

		});
	}

}
