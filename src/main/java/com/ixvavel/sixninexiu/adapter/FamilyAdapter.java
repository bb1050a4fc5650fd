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
import com.ixvavel.sixninexiu.bean.Family;

import java.util.List;

/**
 * Rows of the family ranking: rank, the family's picture, name and badge, its leader and how many
 * members and anchors it has. The first three ranks show a medal instead of the number.
 */
public class FamilyAdapter extends BaseAdapter {

	private final Activity context;
	private final List<Family> families;

	public FamilyAdapter(Activity context, List<Family> families) {
		this.context = context;
		this.families = families;
	}

	@Override
	public int getCount() {
		return families != null ? families.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return families.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.family_rank_item, parent, false);
			holder = new ViewHolder();
			holder.rankView = (TextView) convertView.findViewById(R.id.family_rank_num);
			holder.imageView = (ImageView) convertView.findViewById(R.id.family_rank_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.family_rank_name);
			holder.badgeView = (TextView) convertView.findViewById(R.id.family_rank_badge);
			holder.leaderView = (TextView) convertView.findViewById(R.id.family_rank_leader);
			holder.countView = (TextView) convertView.findViewById(R.id.family_rank_count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Family family = families.get(position);

		bindRank(holder.rankView, position);
		ZalvoTiaApplication.displayImage(holder.imageView, family.getFbackground());
		holder.nameView.setText(family.getFname());
		holder.badgeView.setText(family.getFbadge());
		holder.badgeView.setVisibility(family.getFbadge() == null || family.getFbadge().length() == 0 ? View.GONE : View.VISIBLE);
		holder.leaderView.setText("族长：" + (family.getNickname() == null ? "" : family.getNickname()));
		holder.countView.setText("成员 " + family.getMembernum() + "  主播 " + family.getAnchornum());
		return convertView;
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

	static class ViewHolder {
		TextView rankView;
		ImageView imageView;
		TextView nameView;
		TextView badgeView;
		TextView leaderView;
		TextView countView;
	}
}
