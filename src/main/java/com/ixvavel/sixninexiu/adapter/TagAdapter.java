/*
 * Backs a FlowTagLayout with a growing list of items, each drawn as a text tag; only String items
 * get text. addItems appends and notifies the view, replaceItems clears and then delegates to
 * addItems, and clearItems empties the list without notifying.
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

public class TagAdapter<T> extends BaseAdapter implements FlowTagLayout.TagAdapter {
    private final List<T> items;
    private final Context context;

    public TagAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh tag view is inflated on every call; the passed view is not reused.
        view = LayoutInflater.from(context).inflate(R.layout.search_history_tag_item,null);
        TextView tvTag = (TextView) view.findViewById(R.id.tv_tag);
        T item = items.get(i);
        // Items that are not Strings leave the tag's text unchanged from the layout.
        if (item instanceof String){
            tvTag.setText((String) item);
        }
        return view;
    }

    @Override
    public boolean isSelectable(int i) {
        // Only even positions, such as 0, 2 and 4, are reported as selectable.
        return i % 2 == 0;
    }

    public void addItems(final List<T> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void replaceItems(final List<T> items) {
        this.items.clear();
        this.addItems(items);
    }

    /**
     * Does not call notifyDataSetChanged, so the layout keeps showing old tags until it is
     * refreshed.
     */
    public void clearItems(){
        if (items!=null){
            items.clear();
        }
    }

}
