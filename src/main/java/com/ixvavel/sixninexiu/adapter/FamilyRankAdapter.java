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
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * Rows of a family's rich-member ranking: rank, avatar, nickname, wealth level icon and the
 * member's title in the family.
 */
public class FamilyRankAdapter extends BaseAdapter {

	private final Activity context;
	private final List<Family> members;

	public FamilyRankAdapter(Activity context, List<Family> members) {
		this.context = context;
		this.members = members;
	}

	@Override
	public int getCount() {
		return members != null ? members.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return members.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.family_rich_rank_item, parent, false);
			holder = new ViewHolder();
			holder.rankView = (TextView) convertView.findViewById(R.id.family_rank_num);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.family_rank_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.family_rank_nickname);
			holder.levelView = (ImageView) convertView.findViewById(R.id.family_rank_level);
			holder.identityView = (TextView) convertView.findViewById(R.id.family_rank_identity);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Family member = members.get(position);

		FamilyAdapter.bindRank(holder.rankView, position);
		ZalvoTiaApplication.displayImage(holder.avatarView, member.getAvatar());
		holder.nicknameView.setText(member.getNickname());
		CommonUtils.setWealthLevelIcon(String.valueOf(member.getLevel()), holder.levelView);
		String identity = member.getIdentity();
		holder.identityView.setText(identity);
		holder.identityView.setVisibility(identity == null || identity.length() == 0 ? View.GONE : View.VISIBLE);
		return convertView;
	}

	static class ViewHolder {
		TextView rankView;
		CircularImageView avatarView;
		TextView nicknameView;
		ImageView levelView;
		TextView identityView;
	}
}
