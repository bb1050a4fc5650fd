/*
 * Binds the rows of a room's contribution ranking from UserBase items. The rank goes through
 * FamilyAdapter.bindRank, with medals for positions 0 to 2. Each row also shows the 120 head image
 * in a circular view, the nickname and a wealth-level icon from the numeric level. A family badge
 * appears only when the member type is nonzero and the badge text is non-empty. Last comes the
 * user's total price, printed as a plain number.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.photowings.BaseListAdapter;
import com.ixvavel.sixninexiu.view.photowings.ViewHolder;

import java.util.List;

/**
 * A room's contribution ranking: rank (medals for the first three), avatar, nickname, wealth
 * level, family badge and the coins the user gave in the room.
 */
public class RankUserAdapter extends BaseListAdapter<UserBase> {

	public RankUserAdapter(Context context, List<UserBase> users) {
		super(context, users, R.layout.mb_fans_rank_item);
	}

	@Override
	public void bindView(ViewHolder holder, int position, UserBase user) {
		FamilyAdapter.bindRank((TextView) holder.getView(R.id.mb_rank_count), position);
		ZalvoTiaApplication.displayImage((CircularImageView) holder.getView(R.id.mb_rank_avatar), user.getHeadimage120());
		holder.setText2(R.id.mb_rank_nickname, user.getNickname());
		CommonUtils.setWealthLevelIcon(String.valueOf(user.getWealthlevel()), (ImageView) holder.getView(R.id.mb_rank_level));
		TextView badgeView = holder.getView(R.id.mb_rank_badge);
		// A member type of 0 or an empty badge hides the badge and clears its text, so a recycled
		// row shows no badge from an earlier user; otherwise CommonUtils.setMemberBadge is given
		// the type and badge text.
		if (user.getMemberType() == 0 || TextUtils.isEmpty(user.getFamilyBadge())) {
			badgeView.setText("");
			badgeView.setVisibility(View.GONE);
		} else {
			CommonUtils.setMemberBadge(user.getMemberType(), badgeView, user.getFamilyBadge());
		}
		// String.valueOf prints the raw number with no grouping or units.
		holder.setText2(R.id.mb_rank_coin, String.valueOf(user.getTotalprice()));
	}
}
