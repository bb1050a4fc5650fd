/*
 * Binds a ranking list in which each row shows an avatar, a level icon, a nickname and a total
 * amount, recycling row views through a ViewHolder tag.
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
import com.ixvavel.sixninexiu.bean.StarRichInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class StarRichAdapter extends BaseAdapter {
	private List<StarRichInfo> items;
	private Context context;
	/**
	 * Rank mode: 2 shows the wealth level icon, and any other value shows the anchor credit level
	 * icon.
	 */
	private int mode;
	public StarRichAdapter(Context context, List<StarRichInfo> datas, int rankMode) {
		this.context = context;
		items = datas;
		mode = rankMode;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids are not used; every row reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		View view;
		StarRichInfo item = items.get(position);
		if(null == convertView){
			viewHolder = new ViewHolder();
			view = View.inflate(context, R.layout.ns_live_starrich_listitem, null);
			viewHolder.avatar = (CircularImageView) view.findViewById(R.id.iv_header);
			viewHolder.levelIcon = (ImageView) view.findViewById(R.id.level_index);
			viewHolder.nickView = (TextView) view.findViewById(R.id.nick_name);
			viewHolder.wealthView = (TextView) view.findViewById(R.id.wealth_total);
			view.setTag(viewHolder);
		}else{
			view = convertView;
			viewHolder = (ViewHolder) view.getTag();
		}
		// Levels are turned into strings by concatenation before they are passed to the icon
		// setters.
		if(mode == 2){
			CommonUtils.setWealthLevelIcon(item.getWealth_level() + "", viewHolder.levelIcon);
		}else{
			CommonUtils.setAnchorLevelIcon(item.getCredit_level() + "", viewHolder.levelIcon);
		}
		viewHolder.nickView.setText(item.getNickname());
		// Concatenating with an empty string turns the total into text, whatever its numeric type.
		viewHolder.wealthView.setText(item.getTotalprice() + "");

		ZalvoTiaApplication.displayImage(viewHolder.avatar, item.getHeadimage());
		
		return view;
	}
	
	private class ViewHolder{
		public TextView nickView;
		public TextView wealthView;
		CircularImageView avatar;
		ImageView levelIcon;
	}

}
