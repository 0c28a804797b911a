/*
 * Fills a list view with one row per sent notification: title, introduction, formatted creation
 * time, a sent or withdrawn status, and a type label. getView reads items directly from the list
 * reference given to the constructor, and a null list counts as empty.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.ReleaseNotificationBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;

public class ReleaseAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ReleaseNotificationBean.Data.ListEntity> list;
	private LayoutInflater flater;
	private ViewHolder holder;
	private ArrayList<View> pageview;
	private ViewPager mViewPager;
	private int mSelectedTab;

	public ReleaseAdapter(Context _context,ArrayList<ReleaseNotificationBean.Data.ListEntity> _list){
		this.context = _context;
		this.list = _list;
		flater = LayoutInflater.from(_context);
	}
	@Override
	public int getCount() {
		return list == null?0:list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return list == null?0:list.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		// A new row is inflated on each call, so nothing carries over from a row shown earlier.
		view = LayoutInflater.from(context).inflate(R.layout.item_release, null);
		TextView tv_title = ViewHolder.get(view,R.id.tv_title);
		TextView tv_type = ViewHolder.get(view,R.id.tv_type);
		TextView tv_content = ViewHolder.get(view,R.id.tv_content);
		TextView tv_create_time = ViewHolder.get(view,R.id.tv_create_time);
		TextView tv_status= ViewHolder.get(view,R.id.tv_status);

		// isSend 1 shows the sent text; every other value, including 0, shows the withdrawn text.
		int isSend = list.get(position).isSend;
		String createTime = list.get(position).createTime;
		int type = list.get(position).type;
		tv_title.setText(list.get(position).title);
		tv_content.setText(list.get(position).introduction);
		tv_create_time.setText(Tools.formatTime(createTime));
		if (isSend == 1){
			tv_status.setText("已发送");
		}else {
			tv_status.setText("已撤销");
		}

		// Types 0 to 7 map to sign-in, school, teacher, education bureau, platform, homework,
		// leave-note and payment notices. Any other number leaves tv_type with whatever text the
		// layout gives it.
		if (type == 0){
			tv_type.setText("签到通知");
		}else if (type == 1){
			tv_type.setText("学校通知");
		}else if (type == 2){
			tv_type.setText("老师通知");
		}else if (type == 3){
			tv_type.setText("教育局通知");
		}else if (type == 4){
			tv_type.setText("平台通知");
		}else if (type == 5){
			tv_type.setText("作业通知");
		}else if (type == 6){
			tv_type.setText("请假条通知");
		}else if (type == 7){
			tv_type.setText("缴费通知");
		}


		return view;
	}
}
