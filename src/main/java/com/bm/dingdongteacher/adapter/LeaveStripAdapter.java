/*
 * Binds leave requests to rows that show the student, the teacher, the begin and end dates, the
 * reason, the creation time and a status label. The status is an int. 0 shows an awaiting-approval
 * label in blue, 1 shows approved and 2 shows revoked, both in grey. Any other value hides the
 * label. The detail link opens LeaveStripDetailActivity with leaveId and studentName unless the
 * request is revoked. Each row is newly inflated, so the color and visibility set here never leak
 * into other rows.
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
import com.bm.dingdongteacher.activity.LeaveStripDetailActivity;
import com.bm.dingdongteacher.bean.LeaveStripBean;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 请假条列表的 Adapter
 */

public class LeaveStripAdapter extends BaseAdapter {

    private Context context;
    private int mSelectedTab;
    private ViewPager mViewPager;
    private ArrayList<View> pageview;
    private LayoutInflater flater;
    private ViewHolder holder;
    private List<LeaveStripBean.Data.ListEntity> list;

    public LeaveStripAdapter(Context _context, List<LeaveStripBean.Data.ListEntity> _list) {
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
        View view = LayoutInflater.from(context).inflate(R.layout.item_leave_strip, null);

        TextView tv_student_name = ViewHolder.get(view, R.id.tv_student_name);
        TextView tv_teacher_name = ViewHolder.get(view, R.id.tv_teacher_name);
        TextView tv_begin_date = ViewHolder.get(view, R.id.tv_begin_date);
        TextView tv_end_date = ViewHolder.get(view, R.id.tv_end_date);
        TextView tv_reason = ViewHolder.get(view, R.id.tv_reason);
        TextView tv_create_time = ViewHolder.get(view, R.id.tv_create_time);
        TextView tv_status = ViewHolder.get(view, R.id.tv_status);
        TextView tv_detail = ViewHolder.get(view, R.id.tv_detail);
        // The dates are shown exactly as received, unlike the homework and notification adapters,
        // which pass their time through Tools.formatTime.
        final String beginDate = list.get(position).beginDate;
        final String endDate = list.get(position).endDate;
        final String createTime = list.get(position).createTime;
        final int status = list.get(position).status;

        tv_student_name.setText(list.get(position).studentName);
        tv_teacher_name.setText(list.get(position).teacherName);
        tv_reason.setText(list.get(position).reason);
        tv_begin_date.setText(beginDate);
        tv_end_date.setText(endDate);
        tv_create_time.setText(createTime);

        //0待处理1已处理2撤销
        tv_status.setTextColor(context.getResources().getColor(R.color.text_grey));

        if (status == 0) {
            //待处理
            tv_status.setText("待审批");
            tv_status.setTextColor(context.getResources().getColor(R.color.text_blue));
        } else if (status == 1) {
            tv_status.setText("已审批");
        } else if (status == 2) {
            tv_status.setText("已撤销");
        } else {
            // INVISIBLE hides the label but keeps its space, so the row layout does not shift for
            // unknown status codes.
            tv_status.setVisibility(View.INVISIBLE);
        }

        tv_detail.setOnClickListener(new View.OnClickListener() {
            //请假条详情
            @Override
            public void onClick(View v) {
                // Status 2 (revoked) disables navigation, while statuses 0, 1 and unknown codes
                // all open the detail screen.
                if (status != 2) {
                    // Both extras are sent as strings; appending "" turns a null studentName into
                    // the text "null".
                    context.startActivity(new Intent(context, LeaveStripDetailActivity.class).putExtra("leaveId", list.get(position).leaveId + "").putExtra("studentName", list.get(position).studentName + ""));
                }
            }
        });

        return view;
    }
}
