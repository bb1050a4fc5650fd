/*
 * Binds a room's audience members to list rows that show an avatar, a nickname, a level icon, a
 * rank icon, a VIP badge, a platform icon, a manager mark, a member badge and an account number.
 * Rows are recycled through a holder kept in the view tag. Every optional icon is set visible or
 * gone on each bind, so a reused row never keeps icons from the previous user. Icon lookups go
 * through CommonUtils helpers, and images are loaded through the application's display helper.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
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

public class AudienceListAdapter extends BaseAdapter {

	private List<UserBase> users;
	private Context context;

	public AudienceListAdapter(Context context, List<UserBase> users) {
		this.context = context;
		this.users = users;
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, although getItem and getView still expect a real list.
		return users != null ? users.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		return users.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AudienceViewHolder holder;
		UserBase user = users.get(position);
		
		if (convertView == null) {
			holder = new AudienceViewHolder();
			convertView = View.inflate(context, R.layout.mblive_audience_item,
					null);
			holder.avatarView = (CircularImageView) convertView
					.findViewById(R.id.mb_audience_avatar);
			holder.nicknameView = (TextView) convertView
					.findViewById(R.id.mb_audience_nickname);
			holder.levelIcon = (ImageView) convertView
					.findViewById(R.id.mb_audience_level);
			holder.rankIcon = (ImageView) convertView
					.findViewById(R.id.iv_user_rank_level);
			holder.badgeView = (TextView) convertView
					.findViewById(R.id.mb_audience_badge);
			holder.vipIcon = (ImageView) convertView
					.findViewById(R.id.mb_audience_vip);
			holder.osIcon = (ImageView) convertView
					.findViewById(R.id.mb_audience_mobile);
			holder.managerIcon = (ImageView) convertView
					.findViewById(R.id.mb_audience_manager);
			holder.accountIcon = (ImageView) convertView
					.findViewById(R.id.mb_audience_useraccount);
			holder.accountIdView = (TextView) convertView
					.findViewById(R.id.mb_audience_usernum);
			
			convertView.setTag(holder);
		} else {
			holder = (AudienceViewHolder) convertView.getTag();
		}

		// 载入用户等级图标

		if (user.getDan() == 0 || user.getGrade() == 0
				|| CommonUtils.getRankLevelIcon(user.getDan(), user.getGrade(),user.getGradeStar()) == -1) {
			holder.rankIcon.setVisibility(View.GONE);
		} else {
			holder.rankIcon.setVisibility(View.VISIBLE);
			holder.rankIcon.setImageResource(CommonUtils.getRankLevelIcon(user.getDan(),
					user.getGrade(),user.getGradeStar()));
		}
		
		// 载入用户vip等级图标
		if (user.getViplevel() == 1) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_one);
		} else if (user.getViplevel() == 2) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_two);
		}else if (user.getViplevel() == 3) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_three);
		}else if (user.getViplevel() == 4) {
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.ns_live_audience_vip_four);
		} else {
			holder.vipIcon.setVisibility(View.GONE);
		}

		// An os value of 1 shows the Android icon, 2 shows the iPhone icon, and anything else
		// hides it.
		if (user.getOs() == 1) {
			holder.osIcon.setVisibility(View.VISIBLE);
			holder.osIcon.setImageResource(R.drawable.android);
		} else if (user.getOs() == 2) {
			holder.osIcon.setVisibility(View.VISIBLE);
			holder.osIcon.setImageResource(R.drawable.iphone);
		} else {
			holder.osIcon.setVisibility(View.GONE);
		}
		
		// 设置管理员图标
		if (user.getManagerLevel() <= 0) {
			holder.managerIcon.setVisibility(View.GONE);
		} else {
			holder.managerIcon.setVisibility(View.VISIBLE);
		}
		
		// 设置用户账号
		if (user.getAccountid() == null
				|| user.getAccountid().length() <= 2
				|| user.getAccountid().length() > 7) {
			holder.accountIcon.setVisibility(View.GONE);
			holder.accountIdView.setVisibility(View.GONE);
		} else {
			holder.accountIcon.setVisibility(View.VISIBLE);
			holder.accountIdView.setVisibility(View.VISIBLE);
			holder.accountIdView.setText(user.getAccountid());
		}
		
		ZalvoTiaApplication.displayImage(holder.avatarView, user.getHeadimage120());
		// Anchors get a level icon from their credit and other users get one from their wealth
		// level, with both values passed as strings.
		if (user.getIs_anchor() == 1) {
			CommonUtils.setAnchorLevelIcon(user.getCredit() + "", holder.levelIcon);
		} else {
			CommonUtils.setWealthLevelIcon(user.getWealthlevel() + "",
					holder.levelIcon);
		}

		
		CommonUtils.setMemberBadge(user.getMemberType(),
				holder.badgeView,user.getFamilyBadge());
		
		holder.nicknameView.setText(user.getNickname());
		return convertView;
	}


	/**
	 * Returns the list the adapter was built with, so changes made through it appear in the rows
	 * after the next refresh.
	 */
	public List<UserBase> getUsers() {
		return users;
	}

	class AudienceViewHolder {
		CircularImageView avatarView;
		TextView nicknameView;
		ImageView levelIcon, rankIcon, vipIcon, osIcon, stateIcon,
				managerIcon, accountIcon;
		TextView badgeView,accountIdView,textView;
	}

}
