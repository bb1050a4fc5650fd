/*
 * Shows a live room's guard list, one row per GuardEntity with avatar, guard type icon, nickname,
 * wealth level icon and optional badge text. Rows are inflated through the LayoutInflater passed
 * in, and their subviews are cached in a GuardViewHolder tag. Guards whose online status equals
 * offlineStatus are drawn at 40% opacity, and all others are fully opaque.
 */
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
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class GuardListAdapter2 extends BaseAdapter {

	private Context context;
	private List<GuardEntity> guards;
	/**
	 * The getOnline() value that marks a guard as offline; getView compares against it.
	 */
	private final int offlineStatus = 2;  
	private final int onlineStatus = 1; 
	private LayoutInflater inflater;

	public GuardListAdapter2(Context context, List<GuardEntity> guards,LayoutInflater inflater) {
		this.context = context;
		this.guards = guards;
		this.inflater = inflater;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return guards == null ? 0 : guards.size();
	}

	@Override
	public Object getItem(int position) {
		return guards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GuardViewHolder holder;
		if(convertView!=null){
			holder = (GuardViewHolder) convertView.getTag();
		}else{
			holder = new GuardViewHolder();
			convertView = inflater.inflate(R.layout.mbop_lv_guard_listitem, null);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.iv_guard_item);
			holder.typeIconView = (ImageView) convertView.findViewById(R.id.iv_guard_item_type);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_guard_item);
			holder.wealthLevelView = (ImageView) convertView.findViewById(R.id.mbop_lv_guard_listitem_wealthlevel);
			holder.badgeView = (TextView) convertView.findViewById(R.id.mbop_lv_guard_listitem_fbadge);
			convertView.setTag(holder);
		}
		// getCount keeps requested positions below guards.size(), so each requested row is bound
		// here.
		if(position < guards.size()){
			GuardEntity info = guards.get(position);
			ZalvoTiaApplication.displayImage(holder.avatarView, info.getHeadimage());
			// The type icon is chosen from both the guard level and the gid.
			CommonUtils.setGuardTypeIcon(info.getLevel(), info.getGid(), holder.typeIconView);
			holder.nicknameView.setText(info.getNickname());
			CommonUtils.setWealthLevelIcon(info.getWealthlevel() + "",holder.wealthLevelView);
			// The badge is shown only when there is text and hidden otherwise, so a recycled row
			// does not keep an old badge.
			if (!TextUtils.isEmpty(info.getFbadge())) {
				holder.badgeView.setVisibility(View.VISIBLE);
				holder.badgeView.setText(info.getFbadge());
			}else{
				holder.badgeView.setVisibility(View.GONE);
			}
			// Alpha is set on every bind, so a recycled row that showed an offline guard returns
			// to full opacity. Example: getOnline() 2 gives 0.4, while 1 or any other value gives
			// 1.0.
			convertView.setAlpha(info.getOnline() == offlineStatus ? 0.4f : 1.0f);
		}
		return convertView;
	}
	
	class GuardViewHolder{
		private ImageView wealthLevelView,typeIconView;
		private TextView nicknameView,badgeView;
		private CircularImageView avatarView;
	}

}
