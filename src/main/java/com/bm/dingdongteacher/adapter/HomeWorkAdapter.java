/*
 * Binds homework notices to rows that show a title built from the teacher's name, the class, the
 * subject, the introduction, a formatted creation date and a status label. A status of "0" marks
 * the notice as revoked: its label turns grey and its detail link does nothing. For every other
 * status the label shows the comment count in blue, and the detail link opens
 * HomeWorkProgressActivity with the workId. Each getView call inflates a new row. A null list
 * counts as zero rows.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.HomeWorkProgressActivity;
import com.bm.dingdongteacher.bean.HomeWorkBean;
import com.bm.dingdongteacher.utils.Tools;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业通知列表的 Adapter
 */

public class HomeWorkAdapter extends BaseAdapter {

    private Context context;
    private int mSelectedTab;
    private ViewPager mViewPager;
    private ArrayList<View> pageview;
    private LayoutInflater flater;
    private ViewHolder holder;
    private List<HomeWorkBean.Data.ListEntity> list;

    public HomeWorkAdapter(Context _context, List<HomeWorkBean.Data.ListEntity> _list) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_work, null);
        TextView tv_status = ViewHolder.get(view, R.id.tv_status);
        ImageView view1 = ViewHolder.get(view, R.id.iv_status);
        TextView tv_title = ViewHolder.get(view, R.id.tv_title);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        TextView tv_subject = ViewHolder.get(view, R.id.tv_subject);
        TextView tv_content = ViewHolder.get(view, R.id.tv_content);
        TextView tv_date = ViewHolder.get(view, R.id.tv_date);
        TextView tv_detail = ViewHolder.get(view, R.id.tv_detail);
        // Status is final so the click listener below can capture it; it must not be null because
        // equals is called on it.
        final String status = list.get(position).status;
        String createDate = list.get(position).createDate;

        // String concatenation prints "null" if teacherName is missing.
        tv_title.setText(list.get(position).teacherName + "的作业");
        tv_name.setText(list.get(position).className);

        tv_subject.setText(list.get(position).subject);

        tv_content.setText(list.get(position).introduction);
        tv_date.setText(Tools.formatTime(createDate));

        // Only the exact string "0" counts as revoked; any other value, including an empty string,
        // takes the comment-count branch.
        if (status.equals("0")) {
            //已撤销
            tv_status.setText("已撤销");
            tv_status.setTextColor(context.getResources().getColor(R.color.text_grey));
        } else {
            tv_status.setText(list.get(position).commentCount);
            tv_status.setTextColor(context.getResources().getColor(R.color.text_blue));
        }

        tv_detail.setOnClickListener(new View.OnClickListener() {
            //作业详情
            @Override
            public void onClick(View v) {
                // The captured status is checked again at click time, so revoked notices never
                // open the progress screen.
                if (!status.equals("0")) {

                    // Appending "" turns workId into a String extra whatever its field type, so
                    // the receiver reads it as a string.
                    context.startActivity(new Intent(context, HomeWorkProgressActivity.class).putExtra("workId", list.get(position).workId + ""));
                }
            }
        });

        return view;
    }
}
