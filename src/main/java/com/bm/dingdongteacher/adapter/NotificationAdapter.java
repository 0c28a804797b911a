/*
 * Binds notifications to rows that show a type label, a title, an introduction, a formatted
 * creation time and a read state. The detail link opens NotificationDetailActivity with informId
 * and id as string extras. Each getView call inflates a new row, so nothing carries over between
 * items. A null list counts as zero rows.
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
import com.bm.dingdongteacher.activity.NotificationDetailActivity;
import com.bm.dingdongteacher.bean.NotificationBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 通知列表的 Adapter
 */

public class NotificationAdapter extends BaseAdapter {

    private Context context;
    private int mSelectedTab;
    private ViewPager mViewPager;
    private ArrayList<View> pageview;
    private LayoutInflater flater;
    private ViewHolder holder;
    private ArrayList<NotificationBean.Data.ListEntity> list;

    public NotificationAdapter(Context _context, ArrayList<NotificationBean.Data.ListEntity> _list) {
        context = _context;
        list = _list;
        flater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return list == null ? 0 : list.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_notification, null);

        TextView tv_type = ViewHolder.get(view, R.id.tv_type);
        TextView tv_content = ViewHolder.get(view, R.id.tv_content);
        TextView tv_content_detail = ViewHolder.get(view, R.id.tv_content_detail);
        TextView tv_create_time = ViewHolder.get(view, R.id.tv_create_time);
        TextView tv_status = ViewHolder.get(view, R.id.tv_status);
        TextView tv_detail = ViewHolder.get(view, R.id.tv_detail);
        final String createTime = list.get(position).createTime;
        final int isRead = list.get(position).isRead;
        final int type = list.get(position).type;

        // Appending "" keeps setText on its CharSequence overload and shows a missing title or
        // introduction as the text "null".
        tv_content.setText(list.get(position).title + "");
        tv_content_detail.setText(list.get(position).introduction + "");
        tv_create_time.setText(Tools.formatTime(createTime));

        // The type is an int code from 0 to 7 mapped to fixed labels. Any other value sets no
        // text, so the layout's default text stays.
        if (type == 0) {
            //0签到 1学校 2老师 3教育局
            tv_type.setText("签到通知");
        } else if (type == 1) {
            tv_type.setText("学校通知");
        } else if (type == 2) {
            tv_type.setText("老师通知");
        } else if (type == 3) {
            tv_type.setText("教育局通知");
        } else if (type == 4) {
            tv_type.setText("平台通知");
        } else if (type == 5) {
            tv_type.setText("作业通知");
        } else if (type == 6) {
            tv_type.setText("请假条通知");
        } else if (type == 7) {
            tv_type.setText("缴费通知");
        }

        // Only 0 counts as unread and is shown in red; every other value, not just 1, is shown as
        // read in blue.
        if (isRead == 0) {
            //0未读 1已读
            tv_status.setText("未读");
            tv_status.setTextColor(context.getResources().getColor(R.color.red));
        } else {
            tv_status.setText("已读");
            tv_status.setTextColor(context.getResources().getColor(R.color.text_blue));
        }

        tv_detail.setOnClickListener(new View.OnClickListener() {
            //通知详情
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(context, NotificationDetailActivity.class);
                // Both ids are converted to strings before being put in the Intent, so the detail
                // screen reads them as string extras.
                intent.putExtra("informId", list.get(position).informId + "");
                intent.putExtra("id", list.get(position).id + "");
                context.startActivity(intent);
            }
        });

        return view;
    }
}
