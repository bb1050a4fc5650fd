package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.view.photowings.BaseListAdapter;
import com.ixvavel.sixninexiu.view.photowings.ViewHolder;

import java.util.List;

/**
 * Rows of the family ranking: rank, the family's picture, name and badge, its leader and how many
 * members and anchors it has. The first three ranks show a medal instead of the number.
 */
public class FamilyAdapter extends BaseListAdapter<Family> {

	public FamilyAdapter(Activity context, List<Family> families) {
		super(context, families, R.layout.family_rank_item);
	}

	@Override
	public void bindView(ViewHolder holder, int position, Family family) {
		bindRank((TextView) holder.getView(R.id.family_rank_num), position);
		ZalvoTiaApplication.displayImage((ImageView) holder.getView(R.id.family_rank_image), family.getFbackground());
		holder.setText2(R.id.family_rank_name, family.getFname());
		TextView badgeView = holder.getView(R.id.family_rank_badge);
		badgeView.setText(family.getFbadge());
		badgeView.setVisibility(family.getFbadge() == null || family.getFbadge().length() == 0 ? View.GONE : View.VISIBLE);
		holder.setText2(R.id.family_rank_leader, "族长：" + (family.getNickname() == null ? "" : family.getNickname()));
		holder.setText2(R.id.family_rank_count, "成员 " + family.getMembernum() + "  主播 " + family.getAnchornum());
	}

	/** Medals for the first three, the 1-based number for the rest; both set, rows are recycled. */
	static void bindRank(TextView rankView, int position) {
		if (position == 0) {
			rankView.setBackgroundResource(R.drawable.mblive_rank_1);
			rankView.setText("");
		} else if (position == 1) {
			rankView.setBackgroundResource(R.drawable.mblive_rank_2);
			rankView.setText("");
		} else if (position == 2) {
			rankView.setBackgroundResource(R.drawable.mblive_rank_3);
			rankView.setText("");
		} else {
			rankView.setBackgroundResource(R.drawable.transparent);
			rankView.setText(String.valueOf(position + 1));
		}
	}
}
