/*
 * Shows the teacher's notices in a pull-to-refresh list fetched ten per page from the server. Each
 * onResume, pull-down, and successful mark, collect or delete starts again from page 1 with an
 * empty list, while a pull-up asks for the next page unless the last reply marked the end. Pages
 * accumulate in notifiList and a new adapter is built over the whole list after every load, with
 * currentPage and endPage tracking paging state. A long press opens a popup whose three actions
 * each send the item's informutId to a separate request.
 */
package com.bm.dingdongteacher.activity;

import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.adapter.NotificationAdapter;
import com.bm.dingdongteacher.bean.NotificationBean;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class NotificationActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView>{
	private PullToRefreshListView lvNotifi;
	/**
	 * Holds every page loaded so far; it is replaced or cleared before each page-1 reload so
	 * entries are not doubled.
	 */
	private ArrayList<NotificationBean.Data.ListEntity> notifiList;
	private NotificationAdapter adapterNotifi;
	/**
	 * Created on the main thread and used to post the runnable that ends the refresh indicator.
	 */
	private Handler handler = new Handler();
	/**
	 * One-based number of the last page asked for.
	 */
	private int currentPage;
	/**
	 * Set to 1 when the last reply held fewer than ten items, otherwise 0; pull-up reads it.
	 */
	private int endPage;//判断是否拉到底部的标志
	private LinearLayout ll_default;
	private String token;
	@Override
	public int inflateContentView() {		
		return R.layout.activity_notification;
	}
	@Override
	public void findViews() {
		lvNotifi = (PullToRefreshListView) findViewById(R.id.lv_notifi);	
		ll_default=(LinearLayout) findViewById(R.id.ll_default);
	}
	@Override
	public void init() {
		setTitleText("我的通知");
		SharedPreferences xianActivity = getSharedPreferences("user_info",0);
		token = xianActivity.getString(("UserToken"), "");		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here means returning to the screen shows a fresh first page instead of
		// appending to the old list.
		currentPage=1;
		notifiList = new ArrayList<NotificationBean.Data.ListEntity>();
		getPost(currentPage);
	}
	
	/**
	 * The parameter shadows the field of the same name; the page size of 10 must match the size
	 * test in onSuccess.
	 */
	private void getPost(int currentPage) {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//inform/myInformList");
		params.addParameter("token", token);	
		params.addParameter("pageNo", currentPage);
		params.addParameter("pageSize", 10);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {				
				mDialogHelper.stopProgressDialog();
				Log.e("===通知列表===", result);
				Gson gson = new Gson();
				NotificationBean info = gson.fromJson(result, NotificationBean.class);
				if(info!=null&&info.status==0){
					// Example: a reply with 7 items sets endPage to 1; a reply with exactly 10
					// sets 0, so one more page is requested, which may come back empty.
					if(info.data.object.size()<10){
						endPage=1;
					}else{
						endPage=0;										
					}						
					// Appended before the empty check, so the placeholder depends on the whole
					// list, not just this page.
					notifiList.addAll(info.data.object);
					if(notifiList.size()<=0){
						// The placeholder appears only when no notice has been loaded at all.
						ll_default.setVisibility(View.VISIBLE);
					}else{
						ll_default.setVisibility(View.GONE);
					}	
					adapterNotifi = new NotificationAdapter(NotificationActivity.this, notifiList);
					lvNotifi.setAdapter(adapterNotifi);				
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
	@Override
	public void addListeners() {
		// BOTH enables pull-down and pull-up, which arrive at onPullDownToRefresh and
		// onPullUpToRefresh.
		lvNotifi.setMode(Mode.BOTH);
		lvNotifi.setOnRefreshListener(this);
		lvNotifi.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {			
				showPopupWindow(view, position);					
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
	}
	/**
	 * Popup and its views are shared fields, reassigned every time a popup is shown.
	 */
	private PopupWindow popWindow;
	private TextView photograph;
	private TextView albums;
	private TextView phone;
	private LinearLayout cancel;

	private void showPopupWindow(View parent, int position) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_layout2, null);
		// Full-screen and focusable, so the popup takes input until dismissed.
		popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, true);
		initPop(view, position);
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// A background drawable is set because a PopupWindow needs one to be dismissed by outside
		// touches or the back key.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0); // 显示窗口
	}	
	public void initPop(View view, final int position) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		phone = (TextView) view.findViewById(R.id.phone);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		albums.setText("收藏");
		phone.setText("删除");
		// The adapter position is one more than the notifiList index, so one is subtracted for all
		// four lookups.
		final int id = notifiList.get(position-1).id;
		final int informId = notifiList.get(position-1).informId;
		final int informutId = notifiList.get(position-1).informutId;
		final int isRead = notifiList.get(position-1).isRead;//标记已读/未读
		// isRead 0 offers marking as read; any other value offers marking as unread.
		if(isRead==0){
			photograph.setText("标记已读");
		}else{
			photograph.setText("标记未读");
		}
		photograph.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// All three actions send informutId; id and informId are read but not used here.
				signPost(informutId,isRead);
				popWindow.dismiss();
			}
		});
		albums.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				collectPost(informutId);
				popWindow.dismiss();
			}
		});
		phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deletePost(informutId);
				popWindow.dismiss();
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
	 * Adds the notice to collections with type 2 and objectType "1", then reloads page 1 on
	 * success.
	 */
	private void collectPost(int informutId) {
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//collection/add");
		params.addParameter("type", 2);
		params.addParameter("token", token);
		params.addParameter("objectType", "1");
		params.addParameter("id", informutId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				try { 
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					String msg = jsonObject.optString("msg");
					if(status.equals("0")){
						showToast("收藏成功");
						notifiList = new ArrayList<NotificationBean.Data.ListEntity>();
						currentPage=1;
						getPost(1);
					}else{
						// On failure the server's own "msg" text is shown.
						showToast(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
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
	 * Sends type "1" when the item is unread and "0" otherwise, so each call flips the current
	 * read state.
	 */
	private void signPost(int id,int isRead) {
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//inform/updateRead");	
		params.addParameter("informutId", id);
		if(isRead==0){
			params.addParameter("type", "1");
		}else{
			params.addParameter("type", "0");
		}
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===标记已读===", result);
				try { 
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if(status.equals("0")){
						showToast("标记成功");
						// The list is rebuilt from page 1 so the new read state shows.
						notifiList = new ArrayList<NotificationBean.Data.ListEntity>();
						currentPage=1;
						getPost(1);
					}else{
						showToast("标记失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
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
	 * Deletes by informutId with type "1" and, on success, reloads from page 1 so the row
	 * disappears.
	 */
	private void deletePost(int id) {
		RequestParams params = new RequestParams("https://api.school.example/dingdong-app//inform/delete");	
		params.addParameter("token", token);
		params.addParameter("informutId", id);
		params.addParameter("type", "1");
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===作业删除===", result);
				try { 
					JSONObject jsonObject = new JSONObject(result);
					String status = jsonObject.optString("status");
					if(status.equals("0")){
						showToast("删除成功");
						notifiList = new ArrayList<NotificationBean.Data.ListEntity>();
						currentPage=1;
						getPost(1);
					}else{
						showToast("删除失败");
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}		
	}
	/**
	 * Ends the pull-to-refresh indicator; every refresh path posts it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lvNotifi.onRefreshComplete();
		}
	};	
	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The list is emptied before page 1 is requested, so the reply replaces rather than
		// extends it.
		notifiList.clear();
		currentPage=1;
		getPost(currentPage);
		// Posted right after the request starts, so the indicator ends on the next main-thread
		// pass while the reply may still be pending.
		handler.post(runnable); 
	}
	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// The page number is advanced before the endPage check, even when no request follows.
		currentPage=currentPage+1;
		if(endPage==1){
			showToast("已到最后一页");
			handler.post(runnable); 
		}else{
			getPost(currentPage);
			handler.post(runnable); 
		}
	}

}
