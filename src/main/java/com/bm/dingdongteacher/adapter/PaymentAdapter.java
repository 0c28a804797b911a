/*
 * Fills a list view with one row per payment item, showing title, a ￥-prefixed price, class name,
 * a fee label, a formatted date, and either the pay count or a withdrawn marker. getView reads
 * items straight from the list reference passed to the constructor, not from a copy. Tapping the
 * detail text of a row that is not withdrawn opens PaymentProgressActivity for that item.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.PaymentProgressActivity;
import com.bm.dingdongteacher.bean.PaymentBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class PaymentAdapter extends BaseAdapter {
	private Context context;
	private List<PaymentBean.DataBean.ObjectBean> list;
	private LayoutInflater flater;
	private ViewHolder holder;
	private ArrayList<View> pageview;
	private ViewPager mViewPager;
	private int mSelectedTab;

	public PaymentAdapter(Context _context,List<PaymentBean.DataBean.ObjectBean> _list){
		this.context = _context;
		this.list = _list;
		flater = LayoutInflater.from(_context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the view shows no rows instead of failing.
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
	public View getView(final int position, View view, ViewGroup viewGroup) {
		// A fresh row is inflated on every call, and it replaces the view argument instead of
		// filling it.
		view = LayoutInflater.from(context).inflate(R.layout.item_payment, null);
		TextView tv_title = ViewHolder.get(view,R.id.tv_title);
		TextView tv_count = ViewHolder.get(view,R.id.tv_count);
		TextView tv_price = ViewHolder.get(view,R.id.tv_price);
		TextView tv_class = ViewHolder.get(view,R.id.tv_class);
		TextView tv_content = ViewHolder.get(view,R.id.tv_content);
		TextView tv_date = ViewHolder.get(view,R.id.tv_date);
		TextView tv_detail = ViewHolder.get(view,R.id.tv_detail);

		final String createDate = list.get(position).createDate;
		// status is final so that the click listener below can read it; a null flag would throw at
		// the equals calls.
		final String status = list.get(position).flag;
		final int isFee = list.get(position).isFee;
		tv_title.setText(list.get(position).title);
		tv_price.setText("￥"+list.get(position).money);
		tv_class.setText(list.get(position).className);
		tv_content.setText(list.get(position).content);
		tv_date.setText(Tools.formatTime(createDate));
		// This runs after tv_content was set from the item, so the row shows the fee label
		// instead: isFee 0 gives the no-fee text, and any other value gives the with-fee text.
		if (isFee == 0){
			tv_content.setText("无手续费");
		}else {
			tv_content.setText("有手续费");
		}


		// Flag "0" shows the withdrawn text in grey; any other flag shows payCount in blue.
		if (status.equals("0")){
			tv_count.setText("已撤销");
			tv_count.setTextColor(context.getResources().getColor(R.color.text_grey));
		}else {
			tv_count.setText(list.get(position).payCount);
			tv_count.setTextColor(context.getResources().getColor(R.color.text_blue));
		}

		tv_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Withdrawn rows ignore the tap. Other rows pass the id as a String extra named
				// "id", so id 42 becomes "42".
				if (!status.equals("0")){
					context.startActivity(new Intent(context, PaymentProgressActivity.class).putExtra("id", ""+list.get(position).id));
				}
			}
		});

		return view;
	}
}
