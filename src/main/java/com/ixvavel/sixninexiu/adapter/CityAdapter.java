/*
 * Lists QuickData entries as city rows under an alphabetical index header. A row shows the first
 * character of its pinyin only when it differs from the previous row's, so headers group correctly
 * only when the list is ordered by pinyin. Tapping a row writes the chosen name into
 * ZalvoTiaApplication's static isChangeCity and province fields and finishes the hosting screen,
 * which requires the context to be an Activity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.QuickData;

import java.util.ArrayList;

public class CityAdapter extends BaseAdapter {

    private ArrayList<QuickData> quickItems;
    private Context context;

    public CityAdapter(Context context, ArrayList<QuickData> quickItems) {
        this.context = context;
        this.quickItems = quickItems;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero rows.
        if (quickItems == null || quickItems.size() == 0) {
            return 0;
        }
        return quickItems.size();
    }

    @Override
    public Object getItem(int position) {
        return quickItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuickData quickData = quickItems.get(position);
        CityViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.list_quickindex_item, null);
            holder = new CityViewHolder();
            holder.indexView = (TextView) convertView.findViewById(R.id.quick_index);
            holder.cityNameView = (TextView) convertView.findViewById(R.id.city_name);
            holder.contentView = (LinearLayout) convertView.findViewById(R.id.simple_content);
            convertView.setTag(holder);
        } else {
            holder = (CityViewHolder) convertView.getTag();
        }
        String pinyin = quickData.getPinyin();
        // charAt(0) needs a non-empty pinyin; an empty string throws here.
        char c = pinyin.charAt(0);
        String chars = c + "";
        // Example: previous row "beijing" and this row "baoding" both start with 'b', so the
        // header hides; a next row "chengdu" shows "c". Row 0 always shows its header.
        if (position > 0) {
            int lastPosition = position - 1;
            QuickData lastQuickData = quickItems.get(lastPosition);
            String lastPinyin = lastQuickData.getPinyin();
            char lastC = lastPinyin.charAt(0);
            String lastCharsStr = lastC + "";
            if (TextUtils.equals(chars, lastCharsStr)) {
                // Visibility is set in every branch because a recycled row may carry the other
                // state.
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText(chars);
            }
        } else {
            holder.indexView.setVisibility(View.VISIBLE);
            holder.indexView.setText(chars);
        }
        holder.cityNameView.setText(quickData.getName());

        holder.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to Activity throws if the adapter was built with a non-Activity
                // context.
                ZalvoTiaApplication.isChangeCity = true;
                ZalvoTiaApplication.province = quickData.getName();
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    class CityViewHolder {
        TextView indexView;
        TextView cityNameView;
        LinearLayout contentView;
    }

}
