package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Gift;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.view.photowings.BaseListAdapter;
import com.ixvavel.sixninexiu.view.photowings.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The gift ranking from 4th place on (the first three are shown above the list): rank, gift
 * icon, gift name, who received it with their wealth level, and how many.
 */
public class RankGiftAdapter extends BaseListAdapter<Gift> {

	public RankGiftAdapter(Activity context, ArrayList<Gift> gifts) {
		super(context, fromFourth(gifts), R.layout.rank_gift_item);
	}

	/** The gifts from 4th place on, taken once when the adapter is made. */
	private static List<Gift> fromFourth(List<Gift> gifts) {
		List<Gift> displayGifts = new ArrayList<Gift>();
		if (gifts != null) {
			for (int i = 3; i < gifts.size(); i++) {
				displayGifts.add(gifts.get(i));
			}
		}
		return displayGifts;
	}

	@Override
	public void bindView(ViewHolder holder, int position, Gift gift) {
		// The list starts at 4th place: position 0 shows "4".
		holder.setText2(R.id.tv_rank_num, String.valueOf(position + 4));
		ZalvoTiaApplication.displayImage((ImageView) holder.getView(R.id.iv_gift_icon), gift.getIconUrl());
		holder.setText2(R.id.tv_gift_name, gift.getGiftName());
		holder.setText2(R.id.tv_nickname, gift.getReceiveName());
		CommonUtils.setWealthLevelIcon(gift.getCredit(), (ImageView) holder.getView(R.id.iv_host_level));
		holder.setText2(R.id.tv_gift_count, "x" + gift.getGiftCount());
	}
}
