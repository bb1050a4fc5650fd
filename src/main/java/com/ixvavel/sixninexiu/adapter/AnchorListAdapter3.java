/*
 * Feeds an expandable list of anchor categories in which every child row shows two anchors side by
 * side. The constructor sets five category titles and ids and picks which PK list to use. initData
 * then drops categories with fewer than two anchors and trims odd counts, so groupTitleList and
 * groupIdList describe only the groups shown. A list position maps to an id through groupIdList,
 * an id maps to a list through getAnchorList, and a row plus column maps to an anchor through
 * getAnchorAt. getChildView binds each side through bindAnchor and sets clicks that open the
 * anchor's live room.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper2;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnchorListAdapter3 extends BaseExpandableListAdapter {

	/**
	 * Shared by every bindAnchor call: the same placeholder drawable covers loading, an empty URI
	 * and failure, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4.
	 */
	public DisplayImageOptions displayOptions;
	
	public ImageLoader imageLoader = null;
	
	private String[] groupTitles;
	
	/**
	 * Fixed id per category, at the same index as its title; getAnchorList and getAnchorGroupType
	 * switch on these values.
	 */
	private int[] groupIds;
	
	// 主播数据分类, 每个子类对应一个主播列表
	private List<AnchorInfo> todayAnchors;		// 今日精选主播
	private List<AnchorInfo> recommendAnchors;	// 推荐主播
	private List<AnchorInfo> newcomerAnchors;	// 优质新人
	private List<AnchorInfo> pkAnchors;		// 正在PK或PK达人的主播
	private List<AnchorInfo> hotAnchors;		// 热门主播
	private boolean usingPkList = false; 		// 是否使用正在PK的主播列表, 否则分组标题显示PK达人
	
	// 动态数据, 主播不足的分组会被移除
	private List<String> groupTitleList = new ArrayList<String>(); 
	/**
	 * Kept index-aligned with groupTitleList: both start with all five entries, and
	 * removeEmptyGroup deletes from both together.
	 */
	private List<Integer> groupIdList = new ArrayList<Integer>(); 
	
	/**
	 * Column selectors for getAnchorAt, not list offsets: left reads index row*2 and right reads
	 * row*2+1.
	 */
	private final static int LEFT_INDEX = 0;
	private final static int RIGHT_INDEX = 2;
	
	public AnchorListAdapter3(Context context, List<AnchorInfo> todays, List<AnchorInfo> recommends, List<AnchorInfo> newcomers,
			List<AnchorInfo> pks, List<AnchorInfo> pkRecs, List<AnchorInfo> hots) {
		this.groupTitles = new String[]{"今日精选", "推荐主播", "优质新人", "正在PK", "热门主播"};
		
		this.groupIds = new int[]{0, 1, 2, 3, 4};

		// Start with every category; initData removes the ones that cannot fill a row.
		for (int i = 0; i<groupTitles.length; i++) {
			groupTitleList.add(groupTitles[i]);
			groupIdList.add(groupIds[i]);
		}
		
		this.context = context;
		
		this.todayAnchors = todays;
		this.recommendAnchors = recommends;
		this.newcomerAnchors = newcomers;
		
		// With no live PK anchors, the PK group falls back to the recommended PK list, and
		// usingPkList=false makes getGroupView retitle it.
		if(pks == null || pks.size() == 0) {
			this.pkAnchors = pkRecs;
			usingPkList = false;
		}
		else {
			this.pkAnchors = pks;
			usingPkList = true;
		}
		
		this.hotAnchors = hots;
		
		// Must run after the lists are assigned, since removeEmptyGroup inspects and trims them.
		initData();
	}
	
	private void initData() {

		removeEmptyGroup(this.todayAnchors, this.groupTitles[0], this.groupIds[0]);
		removeEmptyGroup(this.recommendAnchors, this.groupTitles[1], this.groupIds[1]);
		removeEmptyGroup(this.newcomerAnchors, this.groupTitles[2], this.groupIds[2]);
		removeEmptyGroup(this.pkAnchors, this.groupTitles[3], this.groupIds[3]);
		removeEmptyGroup(this.hotAnchors, this.groupTitles[4], this.groupIds[4]);

		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		
		this.displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
		.showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
 	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		
		ColumnRowHolder rowHolder;
		
		// Both holders are filled only when a new row is inflated; a recycled row reuses the views
		// found then. bindViewHolder always keeps itemView, so bindAnchor can hide an empty side.
		if(convertView == null) {
			rowHolder = new ColumnRowHolder();
			
			convertView = View.inflate(this.context, R.layout.ns_livehall_mainpage_list_childitem, null);

			bindViewHolder(rowHolder.leftHolder, convertView.findViewById(R.id.item_left), getAnchorAt(groupPosition, childPosition, LEFT_INDEX));
			
			bindViewHolder(rowHolder.rightHolder, convertView.findViewById(R.id.item_right), getAnchorAt(groupPosition, childPosition, RIGHT_INDEX));
			
			convertView.setTag(rowHolder);
		}
		else {
			rowHolder = (ColumnRowHolder) convertView.getTag();
		}
		
		// Listeners are set on every call, not just at inflate, because the captured groupPosition
		// and childPosition must match the row this recycled view now shows.
		convertView.findViewById(R.id.item_left).setOnClickListener(
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
                    if (CommonUtils.isFastDoubleClick()) return;
                    // Opening a room needs the context to be an Activity and refreshAccount to
                    // pass; otherwise the click is ignored.
                    if (!EnterRoomHelper2.refreshAccount(((Activity) context)))return;

				if(getAnchorAt(groupPosition, childPosition, LEFT_INDEX) == null) return;
					
					AnchorInfo info = getAnchorAt(groupPosition, childPosition, LEFT_INDEX);
					
					CommonUtils.startLiveRoom(context, info);
				}
		});
		
		convertView.findViewById(R.id.item_right).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        if (CommonUtils.isFastDoubleClick()) return;
                        if (!EnterRoomHelper2.refreshAccount(((Activity) context)))return;
                        if(getAnchorAt(groupPosition, childPosition, RIGHT_INDEX) == null) return;
						
						AnchorInfo info = getAnchorAt(groupPosition, childPosition, RIGHT_INDEX);
						
						CommonUtils.startLiveRoom(context, info);
					}
			});
		
		bindAnchor(groupPosition, this.getAnchorAt(groupPosition, childPosition, LEFT_INDEX), rowHolder.leftHolder);
		
		bindAnchor(groupPosition, this.getAnchorAt(groupPosition, childPosition, RIGHT_INDEX), rowHolder.rightHolder);
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each row holds two anchors, and removeEmptyGroup keeps counts even, so 6 anchors give 3
		// rows and none is left out.
		return getAnchorList(this.groupIdList.get(groupPosition)).size() / 2;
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
		return groupTitleList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Returns the category id, not the position: with 今日精选 removed, position 0 returns 1.
		return this.groupIdList.get(groupPosition);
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
		
		groupHolder.titleView.setText(this.groupTitleList.get(groupPosition));
		
		// The title becomes PK达人 when the group shows the fallback recommended list; the size
		// check keeps an empty list from being retitled.
		if(getAnchorGroupType(groupPosition) == 3 && pkAnchors.size() > 0&&(!usingPkList)) {
			groupHolder.titleView.setText("PK达人");
		}
		groupHolder.enterView.setText("更多");
		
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
	 * 去掉为空或者只有一个主播的分组, 数量为奇数时删掉最后一个
	 * @param list
	 */
	private void removeEmptyGroup(List<AnchorInfo> list, String groupTitle, int groupId) {
		// Null, empty or single-anchor categories are dropped from both dynamic lists, since a
		// single anchor could not fill a two-column row.
		if(list == null || list.size() <= 1) {
			if(list != null) list.clear();
			
			this.groupTitleList.remove(groupTitle);
			// Boxing makes remove match the value; remove(int) would delete by index and, after
			// earlier removals, hit the wrong entry or throw.
			this.groupIdList.remove(Integer.valueOf(groupId));
		}
		else if(list.size() % 2 == 1) {
			list.remove(list.size() - 1);	// 最后一个删掉。
		}
	}
	
	private List<AnchorInfo> getAnchorList(int groupId) {
		switch(groupId) {
		case 0:
			return todayAnchors;
		case 1:
			return recommendAnchors;
		case 2:
			return newcomerAnchors;
		case 3:
			return pkAnchors;
		case 4:
			return hotAnchors;
		}
		
		return null;
	}
	
	/**
	 * 返回group的type
	 * @param groupPosition
	 * @return -1表示未知
	 */
	public int getAnchorGroupType(int groupPosition) {
		// Positions shift when groups are removed, so the type comes from groupIdList rather than
		// from groupPosition itself.
		int groupId = this.groupIdList.get(groupPosition);
		
		switch(groupId) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		case 3:
			return 3;
		case 4:
			return 4;
		default:
			return -1;
		}
	}
	
	private class AnchorViewHolder {
		public ImageView icon;
		public ImageView iconTop;
		public TextView nameView;
		public TextView countView;
		public View itemView;
		public TextView tagView;
		public TextView pkRecordView;
	}
	
	private final class ColumnRowHolder {
		public AnchorViewHolder leftHolder;
		public AnchorViewHolder rightHolder;
		
		public ColumnRowHolder() {
			this.leftHolder = new AnchorViewHolder();
			
			this.rightHolder = new AnchorViewHolder();
		}
	}
	
	private void bindViewHolder(AnchorViewHolder holder, View itemView, AnchorInfo anchor) {
		holder.itemView = itemView;
		if (anchor == null) return;
		holder.icon = (ImageView) itemView.findViewById(R.id.icon);
		holder.iconTop = (ImageView) itemView.findViewById(R.id.icon_top);
		holder.nameView = (TextView) itemView.findViewById(R.id.anchor_name);
		holder.countView = (TextView) itemView.findViewById(R.id.anchor_count);
		holder.tagView = (TextView) itemView.findViewById(R.id.recommend_anthor_Tag);
		holder.pkRecordView = (TextView) itemView.findViewById(R.id.tv_pk_record);
	}
	
	/**
	 * 返回子节点对应的左右两个可能的主播
	 * @param groupPosition
	 * @param position
	 * @param column 0左面，2右面
	 * @return
	 */
	private AnchorInfo getAnchorAt(int groupPosition, int position, int column) {
		// For row 2 the left anchor is list index 4 and the right is index 5; an index past the
		// end yields null, which bindAnchor shows as a hidden cell.
		List<AnchorInfo> anchors = this.getAnchorList(this.groupIdList.get(groupPosition));
		
		AnchorInfo anchor = null;
		
		switch(column) {
		case LEFT_INDEX:
			anchor = (anchors != null && anchors.size() > position * 2)
					? anchors.get(position * 2) : null;
			break;
		case RIGHT_INDEX:
			anchor = (anchors != null && anchors.size() > position * 2 + 1)
					? anchors.get(position * 2 + 1) : null;
			break;
		}
		
		return anchor;
	}
	
	private void bindAnchor(int groupPosition, AnchorInfo anchor, AnchorViewHolder holder) {
		// INVISIBLE rather than GONE keeps the empty cell's space, so the other anchor stays in
		// its column.
		if(anchor == null) {
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		
		holder.itemView.setVisibility(View.VISIBLE);
		
		holder.countView.setText(anchor.getUsercount() + "在线");
		holder.nameView.setText(anchor.getNickname());
		// The label is decided in order, and each later match overwrites its text and color: live
		// status, then tag 5 or 6, then pinned, then rid 666 or 999. For example, a live anchor
		// with isTop 1 shows 置顶 and the top icon.
		if(anchor.getStatus()==1){
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setText("直播");
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.iconTop.setVisibility(View.INVISIBLE);
		}
		else {
			holder.tagView.setVisibility(View.GONE);
			holder.iconTop.setVisibility(View.INVISIBLE);
		}
		if (anchor.getTag()>0){
			switch (anchor.getTag()){
				case 5:
					holder.tagView.setText("天籁");
					holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
					holder.tagView.setVisibility(View.VISIBLE);
					holder.iconTop.setVisibility(View.INVISIBLE);
					break;
				case 6:
					holder.tagView.setText("炫舞");
					holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
					holder.tagView.setVisibility(View.VISIBLE);
					holder.iconTop.setVisibility(View.INVISIBLE);
					break;
			}
		}


		if(anchor.getIsTop() == 1){
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setText("置顶");
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.iconTop.setVisibility(View.VISIBLE);
		}
		
		if("666".equals(anchor.getRid())){
			holder.tagView.setText("天籁666");
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.tagView.setVisibility(View.VISIBLE);
		} else if ("999".equals(anchor.getRid())){
			holder.tagView.setText("炫舞999");
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.tagView.setVisibility(View.VISIBLE);
		}
		
		// PK达人显示win
		if(getAnchorGroupType(groupPosition) == 3 && anchor.getWinnum() >= 3) {
			holder.pkRecordView.setVisibility(View.VISIBLE);
			holder.pkRecordView.setText(anchor.getWinnum() >= 10 ? anchor.getWinnum() + "" : " " + anchor.getWinnum());
		}
		else {
			holder.pkRecordView.setVisibility(View.GONE);
		}
		
		// The icon's tag holds the last poster URL loaded into it, so rebinding the same anchor
		// skips reloading and resizing; a new URL loads, applies getImageHeight and records the
		// URL.
		if (holder.icon.getTag() == null
				|| !holder.icon.getTag().equals(anchor.getPhonehallposter())) {


			imageLoader.displayImage(anchor.getPhonehallposter(), holder.icon, displayOptions, null);

			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)  holder.icon.getLayoutParams();
			layoutParams.height = getImageHeight();
			holder.icon.setLayoutParams(layoutParams);
			holder.icon.setTag(anchor.getPhonehallposter());
		}
	}

	private int getImageHeight() {
		// Height is 3/8 of the screen width minus 10dp, using integer division: on a 1080 px
		// screen where 10dp is 30 px, 1050*3/8 = 393. The cast requires context to be an Activity.
		int sw = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽度
		int pedding = CommonUtils.dip2px(context, 10);
		sw = sw - pedding;
		int height = sw * 3 / 8;

		return height;
	}

	/**
	 * Set in the constructor; used for inflating, resources and starting rooms, and cast to
	 * Activity for refreshAccount and getImageHeight.
	 */
	private Context context;
}
