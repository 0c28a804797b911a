/*
 * Adapter for the class picker dialog that shows each string of the given list in one
 * item_dialog_teacher row; a null list counts as empty.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.dingdongteacher.R;

import java.util.List;

/**
 * 选择班级对话框的列表适配器：每行显示一个文字
 */
public class DialogTeacherAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so the caller can change it and then call notifyDataSetChanged.
     */
    private List<String> list;

    public DialogTeacherAdapter(Context _context, List<String> _list) {
        this.context = _context;
        this.list = _list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
        // Rows are inflated only when no recycled view is offered; recycled rows just get new
        // text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_teacher, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        tv_name.setText(list.get(position));
        return convertView;
    }
}
