/*
 * Holds its own list, copied from what callers pass in, and supplies tag views to a FlowTagLayout.
 * setData and setItems replace the contents, and addItems appends. Each of them then calls
 * notifyDataSetChanged. A fresh view is inflated for each position, and only String items get
 * their text set.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.view.FlowTagLayout.FlowTagLayout;

import java.util.ArrayList;
import java.util.List;

public class HotWordAdapter<T> extends BaseAdapter implements FlowTagLayout.TagAdapter {

    private final Context context;

    private final List<T> items;

    public HotWordAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
    }

    /** the words shown, in order */
    public void setData(List<T> data) {
        items.clear();
        // A null argument leaves the list empty instead of failing.
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // No view recycling: convertView is ignored and a new layout is inflated on each call.
        View contentView = LayoutInflater.from(context).inflate(R.layout.tag_item, null);

        TextView tag_tv = (TextView) contentView.findViewById(R.id.tv_tag);

        T tag = items.get(position);

        // Items that are not Strings keep the tag's default text from the layout.
        if (tag instanceof String) {
            tag_tv.setText((String) tag);
        }

        return contentView;

    }

    @Override
    public boolean isSelectable(int position) {
        // Only even positions (0, 2, 4, ...) can be selected.
        return position % 2 == 0;
    }

    public void addItems(List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setItems(List<T> items) {
        this.items.clear();
        addItems(items);
    }


    /**
     * Empties the list without notifying, so attached views keep showing old tags until the next
     * notifyDataSetChanged.
     */
    public void clear() {
        if (items != null) {
            items.clear();
        }
    }
}
