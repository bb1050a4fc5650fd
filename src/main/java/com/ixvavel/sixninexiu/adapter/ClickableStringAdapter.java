/*
 * Shows a list of strings as tappable text rows and reports each tap to a CallBack with the tapped
 * string and its position. Rows reuse a ViewHolder kept in the view tag, and the click listener is
 * set again on every bind.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.CallBack;

import java.util.List;

/**
 * 可点击的文字适配器
 *
 *
 */
public class ClickableStringAdapter extends BaseAdapter {
    private List<String> items;
    private CallBack callBack;
    private Context context;

    class ViewHolder {
        TextView nameView;
    }

    public ClickableStringAdapter(Context context, List<String> items, CallBack backInterface) {
        this.items = items;
        this.callBack = backInterface;
        this.context = context;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // With no list, getItem yields an empty string and getItemId yields 0 rather than failing,
        // matching a count of 0.
        if (items == null) return "";
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        if (items == null) return 0;
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating against parent without attaching gives the row layout params taken from
            // the list's parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_superaccount_dialog_list_item, parent,
                    false);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position));
        // Replaced on every bind so a recycled row reports the position it now shows, not the one
        // it was created for.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callBack.doClick(items.get(position), position);
            }
        });
        return convertView;
    }
}
