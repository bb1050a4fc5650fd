/*
 * Fills a dropdown-style list with chip choices, one row per CupidView.ChipItem, showing its icon
 * and a text of name plus price. Rows are recycled through a holder kept in the view tag. The
 * price part of the text is tinted by a colour span, and the price is written as a short Chinese
 * unit label.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.view.game.CupidView;

import java.util.List;

public class CupidChipAdapter extends BaseAdapter {

    private Context context;

    public CupidChipAdapter(Context context, List<CupidView.ChipItem> items) {
        this.context = context;
        this.items = items;
    }

    private List<CupidView.ChipItem> items;

    @Override
    public int getCount() {
        // A null list counts as empty rather than throwing.
        return items == null? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public CupidView.ChipItem getItemAt(int position) {
        return items == null? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        CupidView.ChipItem chipItem = items.get(position);
        ChipViewHolder holder;
        // A recycled row already carries its holder in the tag, so it skips the inflate and the
        // view lookups.
        if (view != null) {
            holder = (ChipViewHolder) view.getTag();
        } else {
            holder = new ChipViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.pop_beton_list_item, null);
            holder.icon = (ImageView) view.findViewById(R.id.iv_chip_icon);
            holder.desc = (TextView) view.findViewById(R.id.tv_chip_desc);
            view.setTag(holder);
        }
        holder.icon.setImageResource(chipItem.iconRes);
        setDescription(holder.desc, chipItem);
        return view;
    }

    private void setDescription(TextView view, CupidView.ChipItem chipItem) {
        // The text is name, one space, then the label. The span starts just past the space, so
        // only the price is coloured. For a 4-character name and price 1000, the text "xxxx 1千"
        // has 7 chars and the span covers indices 5 to 7.
        SpannableStringBuilder builder = new SpannableStringBuilder(chipItem.name + " " + formatAmount(chipItem.price));
        int start = chipItem.name.length() + 1;
        int end = builder.length();
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.mb_live_chat_user_name));
        // INCLUSIVE_EXCLUSIVE means text later inserted at the span start also takes the colour,
        // but text added at the end does not.
        builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(builder);
    }

    private String formatAmount(int amount) {
        // Only the exact amounts 100, 1000, 10000 and 100000 have their own labels. Any other
        // amount falls through to the same label as 100.
        if (amount == 100) {
            return "1百";
        }
        if (amount == 1000) {
            return "1千";
        }
        if (amount == 10000) {
            return "1万";
        }
        if (amount == 100000) {
            return "10万";
        }
        return "1百";
    }

    class ChipViewHolder {
        private ImageView icon;
        private TextView desc;
    }
}
