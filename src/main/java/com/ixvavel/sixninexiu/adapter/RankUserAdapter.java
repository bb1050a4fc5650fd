package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

/**
 * A room's contribution ranking: rank (medals for the first three), avatar, nickname, wealth
 * level, family badge and the coins the user gave in the room.
 */
public class RankUserAdapter extends BaseAdapter {

	private final Context context;
	private final List<UserBase> users;

	public RankUserAdapter(Context context, List<UserBase> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mb_fans_rank_item, parent, false);
			holder = new ViewHolder();
			holder.rankView = (TextView) convertView.findViewById(R.id.mb_rank_count);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.mb_rank_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.mb_rank_nickname);
			holder.levelView = (ImageView) convertView.findViewById(R.id.mb_rank_level);
			holder.badgeView = (TextView) convertView.findViewById(R.id.mb_rank_badge);
			holder.coinView = (TextView) convertView.findViewById(R.id.mb_rank_coin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		UserBase user = users.get(position);

		FamilyAdapter.bindRank(holder.rankView, position);
		ZalvoTiaApplication.displayImage(holder.avatarView, user.getHeadimage120());
		holder.nicknameView.setText(user.getNickname());
		CommonUtils.setWealthLevelIcon(String.valueOf(user.getWealthlevel()), holder.levelView);
		if (user.getMemberType() == 0 || TextUtils.isEmpty(user.getFamilyBadge())) {
			holder.badgeView.setText("");
			holder.badgeView.setVisibility(View.GONE);
		} else {
			CommonUtils.setMemberBadge(user.getMemberType(), holder.badgeView, user.getFamilyBadge());
		}
		holder.coinView.setText(String.valueOf(user.getTotalprice()));
		return convertView;
	}

	static class ViewHolder {
		TextView rankView;
		CircularImageView avatarView;
		TextView nicknameView;
		ImageView levelView;
		TextView badgeView;
		TextView coinView;
	}
}
