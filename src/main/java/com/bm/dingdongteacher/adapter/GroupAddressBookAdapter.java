/*
 * Binds group search results to rows that show a group name and a round group image. Each getView
 * call inflates a new row. getItem returns the list element and getItemId returns the position.
 * The list passed in must not be null, because getCount reads its size directly.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.SerchBean;
import com.bm.dingdongteacher.utils.RoundedTransformationBuilder;
import com.bm.dingdongteacher.utils.ViewHolder;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * 通讯录群Adpter
 */

public class GroupAddressBookAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SerchBean.Data.Object.GroupList> list;

    public GroupAddressBookAdapter(Context _context, ArrayList<SerchBean.Data.Object.GroupList> _list) {
        context = _context;
        list = _list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_group_search, null);
        ImageView iv_group = ViewHolder.get(view, R.id.iv_group);
        TextView item_group_name = ViewHolder.get(view, R.id.item_group_name);
        item_group_name.setText(list.get(position).groupName);

        // TextUtils.isEmpty covers both null and empty URLs; in those cases the layout's default
        // image stays. Otherwise Picasso resizes the image to 240 by 240, center-crops it, makes
        // it oval and falls back to R.mipmap.tt on error.
        if (!TextUtils.isEmpty(list.get(position).groupImg)) {
            Picasso.with(context).load(list.get(position).groupImg)
                    .resize(240, 240).centerCrop()
                    .transform(new RoundedTransformationBuilder().oval(true).build()).error(R.mipmap.tt).into(iv_group);
        }

        return view;
    }
}
