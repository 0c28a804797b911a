/*
 * Loads the user's withdrawal accounts from the server and shows them in a list, with the
 * pull-to-refresh gestures turned off. A long press on a row opens a bottom dialog whose first
 * option deletes that account on the server and then reloads the whole list. The right toolbar
 * icon opens AddAccountActivity, and onRestart reloads the list so the screen is current when the
 * user returns. The field listBean is shared: each successful load replaces it, and the adapter
 * reads every row from it by position.
 */
package com.bm.dingdongteacher.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.AccountListBean;
import com.bm.dingdongteacher.dialog.FavoriteDialog;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 申请账户
 */
public class ApplyForAccountActivity extends BaseActivity implements
		OnRefreshListener2<ListView> {


	private ImageView mIvRightOperate;
	private PullToRefreshListView listView;
	/**
	 * Replaced by each successful load in getMessage; the adapter indexes it directly, so it is
	 * assigned before the adapter is attached.
	 */
	private List<AccountListBean> listBean;
	private OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			startActivity(new Intent(ApplyForAccountActivity.this,
					AddAccountActivity.class));

		}
	};

	@Override
	public int inflateContentView() {
		return R.layout.activity_apply_for_account;
	}

	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.apply_for_account_list);
		mIvRightOperate = (ImageView) findViewById(R.id.iv_right_operate);

	}

	@Override
	public void init() {
		setTitleText("提现账户");
		setRightOperateIcon(R.mipmap.apply_for_account_add);
		// With the pull gestures off, the refresh callbacks below only ever close the refresh
		// indicator.
		listView.setMode(Mode.DISABLED);
		getMessage();
	}

	/**
	 * Posts the token kept under "UserToken" in the "user_info" preferences, or an empty string if
	 * none is stored. On success it parses the accounts and re-attaches the adapter; otherwise it
	 * shows the server's "msg". The progress dialog is stopped in each outcome and again in
	 * onFinished.
	 */
	private <T> void getMessage() {
		mDialogHelper.startProgressDialog();
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		RequestParams params = new RequestParams(
				"https://service.school.example/dingdong-app//accountBalance/getAccountList");
		params.addBodyParameter("token",
				sharedPreferences.getString("UserToken", ""));
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				if (JsonUtil.isSuccess(result)) {
					// The account array is nested under "data" and then "object" in the response.
					listBean = JsonUtil.GetEntityS(JsonUtil.GetJsonArrayByLevel(result, "data", "object"), AccountListBean.class);
					// Setting the adapter again, rather than notifying it, makes the list rebuild
					// every row from the new listBean.
					listView.setAdapter(adapter);
				} else {
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					// Falls back to "-" when the response has no message, so the toast is never
					// empty.
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}

			@Override
			public void onCancelled(CancelledException cex) {
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();

			}
		});
	}

	/**
	 * Deletes one account by sending its id as "cashacountId". On success it calls getMessage,
	 * which reloads the list from the server, so the removed row disappears only after the server
	 * confirms it.
	 */
	private <T> void sendMessage(String id) {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams(
				"https://service.school.example/dingdong-app//accountBalance/delCashAccount");
		params.addBodyParameter("cashacountId",
				id);
		x.http().post(params, new CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				if (JsonUtil.isSuccess(result)) {
					getMessage();
				} else {
					String msg = JsonUtil.GetStringByLevel(result, "msg");
					showToast(TextUtils.isEmpty(msg) ? "-" : msg);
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
	 * Recycles row views through a ViewHolder stored as the view's tag, so findViewById runs only
	 * when a row is first inflated.
	 */
	private BaseAdapter adapter = new BaseAdapter() {

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = View.inflate(parent.getContext(), R.layout.item_apply_for_account, null);
				ViewHolder holder = new ViewHolder();
				holder.ivImg = (ImageView) convertView.findViewById(R.id.apply_for_account_bank_icon);
				holder.tvName = (TextView) convertView.findViewById(R.id.apply_for_account_name);
				holder.tvBankName = (TextView) convertView.findViewById(R.id.apply_for_account_bank_name);
				holder.tvBankNumber = (TextView) convertView.findViewById(R.id.apply_for_account_bank_number);
				holder.tvBankType = (TextView) convertView.findViewById(R.id.apply_for_account_bank_type);
				convertView.setTag(holder);
			}
			ViewHolder tag = (ViewHolder) convertView.getTag();
			// The bank logo is loaded only for a non-empty URL, resized to 480×480, center-cropped
			// and clipped to an oval.
			if (!listBean.get(position).getBankLogo().equals("")) {
				Picasso.with(ApplyForAccountActivity.this).
						load(listBean.get(position).getBankLogo()).
						resize(480, 480).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).into(tag.ivImg);
			}
			tag.tvName.setText(listBean.get(position).getName());
			tag.tvBankNumber.setText(listBean.get(position).getBankNo());

			tag.tvBankName.setText(listBean.get(position).getBankName());



			// The listener is set again on every bind, so a recycled view always captures the
			// position it currently shows.
			convertView.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) { //删除功能

					// Each long press builds a new dialog anchored to the bottom of the window.
					final FavoriteDialog dialogDelete = new FavoriteDialog(
							ApplyForAccountActivity.this,
							R.style.custom_dialog_style);
					if (!dialogDelete.isShowing()) {
						dialogDelete.getWindow().setGravity(Gravity.BOTTOM);
						dialogDelete.show();
					}
					TextView deleteTv = (TextView) dialogDelete
							.findViewById(R.id.tv_one);
					// The dialog's first option is relabelled as delete.
					deleteTv.setText("删除");

					dialogDelete.oneOnClick(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The id is read from listBean when the button is clicked, using the
							// position captured at bind time.
							sendMessage(listBean.get(position).getId());
							dialogDelete.dismiss();
						}
					});

					// The second option closes the dialog without doing anything else.
					dialogDelete.twoOnClick(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDelete.dismiss();
						}
					});
					return false;
				}
			});

			return convertView;
		}

		// Rows are read straight from listBean in getView, so the item and id lookups are not used
		// by this list.
		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public int getCount() {
			// The row count follows the current listBean.
			return listBean.size();
		}
	};

	@Override
	public void addListeners() {
		listView.setOnRefreshListener(this);
		mIvRightOperate.setOnClickListener(listener);

	}

	/**
	 * Reloads when the activity comes back to the front, for example after an account is added in
	 * AddAccountActivity.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		getMessage();
	}

	/**
	 * Posting the runnable to the handler closes the refresh indicator only after this callback
	 * has returned.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		handler.post(runnable);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		handler.post(runnable);
	}

	/**
	 * Created with the activity, so it is bound to the looper of the thread that constructs the
	 * activity.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			listView.onRefreshComplete();
		}
	};

	/**
	 * Holds the child views of one row so they are looked up only once per inflated view.
	 */
	public class ViewHolder {
		ImageView ivImg;
		TextView tvName;
		TextView tvBankName;
		TextView tvBankNumber;
		TextView tvBankType;
	}
}
