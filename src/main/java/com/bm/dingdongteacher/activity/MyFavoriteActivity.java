/*
 * Shows the teacher's favorites in a pull-to-refresh list, fetched ten per page and appended to
 * listBean. Each onResume starts over from page 1 with a new list and adapter; pulling down clears
 * and reloads page 1, pulling up loads the next page. A long press opens a dialog whose first
 * button deletes that favorite on the server and, on success, reloads from page 1. The refresh
 * indicator is closed as soon as a pull starts, not when its data arrives.
 */
package com.bm.dingdongteacher.activity;

import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.MyFavoriteAdapter;
import com.bm.dingdongteacher.bean.FavoriteBean;
import com.bm.dingdongteacher.dialog.FavoriteDialog;
import com.bm.dingdongteacher.utils.JsonUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MyFavoriteActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView listView;
	/**
	 * 1-based page index sent as pageNo; reset to 1 on resume, pull-down and a successful delete.
	 */
	private int pageNumber = 1;
	private List<FavoriteBean> listBean;
	private MyFavoriteAdapter adapter;
	private LinearLayout ll_default;

	@Override
	public int inflateContentView() {
		return R.layout.activity_my_favorite;
	}

	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.my_favorite_list);
		ll_default = (LinearLayout) findViewById(R.id.ll_default);
	}

	@Override
	public void init() {
		setTitleText("我的收藏");
		listView.setMode(PullToRefreshBase.Mode.BOTH);
	}

	/**
	 * 当当前Activity获取到焦点
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen regains focus, so returning from elsewhere always shows a
		// fresh first page rather than appending to old data.
		pageNumber = 1;
		listBean = new ArrayList<FavoriteBean>();
		adapter = new MyFavoriteAdapter(this, listBean);
		listView.setAdapter(adapter);
		getMessage();
	}

	@Override
	public void addListeners() {
		listView.setOnRefreshListener(this);
		// 长按listView的条目
		listView.setOnItemLongClickListener(longClickListener);
	}
	
	/**
	 * 长按listview
	 */
	private AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final FavoriteDialog dialogDelete = new FavoriteDialog(MyFavoriteActivity.this,R.style.custom_dialog_style);
			if (!dialogDelete.isShowing()) {
				dialogDelete.getWindow().setGravity(Gravity.BOTTOM);
				dialogDelete.show();
			}
			dialogDelete.oneOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The data index is the list position minus one, e.g. a long press on position
					// 3 deletes listBean item 2.
					String informutId = listBean.get(position-1).getInformutId();
					delCollectPost(informutId);
					dialogDelete.dismiss();
				}
			});
			dialogDelete.twoOnClick(new View.OnClickListener() {
				@Override
				public void onClick(View v) { dialogDelete.dismiss(); }
			});
			// Returning false leaves the long press unconsumed.
			return false;
		}
	};

	/**
	 * 获取收藏信息
	 */
	private <T> void getMessage() {
		// Posts pageNo, a page size of 10 and the stored token. On success the "data"/"object"
		// array is parsed and appended to listBean before the adapter is told to redraw; on a
		// failure status the server's msg is shown, or "-" if it is empty; a network error shows a
		// no-connection toast.
		mDialogHelper.startProgressDialog();
		SharedPreferences sharedPreferences = getSharedPreferences("user_info",
				MODE_PRIVATE);
		RequestParams params = new RequestParams("https://service.example/dingdong-app//collection/getCollectionByTeacherId");
		params.addBodyParameter("pageNo", pageNumber+"");
		params.addBodyParameter("pageSize", 10+"");
		params.addBodyParameter("token",sharedPreferences.getString("UserToken", ""));
		
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				if (JsonUtil.isSuccess(result)) {
					Log.e("获取收藏信息","---"+result);
					String dataJson = JsonUtil.GetJsonArrayByLevel(result, "data", "object");
					List<FavoriteBean> datas = JsonUtil.GetEntityS(dataJson, FavoriteBean.class);
					// Appending lets each pull-up add its page after the earlier ones; callers
					// that want a fresh list empty or replace listBean first.
					listBean.addAll(datas);
					// 刷新适配器
					adapter.notifyDataSetChanged();
				}else{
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
				mDialogHelper.stopProgressDialog();
			}

			@Override
			public void onFinished() {
				mDialogHelper.stopProgressDialog();
				
			}
		});
	}
	
	/**
	 * 删除收藏
	 */
	private void delCollectPost(String informutId) {
		RequestParams params = new RequestParams("https://service.example/dingdong-app//collection/quitCollectionById");
		// Only the favorite's id is sent with this request.
		params.addParameter("informutId", informutId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===删除收藏===", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String msg = jsonObject.optString("msg");
					if (status.equals("0")) {
						showToast("取消收藏成功");
						// Same reset as onResume, so the deleted row disappears and paging starts
						// again at page 1.
						pageNumber = 1;
						listBean = new ArrayList<FavoriteBean>();
						adapter = new MyFavoriteAdapter(MyFavoriteActivity.this, listBean);
						listView.setAdapter(adapter);
						getMessage();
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
     * Created on the main thread, so the posted runnable closes the refresh indicator there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // 刷新完成
            listView.onRefreshComplete();
        }
    };
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Posted before the request, so the indicator closes right away whether or not the load
        // succeeds.
        handler.post(runnable);
        // Cleared before the fetch so page 1 replaces the shown rows instead of being appended
        // after them.
        listBean.clear();
        pageNumber = 1;
        getMessage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        handler.post(runnable);
        // Moves to the next page; its rows are appended after those already shown.
        pageNumber++;
        getMessage();
	}

}
