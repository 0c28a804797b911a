/*
 * Binds tool entries to rows that show a tool name and an optional icon. getView inflates a fresh
 * row on every call and ignores convertView, so no state carries over between rows. A null list
 * counts as zero rows.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.ToolListBean;
import com.bm.dingdongteacher.picasso.PicassoFactory;
import com.bm.dingdongteacher.utils.ViewHolder;

import java.util.ArrayList;

/**
 * 通用工具的适配器
 */

public class GeneralUtilityToolAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ToolListBean.Data.Object> list;

    public GeneralUtilityToolAdapter(
            Context _context,
            ArrayList<ToolListBean.Data.Object> _list) {
        this.context = _context;
        this.list = _list;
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
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_general_utility_tool, null);
        TextView tv_name = ViewHolder.get(view, R.id.tv_name);
        ImageView iv_Img = ViewHolder.get(view, R.id.iv_Img);

        String icon = list.get(position).icon;

        // A null icon is treated as empty so the equals check below cannot fail on null.
        if (icon == null) {
            icon = "";
        }

        // An empty icon skips the Picasso load and leaves the layout's own image; because the row
        // is newly inflated, no other tool's icon can show through.
        if (!icon.equals("")) {

            PicassoFactory.createPicasso(context).load(list.get(position).icon).placeholder(R.mipmap.t3_a)
                    .into(iv_Img);
        }

        tv_name.setText(list.get(position).toolName);

        return view;
    }
}
