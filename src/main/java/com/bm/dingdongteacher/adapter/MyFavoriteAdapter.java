/*
 * Binds favorite notifications to rows that show a title, a type label, an update time, an
 * introduction and a read or unread marker. The detail button opens NotificationDetailActivity
 * with the item's informId. Rows are recycled through a ViewHolder stored as the view tag. Because
 * of that, every field must be set on each bind, or a recycled row keeps the values of the item it
 * showed before.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.activity.NotificationDetailActivity;
import com.bm.dingdongteacher.bean.FavoriteBean;

import java.util.List;

/**
 * 收藏的 Adapter
 */
public class MyFavoriteAdapter extends BaseAdapter {
    private Context context;
    private List<FavoriteBean> listBean;

    public MyFavoriteAdapter(Context context, List<FavoriteBean> listBean) {
        this.context = context;
        this.listBean = listBean;
    }

    @Override
    public int getCount() {
        // The list must not be null; getCount reads its size directly.
        return listBean.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_my_favorite, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.buttonDetail = (TextView) convertView.findViewById(R.id.item_favorite_detail);
            viewHolder.ivImageIsReding = (ImageView) convertView.findViewById(R.id.item_favorite_is_reding_img);
            viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.item_favorite_title);
            viewHolder.tv_content_detail = (TextView) convertView.findViewById(R.id.tv_content_detail);
            viewHolder.tvContext = (TextView) convertView.findViewById(R.id.item_favorite_context);
            viewHolder.tvType = (TextView) convertView.findViewById(R.id.item_favorite_type);
            viewHolder.tvButtomType = (TextView) convertView.findViewById(R.id.item_favorite_buttom_type);
            viewHolder.tvIsReding = (TextView) convertView.findViewById(R.id.item_favorite_is_reding);
            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.tvTitle.setText(listBean.get(position).getTitle());

        // The type is compared as a String, so getType must not return null. Codes outside "0" to
        // "7" set no text, so a recycled row keeps its previous type label.
        if (listBean.get(position).getType().equals("0")) {
            //0签到 1学校 2老师 3教育局
            viewHolder.tvType.setText("签到通知");
        } else if (listBean.get(position).getType().equals("1")) {
            viewHolder.tvType.setText("学校通知");
        } else if (listBean.get(position).getType().equals("3")) {
            viewHolder.tvType.setText("教育局通知");
        } else if (listBean.get(position).getType().equals("4")) {
            viewHolder.tvType.setText("平台通知");
        } else if (listBean.get(position).getType().equals("2")) {
            viewHolder.tvType.setText("老师通知");
        } else if (listBean.get(position).getType().equals("5")) {
            viewHolder.tvType.setText("作业通知");
        } else if (listBean.get(position).getType().equals("6")) {
            viewHolder.tvType.setText("请假条通知");
        } else if (listBean.get(position).getType().equals("7")) {
            viewHolder.tvType.setText("缴费通知");
        }

        viewHolder.tvButtomType.setText(listBean.get(position).updateTime);
        viewHolder.tv_content_detail.setText(listBean.get(position).introduction);
        // "0" shows the unread dot and unread text in the status-bar color; "1" hides the dot and
        // shows read text in the main text color. Any other value changes nothing and leaves the
        // recycled row's earlier marker in place.
        if (listBean.get(position).getIsRead().equals("0")) {
            viewHolder.ivImageIsReding.setVisibility(View.VISIBLE);
            viewHolder.tvIsReding.setTextColor(context.getResources().getColor(R.color.statusbar_general_color));
            viewHolder.tvIsReding.setText("未读");
        } else if (listBean.get(position).getIsRead().equals("1")) {
            // INVISIBLE rather than GONE keeps the dot's space, so the title does not shift
            // between read and unread rows.
            viewHolder.ivImageIsReding.setVisibility(View.INVISIBLE);
            viewHolder.tvIsReding.setTextColor(context.getResources().getColor(R.color.main_text_color));
            viewHolder.tvIsReding.setText("已读");
        }

        // A new listener is set on every bind and replaces the one from the row's previous item,
        // so the captured position always matches the item shown.
        viewHolder.buttonDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only informId is passed here, without the string conversion or the extra "id"
                // value that NotificationAdapter sends to the same screen.
                context.startActivity(new Intent(context, NotificationDetailActivity.class)
                        .putExtra("informId", listBean.get(position).getInformId()));
            }
        });
        return convertView;
    }

    public class ViewHolder {
        ImageView ivImageIsReding;
        TextView tvTitle;
        TextView tv_content_detail;
        TextView tvContext;
        TextView tvType;
        TextView tvButtomType;
        TextView tvIsReding;
        TextView buttonDetail;
    }
}
