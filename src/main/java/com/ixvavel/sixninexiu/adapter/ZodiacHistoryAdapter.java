/*
 * Renders each history record as one styled line of text built with a SpannableStringBuilder. The
 * mode set by the second constructor picks the layout. Mode 1 writes the time, a fixed phrase, and
 * names with icons taken from the icons array. Mode 2 writes the time, a different phrase, the
 * winner's name and an icon from CommonUtils. A running length counter tracks where each appended
 * piece starts, so each color or image span covers exactly that piece.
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
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.ZodiacHistoryItem;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.view.TextSizeImageSpan;

import java.util.ArrayList;

public class ZodiacHistoryAdapter extends BaseAdapter {
	
	private ArrayList<ZodiacHistoryItem> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Holds icon resource ids indexed by id minus one, so id 1 maps to icons[0].
	 */
	private int[] icons;
	// 1: zodiac history, 2: cupid history
	private int mode = 1;

	public ZodiacHistoryAdapter(Context context,ArrayList<ZodiacHistoryItem> items,
			LayoutInflater inflater,int[] icons){
		this.items = items;
		this.inflater = inflater;
		this.context = context;
		this.icons = icons;
	}
	
	/**
	 * The type argument becomes mode; the four-argument constructor leaves mode at 1.
	 */
	public ZodiacHistoryAdapter(Context context,ArrayList<ZodiacHistoryItem> items,
			LayoutInflater inflater,int[] icons,int type){
		this(context,items,inflater,icons);
		this.mode = type;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {

		ZodiacHistoryHolder holder;
		if (convertView == null) {
			holder = new ZodiacHistoryHolder();
			convertView = inflater.inflate(R.layout.zodiac_history_pop_item,
					null);
			holder.textView = (TextView)convertView.findViewById(R.id.zodiac_history_pop_item_tv);
			convertView.setTag(holder);
		} else {
			holder = (ZodiacHistoryHolder) convertView.getTag();
		}
		
		ZodiacHistoryItem item = items.get(position);
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		// Drops everything from the last colon onward, so 12:30:45 becomes 12:30; a time with no
		// colon makes substring throw.
		String time_s = item.getTime().substring(0, item.getTime().lastIndexOf(":"));
		int length = time_s.length();
		builder.append(time_s);
		ForegroundColorSpan whiteSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.zodiac_history_time));
		builder.setSpan(whiteSpan, 0, length,
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (mode == 1) {
			String content = context.getResources()
					.getString(R.string.zodiac_history_content);
			content = " " + content;
			// length now marks the end of the phrase. For example, a five-character time and a
			// four-character phrase give 9, so the black span covers 5 to 9.
			length = content.length() + length;
			builder.append(content);
			ForegroundColorSpan blackSpan = new ForegroundColorSpan(
					context.getResources().getColor(R.color.zodiac_history_black));
			builder.setSpan(blackSpan, length - content.length(), length,
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			if (item.getOuter_id() == 13 || item.getOuter_id() == 14) {
				// outer ids 13 and 14 show only the outer icon
			} else {
				content = item.getInner_name();
				builder.append(content);
				ForegroundColorSpan redSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.zodiac_history_red));

				builder.setSpan(redSpan, length,
						length + content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				length = length + content.length();
				// The literal word is only a placeholder that the image span draws over, and its
				// five characters still count toward length.
				content = "image";
				builder.append(content);
				TextSizeImageSpan span = new TextSizeImageSpan(context,
						this.icons[item.getInner_id()-1], 1);
				builder.setSpan(span,
						length,
						length + content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				length = length + content.length();
				// Recomputing length from the builder gives the same value as the running count.
				content = builder.toString();
				length = content.length();
				content = item.getOuter_name();
				builder.append(content);
				redSpan = new ForegroundColorSpan(context
						.getResources().getColor(R.color.zodiac_history_red));
				builder.setSpan(redSpan, length,
						length + content.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				length = length + content.length();
				
			}
			
			// Both branches end with the outer icon. Ids 13 and 14 show the phrase then the icon;
			// all other ids show inner name, inner icon, outer name, then outer icon.
			content = "image";
			builder.append(content);
			TextSizeImageSpan span = new TextSizeImageSpan(context,
					this.icons[item.getOuter_id()-1], 1);
			builder.setSpan(span,
					length,
					length + content.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.textView.setText(builder);
		}else if(mode==2)
		{
			String content = context.getResources()
                    .getString(R.string.cupid_history_content);
             content = " " + content;
              // length still holds the time's length here, so adding the phrase gives the same end
              // index as in mode 1.
              length =length + content.length();
            builder.append(content);
            ForegroundColorSpan blackSpan = new ForegroundColorSpan(
                    context.getResources().getColor(R.color.zodiac_history_black));
             builder.setSpan(blackSpan, length - content.length(), length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			    content = item.getWinName();
                builder.append(content);
                ForegroundColorSpan redSpan = new ForegroundColorSpan(context
                        .getResources().getColor(R.color.zodiac_history_red));

                builder.setSpan(redSpan, length,
                        length + content.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                length = length + content.length();
                content = "image";
                builder.append(content);
                // The win icon comes from CommonUtils by win id, not from the icons array.
                TextSizeImageSpan span = new TextSizeImageSpan(context,
                        CommonUtils.getWinIconResId(item.getWinId()), 1);
                builder.setSpan(span,
                        length,
                        length + content.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.textView.setText(builder);
				
				
		}
		
		return convertView;
	}
	
	
	class ZodiacHistoryHolder {
		private TextView textView;
	}
}
