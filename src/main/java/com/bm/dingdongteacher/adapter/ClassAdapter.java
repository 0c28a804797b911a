/*
 * List adapter that binds each class label entry's name and student count into an item_class1 row,
 * reusing recycled rows.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.ClassLabelBean;

import java.util.List;

/**
 * 班级标签列表的适配器：标签名称和学生人数
 */
public class ClassAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept by reference, so changes the caller makes show after notifyDataSetChanged.
     */
    private List<ClassLabelBean.Data.ObjectData.ListEntity> list;

    public ClassAdapter(Context _context, List<ClassLabelBean.Data.ObjectData.ListEntity> _list) {
        this.context = _context;
        this.list = _list;
    }

    @Override
    public int getCount() {
        // A null list (no labelList in the response) is shown as an empty list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null list; with a null list getCount is 0, so the list view asks for no
        // items.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow entries when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_class1, parent, false);
        }
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
        TextView tv_count = (TextView) convertView.findViewById(R.id.tv_count);
        tv_name.setText(list.get(position).labelName);
        // For example LabelStuNum 30 shows as "学生30".
        tv_count.setText("学生" + list.get(position).LabelStuNum);
        return convertView;
    }
}
