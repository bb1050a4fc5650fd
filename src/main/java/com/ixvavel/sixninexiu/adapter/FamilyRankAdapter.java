/*
 * Binds each row of a family's rich-member ranking from one Family bean per member. The rank goes
 * through FamilyAdapter.bindRank, so the first three rows get medals. The row also shows the
 * circular avatar, the nickname, a wealth-level icon built from the numeric level, and the
 * member's title, which is hidden when there is none.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;
import com.ixvavel.sixninexiu.view.photowings.BaseListAdapter;
import com.ixvavel.sixninexiu.view.photowings.ViewHolder;

import java.util.List;

/**
 * Rows of a family's rich-member ranking: rank, avatar, nickname, wealth level icon and the
 * member's title in the family.
 */
public class FamilyRankAdapter extends BaseListAdapter<Family> {

	public FamilyRankAdapter(Activity context, List<Family> members) {
		super(context, members, R.layout.family_rich_rank_item);
	}

	@Override
	public void bindView(ViewHolder holder, int position, Family member) {
		// bindRank sets both the background and the text on every call, so a recycled row that
		// once showed a medal shows a plain number when it is reused lower down.
		FamilyAdapter.bindRank((TextView) holder.getView(R.id.family_rank_num), position);
		ZalvoTiaApplication.displayImage((CircularImageView) holder.getView(R.id.family_rank_avatar), member.getAvatar());
		holder.setText2(R.id.family_rank_nickname, member.getNickname());
		CommonUtils.setWealthLevelIcon(String.valueOf(member.getLevel()), (ImageView) holder.getView(R.id.family_rank_level));
		String identity = member.getIdentity();
		TextView identityView = holder.getView(R.id.family_rank_identity);
		identityView.setText(identity);
		// A null or empty title collapses the view; both visibility states are set on each bind so
		// a recycled row never keeps an old one.
		identityView.setVisibility(identity == null || identity.length() == 0 ? View.GONE : View.VISIBLE);
	}
}
