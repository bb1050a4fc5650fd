package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Gift;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift ranking from 4th place on (the first three are shown above the list): rank, gift
 * icon, gift name, who received it with their wealth level, and how many.
 */
public class RankGiftAdapter extends BaseAdapter {

	private final Activity context;
	/** The gifts from 4th place on, taken once when the adapter is made. */
	private final List<Gift> displayGifts = new ArrayList<Gift>();

	public RankGiftAdapter(Activity context, ArrayList<Gift> gifts) {
		this.context = context;
		if (gifts != null) {
			for (int i = 3; i < gifts.size(); i++) {
				displayGifts.add(gifts.get(i));
			}
		}
	}

	@Override
	public int getCount() {
		return displayGifts.size();
	}

	@Override
	public Object getItem(int position) {
		return displayGifts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rank_gift_item, parent, false);
			holder = new ViewHolder();
			holder.rankView = (TextView) convertView.findViewById(R.id.tv_rank_num);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_gift_icon);
			holder.giftNameView = (TextView) convertView.findViewById(R.id.tv_gift_name);
			holder.receiverView = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.levelView = (ImageView) convertView.findViewById(R.id.iv_host_level);
			holder.countView = (TextView) convertView.findViewById(R.id.tv_gift_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Gift gift = displayGifts.get(position);

		// The list starts at 4th place: position 0 shows "4".
		holder.rankView.setText(String.valueOf(position + 4));
		ZalvoTiaApplication.displayImage(holder.iconView, gift.getIconUrl());
		holder.giftNameView.setText(gift.getGiftName());
		holder.receiverView.setText(gift.getReceiveName());
		CommonUtils.setWealthLevelIcon(gift.getCredit(), holder.levelView);
		holder.countView.setText("x" + gift.getGiftCount());
		return convertView;
	}

	static class ViewHolder {
		TextView rankView;
		ImageView iconView;
		TextView giftNameView;
		TextView receiverView;
		ImageView levelView;
		TextView countView;
	}
}
