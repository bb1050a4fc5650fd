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

/**
 * Fan ranking list. A row's position is its rank: position 0 is first place.
 */
public class FansRankAdapter extends BaseAdapter {

	private Context context;
	private List<UserBase> users;
	
	public FansRankAdapter(Context context, List<UserBase> users) {
		super();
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
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		UserBase user = users.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.mb_fans_rank_item, null);
			holder.rankView = (TextView)convertView.findViewById(R.id.mb_rank_count);
			holder.avatarView = (CircularImageView)convertView.findViewById(R.id.mb_rank_avatar);
			holder.nicknameView = (TextView)convertView.findViewById(R.id.mb_rank_nickname);
			holder.levelView = (ImageView)convertView.findViewById(R.id.mb_rank_level);
			holder.badgeView = (TextView)convertView.findViewById(R.id.mb_rank_badge);
			holder.coinView = (TextView)convertView.findViewById(R.id.mb_rank_coin);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// The top three ranks show a medal background with no text. Every other rank shows its
		// 1-based number, for example position 3 shows "4". Each branch sets both text and
		// background because recycled rows keep the previous values.
		if (position == 0) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_1);
			holder.rankView.setText("");
		}else if(position == 1) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_2);
			holder.rankView.setText("");
		}else if(position == 2) {
			holder.rankView.setBackgroundResource(R.drawable.mblive_rank_3);
			holder.rankView.setText("");
		}else{
			holder.rankView.setText(position+1+"");
			holder.rankView.setBackgroundResource(R.drawable.transparent);
		}
		
		ZalvoTiaApplication.displayImage(holder.avatarView, user.getHeadimage120());
		CommonUtils.setWealthLevel(user.getWealth()+"", holder.levelView);
		
		// Both branches write the badge, so a recycled row never keeps another user's badge.
		// Member type 0 means no badge.
		if (user.getMemberType() == 0) {
			holder.badgeView.setText("");
			holder.badgeView.setBackgroundDrawable(ZalvoTiaApplication.applicationContext.getResources().getDrawable(R.drawable.transparent));
		}else{
			CommonUtils.setMemberBadge(user.getMemberType(), holder.badgeView, user.getFamilyBadge());
		}
		
		holder.nicknameView.setText(user.getNickname());
		holder.coinView.setText(user.getTotalprice()+"");
		
		return convertView;
	}

	class ViewHolder{
		TextView rankView;
		CircularImageView avatarView;
		TextView nicknameView;
		ImageView levelView;
		TextView badgeView;
		TextView coinView;
	}
}
