/*
 * Shows the members of the group App.GruopId in a pull-to-refresh list. When the intent's "type"
 * extra is "1", it also lets the user mute or remove members. getGroupList fetches ten rows at a
 * time into list_all, which the adapter renders, and typing in the search box replaces that list
 * with searchUser results. mSelectState maps a member's numeric id to true for each muted member;
 * getView rebuilds it from each row's isGag flag, and the header icon and forbid show whether the
 * muted count equals the row count. Mute and delete requests go through silentUser and delUser,
 * and a success reply reloads page one.
 */
package com.bm.dingdongteacher.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.dingdongteacher.App;
import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.AllmenberBean;
import com.bm.dingdongteacher.utils.FastDialogUtils;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AllMemberActivity extends BaseActivity implements OnClickListener,OnRefreshListener2<ListView>{	
	private ImageView iv_right_operate;
	/**
	 * True while the header icon shows the all-muted state; onClick uses it to choose between
	 * marking everyone and sending isGag "0".
	 */
	private boolean forbid=false;
	private PullToRefreshListView all_member_list;
	private AllMemberAdapter allMemberAdapter;
	private String token;
	/**
	 * Backs the adapter. silentUser and delUser replace it with a new ArrayList, so the page-one
	 * branch of getGroupList builds a fresh adapter around the current object.
	 */
	private ArrayList<AllmenberBean.Data.Object> list_all;
	private int currentPage=1;
	private List<String> beSelectedData;
	private EditText et_key_search;
	/**
	 * isGag is the "1"/"0" value silentUser sends and is set just before each call; type comes
	 * from the intent, and only "1" shows the mute and delete controls.
	 */
	private String ids,isGag,type;
	/**
	 * Keys are member ids, not userIds or positions; an entry exists only for a muted or selected
	 * member, so size() counts them.
	 */
	private SparseArray<Boolean> mSelectState=new SparseArray<Boolean>();
	/** 标记当前页码是否为最后一页  */
	private int endPage;
	@Override
	public int inflateContentView() {
		return R.layout.activity_all_member;
	}
	
	@Override
	public void findViews() {
		iv_right_operate=(ImageView)findViewById(R.id.iv_right_operate);
		all_member_list=(PullToRefreshListView)findViewById(R.id.all_member_list);
		et_key_search=(EditText) findViewById(R.id.et_key_search);
	}
	
	@Override
	public void init() {
		
		setTitleText("群组成员(0)");
		setRightOperateIcon(R.mipmap.aa_6_3_3_z);
		// The token is read once, is an empty string if never saved, and goes with the list, mute
		// and delete requests.
		token=getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("UserToken", "");
		type=getIntent().getStringExtra("type");
		list_all=new ArrayList<AllmenberBean.Data.Object>();
		
		allMemberAdapter=new AllMemberAdapter(AllMemberActivity.this, list_all);
		all_member_list.setAdapter(allMemberAdapter);
		// BOTH enables pull-down reload and pull-up paging.
		all_member_list.setMode(Mode.BOTH);
		if("0".equals(type)){
			iv_right_operate.setVisibility(View.GONE);
		}else if("1".equals(type)){
			iv_right_operate.setVisibility(View.VISIBLE);
		}

		et_key_search.addTextChangedListener(watcher);
		getGroupList();
	}
	private TextWatcher watcher = new TextWatcher() {
		  // 该方法在TextView改变前执行
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		  }
		  // 该方法在TextView改变时执行
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
			  // Fires on every keystroke, so typing three letters sends three searches, and each
			  // reply replaces the whole list.
			  searchUser(s.toString());
		  }
		  // 该方法在TextView改变后执行
		  public void afterTextChanged(Editable s) {
		  }
		 };
	@Override
	public void addListeners() {
		iv_right_operate.setOnClickListener(this);
		
		all_member_list.setOnRefreshListener(this);

	}
	
	private Handler handler = new Handler();  
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_right_operate://全体禁言
			if(!forbid){
				//再次点击时清空map
				if(list_all!=null){
					mSelectState.clear();
					int size=list_all.size();
					// With no members the break leaves the switch at once, so no icon change,
					// redraw or request happens.
					if (size==0) {
						break;
					}
					for (int i = 0; i <size; i++) {
						int _id = list_all.get(i).id;
						mSelectState.put(_id, true);
					}
				}
				iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_a);
				forbid=true;
				isGag="1";
			}else{
				iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_z);
				forbid=false;
				isGag="0";
			}
			allMemberAdapter.notifyDataSetChanged();
			beSelectedData=getSelectedIds();
			// Turns List.toString output into a comma list: ["u1","u2"] gives "[u1, u2]", the
			// brackets are cut and spaces removed, giving "u1,u2"; an empty list gives "".
			String idss=(beSelectedData.toString()).substring(1,(beSelectedData.toString()).length()-1).replaceAll(" ", "");
			silentUser(idss);
			
			Log.e("===999===", idss);
			break;	
		}
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The list is cleared and redrawn before the request; getGroupList then appends page one
		// to the emptied list.
		list_all.clear();
		allMemberAdapter.notifyDataSetChanged();
		currentPage=1;
		getGroupList();
		// Ends the refresh indicator on the next main-loop pass, without waiting for the network
		// reply.
		handler.post(runnable); 
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page number is raised before the check, so it grows even when no request is sent.
		currentPage++;
		// Paging stops when the last reply held fewer than ten rows or while search text is
		// present; search requests send no page number.
		if (endPage==1 || et_key_search.length()>0) {
			showToast("已到最后一页");
			handler.post(runnable);
		}else{
			getGroupList();
			handler.post(runnable);
		}
	}
	
	private Runnable runnable = new Runnable() {  
	    @Override  
	    public void run() {  
	    	// 结束刷新状态
            all_member_list.onRefreshComplete();
	    }  
	};
	
	/**
	 * 获取本群所有成员
	 * */
	private <T> void getGroupList() {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/getChatGroupUsers");
		params.addBodyParameter("groupId",App.GruopId);
		params.addBodyParameter("token",token);
		params.addBodyParameter("pageNo",currentPage + "");
		// Matches the size check in onSuccess that sets endPage.
		params.addBodyParameter("pageSize", "10");
		params.addBodyParameter("type", "1");
		
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===全部成员===", result);
				Gson gson = new Gson();
				AllmenberBean info = gson.fromJson(result, AllmenberBean.class);
				if (info != null && info.status==0) {
					// Fewer rows than the page size means no further page: 7 rows sets endPage to
					// 1, while exactly 10 leaves paging open.
					if (info.data.object.size()<10) {
						endPage=1;
					}else{
						endPage=0;
					}
					
					// Rows are appended, so callers clear or replace list_all before loading page
					// one.
					list_all.addAll(info.data.object);
					
					// The header count comes from the reply's code field, not from the list size.
					setTitleText("群组成员("+info.code+")");
					// Page one rebinds a new adapter because list_all may be a new object after
					// silentUser or delUser, which the old adapter would not see.
					if (currentPage==1) {
						allMemberAdapter=new AllMemberAdapter(AllMemberActivity.this, list_all);
						all_member_list.setAdapter(allMemberAdapter);
					}else{
						allMemberAdapter.notifyDataSetChanged();
					}
				}else if(info != null && info.msg != null){
					showToast(info.msg);
				}
				
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	/**
	 * 搜索用户
	 * */
	private <T> void searchUser(String userName) {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/queryGroupUserByName");
		params.addBodyParameter("groupId",App.GruopId);
		// Empty text omits userName, so the request carries only the group and type.
		if(!userName.equals("")){
			params.addBodyParameter("userName",userName);
		}
		params.addBodyParameter("type", "1");
		
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===成员===", result);
				Gson gson = new Gson();
				AllmenberBean info = gson.fromJson(result, AllmenberBean.class);
				if (info != null && info.status==0) {
					if (info.data.object.size()<10) {
						endPage=1;
					}else{
						endPage=0;
					}
					// Results replace the list in place and reset paging to page one, so the
					// existing adapter only needs notifying.
					currentPage=1;
					list_all.clear();
					list_all.addAll(info.data.object);
					
					allMemberAdapter.notifyDataSetChanged();
				}else if(info != null && info.msg != null){
					showToast(info.msg);
				}
				
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	
	/**
	 * 禁言用户
	 * */
	private <T> void silentUser(final String passivityUserId) {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/delgagOrgagGroupUser");
		params.addBodyParameter("token",token);
		// Either one userId from a row checkbox or a comma-joined list from onClick.
		params.addBodyParameter("passivityUserId",passivityUserId);
		params.addBodyParameter("groupId",App.GruopId);
		params.addBodyParameter("isGag",isGag);
		params.addBodyParameter("type", "1");
		
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				Log.e("===禁言===", result);
				try {
					JSONObject jsonObjResult = new JSONObject(new String(result));
					String status=jsonObjResult.optString("status");
					// optString gives "" when status is missing, so only an explicit "0" reloads;
					// any other reply is dropped silently.
					if (status.equals("0")) {
						currentPage=1;
						// A new list object, which the page-one branch of getGroupList rebinds the
						// adapter to.
						list_all=new ArrayList<AllmenberBean.Data.Object>();
						getGroupList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	
	/**
	 * 删除用户
	 * */
	private <T> void delUser(String userId) {
		mDialogHelper.startProgressDialog();
		RequestParams params = new RequestParams("https://service.school.example/dingdong-app//rongyun/delGroupUserInfo");
		params.addBodyParameter("token",token);
		params.addBodyParameter("passivityUserId",userId);
		params.addBodyParameter("groupId",App.GruopId);
		params.addBodyParameter("type", "1");
		x.http().post(params, new CommonCallback<String>() {
			
			@Override
			public void onSuccess(String result) {
				mDialogHelper.stopProgressDialog();
				try {
					JSONObject jsonObjResult = new JSONObject(new String(result));
					String status=jsonObjResult.optString("status");
					// Same success rule as silentUser; the removed member disappears because page
					// one is reloaded into a new list.
					if (status.equals("0")) {
						showToast("删除成功");
						currentPage=1;
						list_all=new ArrayList<AllmenberBean.Data.Object>();
						getGroupList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFinished() {
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				mDialogHelper.stopProgressDialog();
				showToast("当前无网络连接，请检查网络");
			}
			
			@Override
			public void onCancelled(CancelledException cex) {
			}
		});
	}
	
	/**
	 * 遍历map集合  value值为true的key值
	 */
	private final List<String> getSelectedIds() {
		// Maps marked member ids back to userIds by scanning list_all: state {3:true, 8:true} with
		// members 3→"u3" and 8→"u8" yields ["u3","u8"], and an id absent from list_all is skipped.
		ArrayList<String> selectedIds = new ArrayList<>();  
		for (int i = 0; i < mSelectState.size(); i++) {
			if (mSelectState.valueAt(i)) {
				// key 是成员 id，查找对应成员的 userId
				int _id = mSelectState.keyAt(i);
				for (AllmenberBean.Data.Object member : list_all) {
					if (member.id == _id) {
						selectedIds.add(member.userId);
						break;
					}
				}
			}
		}
		return selectedIds;
	}
	
	/**
	 * 全体成员适配器
	 * */
	public class AllMemberAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<AllmenberBean.Data.Object> list;

		public AllMemberAdapter(Context _context, ArrayList<AllmenberBean.Data.Object> _list) {
			super();
			this.context = _context;
			this.list = _list;
		}

		@Override
		public int getCount() {
			// Counts the list passed at construction; notifyDataSetChanged reflects changes only
			// to that same object.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Position serves as the id, so ids are not stable across reloads.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is discarded, so the
			// checked state and listeners below always start fresh.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_all_member, null);
			ImageView iv_icon = (ImageView) ViewHolder.get(convertView, R.id.iv_icon);
			TextView tv_title = (TextView) ViewHolder.get(convertView, R.id.tv_title);
                     
			tv_title.setText(list.get(position).userName);
			
			final CheckBox im_notsee=(CheckBox)ViewHolder.get(convertView, R.id.im_notsee);
			
			if (!TextUtils.isEmpty(list.get(position).headImg)) {
				Picasso.with(context).load(list.get(position).headImg).resize(240, 240).centerCrop().transform(new RoundedTransformationBuilder().oval(true).build()).error(R.mipmap.tt).into(iv_icon);
			}
			
			final ImageView im_del=(ImageView)ViewHolder.get(convertView, R.id.im_del);
			//type为0时隐藏禁言和删除按钮
			if ("0".equals(type)) {
				im_notsee.setVisibility(View.GONE);
				im_del.setVisibility(View.GONE);
			}else if("1".equals(type)){
				im_notsee.setVisibility(View.VISIBLE);
				im_del.setVisibility(View.VISIBLE);
			}
			// 赋予初始数据
			int _id = list.get(position).id;
			// Resyncs mSelectState from the server's isGag. Because this view is new and its
			// change listener is attached later, setChecked here sends no request.
			if ("1".equals(list.get(position).isGag)) {
				im_notsee.setChecked(true);
				mSelectState.put(_id, true);
			} else {
				im_notsee.setChecked(false);
				mSelectState.delete(_id);
			}
			// 判断是否全选
			if (mSelectState.size() == list.size()) {
				iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_a);
				forbid = true;
			} else {
				iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_z);
				forbid = false;
			}
			im_del.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					//提示是否删除
					FastDialogUtils.getInstance().createCustomDialog(context, "删除成员！", "该成员将被移除群组？", "取消", "确认", new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The index is taken from list_all at click time, not from the
							// adapter's list.
							delUser(list_all.get(position).userId);
						}
					});
				}
			});
			
			im_notsee.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					CheckBox im_notsee=(CheckBox)ViewHolder.get(buttonView, R.id.im_notsee);
								//禁言时
								int _id = list.get(position).id;
								// Toggles this member's entry from its stored state rather than
								// from isChecked: a stored true is removed, and an absent one is
								// added.
								boolean is_notSee = mSelectState.get(_id, false);
								if (!is_notSee) {
									is_notSee = true;
								}else{
									is_notSee = false;
								}
								if(is_notSee){
									mSelectState.put(_id, true);
								}else{
									mSelectState.delete(_id);
								}
								//判断是否全选
								if (mSelectState.size()==list.size()) {
									iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_a);
									forbid=true;
								}else{
									iv_right_operate.setImageResource(R.mipmap.aa_6_3_3_z);
									forbid=false;
								}
								ArrayList<Integer> list = new ArrayList<>();
								for (int i = 0; i < mSelectState.size(); i++) {
									if(mSelectState.valueAt(i)){
										list.add(mSelectState.keyAt(i));
									}
								}
								// Keeps the ", " separator, so ids 3 and 8 give "3, 8".
								ids=(list.toString()).substring(1,(list.toString()).length()-1);
								
								// The mute flag follows the checkbox's new state, and only this
								// member's userId is sent.
								if (im_notsee.isChecked()) {
									isGag="1";
								}else{
									isGag="0";
								}
								silentUser(list_all.get(position).userId);
				}
			});
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the profile screen for this row's member, passing its userId as
					// byUserId.
					startActivity(new Intent(AllMemberActivity.this,PersonalProfileActivity.class).putExtra("byUserId", list_all.get(position).userId));
				}
			});
			return convertView;
		}
	}
}
