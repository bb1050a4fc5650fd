/*
 * Feeds an expandable list of two groups, a user's guards and super fans, with one user per child
 * row. The constructor lists both titles and type ids, then initData drops any group whose list is
 * null or empty. After that, groupTitles and groupTypes describe only the shown groups, and
 * positions map to lists through groupTypes. Guard rows show the days left until the guard's end
 * time; fan rows show the total spent.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.SuperFans;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.ArrayList;
import java.util.List;

public class SuperFansAdapter extends BaseExpandableListAdapter {
	
	public DisplayImageOptions displayOptions;
	
	public ImageLoader imageLoader = null;
	
	private String[] titles;
	
	private int[] groupIds;
	
	private List<SuperFans> guardFans;
	private List<SuperFans> fansList;
	
	private List<String> groupTitles = new ArrayList<String>();
	/**
	 * Kept index-aligned with groupTitles; holds type ids 0 and 1, which getFansList and
	 * getGroupType switch on.
	 */
	private List<Integer> groupTypes = new ArrayList<Integer>();
	
	public SuperFansAdapter(Context context, List<SuperFans> guards,List<SuperFans> fans) {
		this.titles = new String[]{"我的守护", "我的超级粉丝"};
		
		this.groupIds = new int[]{0, 1};
		
		for (int i = 0; i < titles.length; i++) {
			groupTitles.add(titles[i]);
			groupTypes.add(groupIds[i]);
		}
		
		this.context = context;
		
		this.guardFans = guards;
		this.fansList = fans;
		
		initData();
	}
	
	private void initData() {

		removeEmptyGroup(this.guardFans, this.titles[0], this.groupIds[0]);
		removeEmptyGroup(this.fansList, this.titles[1], this.groupIds[1]);
		
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		
		this.displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
				.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
 	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView,ViewGroup parent) {
		
		FansViewHolder holder;
		
		// The position is mapped to a type first because a removed group shifts positions: with no
		// guards, position 0 reads fansList.
		SuperFans user = getFansList(groupTypes.get(groupPosition)).get(childPosition);
		if(convertView == null) {
			
			holder = new FansViewHolder();
			convertView = View.inflate(this.context, R.layout.ns_super_guard_item, null);
			holder.levelView = (ImageView) convertView.findViewById(R.id.user_level);
			holder.nameView = (TextView) convertView.findViewById(R.id.user_name);
			holder.noticeView = (TextView) convertView.findViewById(R.id.tv_user_notice);
			holder.avatarView = (CircularImageView) convertView.findViewById(R.id.ns_live_usericon);
			convertView.setTag(holder);
		}
		else {
			holder = (FansViewHolder) convertView.getTag();
		}
		
		holder.nameView.setText(user.getNickname());
		// Loaded on every bind with the shared display options, with no check against the URL
		// shown before.
		imageLoader.displayImage(user.getHeadimage(), holder.avatarView, displayOptions, null);
		CommonUtils.setWealthLevelIcon(""+user.getWealth_level(),holder.levelView);
		if (getGroupType(groupPosition) == 0){
			// Less than one whole day left counts as expired, since getRemainDays truncates: 23
			// hours gives 0.
			if (getRemainDays(user.getEndtime()) <= 0){
				holder.noticeView.setText("守护已到期");
				return  convertView;
			}
			holder.noticeView.setText(this.context.getString(R.string.lost_guard_time,getRemainDays(user.getEndtime())));
		} else {
			holder.noticeView.setText(this.context.getString(R.string.send_wealth_time,user.getTotalprice()));
		}
		return convertView;
	}
 	/**
 	 * Whole days from now to endtime, taken in seconds: the difference is cast to int and then
 	 * divided by 86400, so 172800 s gives 2 and 129600 s gives 1; past times give zero or a
 	 * negative number.
 	 */
 	public int getRemainDays(long endtime){
 		long timeM = System.currentTimeMillis()/1000;
 		return (int)(endtime-timeM)/24/3600;
 	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// One row per user; groups whose list was null or empty were removed, so getFansList
		// returns a non-null list here.
		return getFansList(groupTypes.get(groupPosition)).size();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getGroupCount() {
		return groupTitles.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return this.groupTypes.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder groupHolder;
		if(convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = View.inflate(this.context, R.layout.ns_livehall_mainpage_list_groupitem, null);
			groupHolder.titleView = (TextView) convertView.findViewById(R.id.group_title);
			groupHolder.enterView = (TextView) convertView.findViewById(R.id.group_enter);
			
			convertView.setTag(groupHolder);
		}
		else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}
		
		groupHolder.titleView.setText(this.groupTitles.get(groupPosition));
		// This list has no "more" entry, so the second text of the shared group layout is hidden.
		groupHolder.enterView.setVisibility(View.GONE);
			
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	private final class GroupViewHolder {
		public TextView titleView;
		public TextView enterView;
		public ImageView icon;
	}
	
	/**
	 * 去掉为空的row
	 * @param list
	 */
	private void removeEmptyGroup(List<SuperFans> list, String groupTitle, int groupType) {
		// Only null or empty lists drop the group; a single entry still shows.
		if(list == null || list.size() < 1) {
			if(list != null) list.clear();
			
			this.groupTitles.remove(groupTitle);
			// Boxed so that remove matches the value, not an index.
			this.groupTypes.remove(Integer.valueOf(groupType));
		}
	}
	
	private List<SuperFans> getFansList(int groupId) {
		switch(groupId) {
		case 0:
			return guardFans;
		case 1:
			return fansList;
		}
		
		return null;
	}
	
	/**
	 * 返回group的type
	 * @param groupPosition
	 * @return -1表示未知
	 */
	public int getGroupType(int groupPosition) {
		// Reads the id at this position, so types stay correct after removals.
		int groupId = this.groupTypes.get(groupPosition);
		
		switch(groupId) {
		case 0:
			return 0;
		case 1:
			return 1;
		default:
			return -1;
		}
	}
	
	class FansViewHolder {
		ImageView levelView;
		TextView nameView;
		TextView noticeView;
		CircularImageView avatarView;
	}
	
	/**
	 * Used for inflating rows and formatting notice strings.
	 */
	private Context context;
}
