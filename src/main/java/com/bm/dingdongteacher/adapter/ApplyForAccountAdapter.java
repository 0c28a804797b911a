/*
 * Binds a list of AccountListBean records to rows that show a bank logo, a name, a bank name and a
 * bank number. Rows are recycled: each inflated row gets one ViewHolder stored as its tag, and
 * later calls rebind that holder instead of searching the layout again. The adapter keeps the
 * caller's list reference, so the row count follows that list's current size.
 */
package com.bm.dingdongteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.dingdongteacher.R;
import com.bm.dingdongteacher.bean.AccountListBean;
import com.bm.dingdongteacher.picasso.PicassoFactory;

import java.util.List;

public class ApplyForAccountAdapter extends BaseAdapter {
    private Context context;
    private List<AccountListBean> listBean;

    public ApplyForAccountAdapter(List<AccountListBean> listBean, Context context) {
        this.listBean = listBean;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The list must not be null; unlike some sibling adapters there is no null check here.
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
        // Inflation and view lookup happen only when the ListView offers no recycled row;
        // otherwise the holder is read back from the tag below.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_apply_for_account, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.ivImg = (ImageView) convertView.findViewById(R.id.apply_for_account_bank_icon);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.apply_for_account_name);
            viewHolder.tvBankName = (TextView) convertView.findViewById(R.id.apply_for_account_bank_name);
            viewHolder.tvBankNumber = (TextView) convertView.findViewById(R.id.apply_for_account_bank_number);
            viewHolder.tvBankType = (TextView) convertView.findViewById(R.id.apply_for_account_bank_type);

            convertView.setTag(viewHolder);
        }
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // Picasso shows the default icon while loading and again on failure, so a recycled row
        // never keeps the previous account's logo.
        PicassoFactory.createPicasso(context).load(listBean.get(position).getBankLogo()).placeholder(R.mipmap.icon_default)
                .error(R.mipmap.icon_default).into(viewHolder.ivImg);
        viewHolder.tvName.setText(listBean.get(position).getName());
        viewHolder.tvBankNumber.setText(listBean.get(position).getBankNo());
        viewHolder.tvBankName.setText(listBean.get(position).getBankName());
        return convertView;
    }


    public class ViewHolder {
        ImageView ivImg;
        TextView tvName;
        TextView tvBankNumber;
        TextView tvBankName;
        TextView tvBankType;
    }
}
