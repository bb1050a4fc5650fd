/*
 * Shows an expandable list with up to two groups: followed anchors (type 0) and recommended
 * anchors (type 1). The constructor drops the followed group when its list is null or empty. After
 * that, every method branches on how many groups remain. With one group, only the recommended list
 * is shown, one anchor per row. With two groups, group 0 packs followed anchors two per row
 * through getAnchorAt and group 1 shows one recommended anchor per row. getChildView builds or
 * reuses a row through createChildView and binds it with bindFollowedItem or bindRecommendItem.
 * Its click listeners open the anchor's live room after a double-click check and an account check.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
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
import com.ixvavel.sixninexiu.common.util.TimeFormatter;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class AnchorListAdapter5 extends BaseExpandableListAdapter {
	/**
	 * Titles and groupTypes are parallel arrays: index i gives the title and the type of the same
	 * group.
	 */
	private String[] groupTitles = { "已经关注", "推荐关注" };
	private int[] groupTypes = { 0, 1 };
	/**
	 * The arrays are copied into these lists so that removeEmptyGroup can drop a group, and both
	 * lists keep the same order.
	 */
	private List<String> groupTitleList = new ArrayList<String>();
	private List<Integer> groupTypeList = new ArrayList<Integer>();

	/**
	 * Looked up through anchorsForGroup with type 1.
	 */
	private List<AnchorInfo> recommendedAnchors;
	/**
	 * Looked up through anchorsForGroup with type 0.
	 */
	private List<AnchorInfo> followedAnchors;
	private Context context;

	public ImageLoader imageLoader = null;
	public DisplayImageOptions displayOptions;

	/**
	 * The column constants are only used as switch labels in getAnchorAt; their values are not
	 * used as index offsets.
	 */
	private static final int RIGHT_COLUMN = 2;
	private static final int LEFT_COLUMN = 0;

	public AnchorListAdapter5(Context context, List<AnchorInfo> attentionAnchors, List<AnchorInfo> recommendedAnchors) {
		for (int i = 0; i < groupTitles.length; i++) {
			groupTitleList.add(groupTitles[i]);
			groupTypeList.add(groupTypes[i]);
		}
		this.context = context;
		this.recommendedAnchors = recommendedAnchors;
		this.followedAnchors = attentionAnchors;
		// Only the followed group is checked, so the recommended group is always kept.
		removeEmptyGroup(attentionAnchors, groupTitles[0], groupTypes[0]);
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		// RGB_565 stores each pixel in two bytes instead of four. The same placeholder is shown
		// while loading, for an empty URI and on failure.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	/**
	 * The title and type are removed by value, so the two lists stay aligned whatever index the
	 * group had.
	 */
	private void removeEmptyGroup(List<AnchorInfo> attentionAnchors, String title, int type) {
		if (attentionAnchors == null || attentionAnchors.size() == 0) {
			if (attentionAnchors != null) {
				attentionAnchors.clear();
			}
			groupTitleList.remove(title);
			// The Integer cast selects List.remove(Object). Without it, type 0 would be read as an
			// index and remove the first entry.
			groupTypeList.remove((Integer) type);
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		View view;
		if (convertView == null) {
			holder = new ChildHolder();
			view = createChildView(groupPosition, childPosition, holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
			// A recycled row inflated for the other group has a different layout, so a new row and
			// holder are built instead of reusing it.
			if (holder.groupIndex != groupPosition) {
				holder = new ChildHolder();
				view = createChildView(groupPosition, childPosition, holder);
			} else {
				view = convertView;
			}

		}

		// Only the followed group can be removed, so a single remaining group is the recommended
		// one.
		if (groupTypeList.size() == 1) {
			if (groupTypeList.get(0) == 1) {
				bindRecommendItem(anchorsForGroup(groupTypeList.get(groupPosition)).get(childPosition), holder.singleHolder);
				view.findViewById(R.id.context_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						} 
						if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
							return;
						}
						// The anchor is looked up again when the click happens, using the
						// positions captured when the row was bound.
						final AnchorInfo anchor = anchorsForGroup(groupTypeList.get(groupPosition)).get(childPosition);
						CommonUtils.startLiveRoom(context, anchor);
					}
				});
			}
		} else if (groupTypeList.size() == 2) {
			// In the two-group layout, row childPosition of group 0 holds followed anchors
			// 2*childPosition and 2*childPosition+1.
			if (groupPosition == 0) {
				view.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						}
						if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
							return;
						}
						// The right cell of the last row is empty when the followed count is odd,
						// and the left check keeps the click harmless too.
						if ((getAnchorAt(groupPosition, childPosition, LEFT_COLUMN) == null)) {
							return;
						}
						AnchorInfo anchor = getAnchorAt(groupPosition, childPosition, LEFT_COLUMN);
						CommonUtils.startLiveRoom(context, anchor);
					}
				});
				view.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						}
						if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
							return;
						}
						if (getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN) == null) {
							return;
						}
						AnchorInfo anchor = getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN);
						CommonUtils.startLiveRoom(context, anchor);
					}
				});
				// A null anchor makes bindFollowedItem hide its cell with INVISIBLE, which keeps
				// the row's width split in two.
				bindFollowedItem(getAnchorAt(groupPosition, childPosition, LEFT_COLUMN), holder.leftHolder);
				bindFollowedItem(getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN), holder.rightHolder);
			} else {
				bindRecommendItem(anchorsForGroup(groupTypeList.get(groupPosition)).get(childPosition), holder.singleHolder);
				view.findViewById(R.id.context_layout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (CommonUtils.isFastDoubleClick()) {
							return;
						} 
						if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
							return;
						}
						final AnchorInfo anchor = anchorsForGroup(groupTypeList.get(groupPosition)).get(childPosition);
						CommonUtils.startLiveRoom(context, anchor);
					}
				});
			}
		}
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groupTypeList.size() == 1) {
			return anchorsForGroup(groupTypeList.get(0)).size();
		} else if (groupTypeList.size() == 2) {
			if (groupPosition == 0) {
				if (anchorsForGroup(groupTypeList.get(groupPosition)).size() % 2 == 1) {
					return anchorsForGroup(groupTypeList.get(groupPosition)).size() / 2 + 1;
				}
				return anchorsForGroup(groupTypeList.get(groupPosition)).size() / 2;
			} else {
				return anchorsForGroup(groupTypeList.get(groupPosition)).size();
			}
		}
		// Reached only when no group remains; the constructor always keeps the recommended one.
		return 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns no child; rows read their anchors through anchorsForGroup and getAnchorAt
		// instead.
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
		// The id is the group type, so the recommended group keeps id 1 even after it moves to
		// position 0.
		return groupTypeList.get(groupPosition);
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();
			convertView = View.inflate(context, R.layout.ns_livehall_mainpage_list_groupitem, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.group_title);
			holder.enterView = (TextView) convertView.findViewById(R.id.group_enter);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		holder.titleView.setText(groupTitleList.get(groupPosition));
		if (groupTypeList.size() == 1) {
			holder.enterView.setVisibility(View.GONE);
		} else if (groupTypeList.size() == 2) {
			// The "all" label is shown only on the followed header, and only when both groups are
			// present.
			if (groupPosition == 0) {
				holder.enterView.setVisibility(View.VISIBLE);
				holder.enterView.setText("全部");
			} else {
				holder.enterView.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Maps a group type to its list. Any other type gives null.
	 */
	private List<AnchorInfo> anchorsForGroup(int groupType) {
		switch (groupType) {
		case 0:
			return followedAnchors;
		case 1:
			return recommendedAnchors;
		default:
			return null;
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return false;
	}

	/**
	 * Returns the group type when it is 0, 1 or 2, and -1 otherwise.
	 */
	public int getChildType(int groupPosition) {
		int groupType = groupTypeList.get(groupPosition);
		switch (groupType) {
		case 0:
			return 0;
		case 1:
			return 1;
		case 2:
			return 2;
		}
		return -1;
	}

	/**
	 * leftHolder and rightHolder serve the paired followed layout; singleHolder serves the
	 * one-per-row recommended layout. groupIndex records which layout the row was inflated with.
	 */
	private final class ChildHolder {
		public AnchorItemHolder leftHolder = new AnchorItemHolder();
		public AnchorItemHolder rightHolder = new AnchorItemHolder();
		public AnchorItemHolder singleHolder = new AnchorItemHolder();
		public int groupIndex;
	}

	private class AnchorItemHolder {
		public View itemView;
		public ImageView poster;
		public TextView nameView;
		public TextView countView;
		private TextView describeView;
		private TextView recommendTagView;
		public TextView tagView;
	}

	/**
	 * getGroupView fills only titleView and enterView.
	 */
	private final class GroupHolder {
		public TextView titleView;
		public TextView enterView;
		public ImageView iconView;
	}
	
	/**
	 * Looks up the views of the one-per-row recommended layout; bindRecommendItem writes the tag
	 * to recommendTagView, which is set here.
	 */
	private void initHolderViews(AnchorItemHolder holder, View itemView) {
		holder.itemView = itemView;
		holder.poster = (ImageView) itemView.findViewById(R.id.recommend_anthor_poster);
		holder.nameView = (TextView) itemView.findViewById(R.id.recommend_anthor_name);
		holder.describeView = (TextView) itemView.findViewById(R.id.recommend_anthor_describe);
		holder.countView = (TextView) itemView.findViewById(R.id.recommend_anthor_online);
		holder.recommendTagView = (TextView) itemView.findViewById(R.id.recommend_anthor_Tag);
	}

	/**
	 * Looks up the views of one cell in the paired layout; the info argument is not read. Binding
	 * happens later in bindFollowedItem, which writes to tagView.
	 */
	private void bindAnchorCell(AnchorItemHolder holder, View itemView, AnchorInfo info) {
		holder.itemView = itemView;
		holder.poster = (ImageView) itemView.findViewById(R.id.icon);
		holder.nameView = (TextView) itemView.findViewById(R.id.anchor_name);
		holder.countView = (TextView) itemView.findViewById(R.id.anchor_count);
		holder.tagView = (TextView) itemView.findViewById(R.id.recommend_anthor_Tag);
	}

	// Followed anchors are shown two per row: the left column takes even indexes, the right column odd ones.
	private AnchorInfo getAnchorAt(int groupPosition, int childPosition, int column) {
		List<AnchorInfo> anchors = anchorsForGroup(groupTypeList.get(groupPosition));
		switch (column) {
		case LEFT_COLUMN:
			// Example: for childPosition 2 the left cell reads index 4 and the right cell reads
			// index 5. With 5 anchors the right cell gets null.
			return anchors != null && anchors.size() > childPosition * 2 ? anchors.get(childPosition * 2) : null;
		case RIGHT_COLUMN:
			return anchors != null && anchors.size() > childPosition * 2 + 1 ? anchors.get(childPosition * 2 + 1) : null;
		}
		return null;
	}

	/**
	 * Status 1 shows the tag and the online count; any other status hides the tag and shows the
	 * fan count instead.
	 */
	private void bindFollowedItem(AnchorInfo info, AnchorItemHolder holder) {
		if (info == null) {
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		holder.itemView.setVisibility(View.VISIBLE);
		holder.nameView.setText(info.getNickname());
		if (1 == info.getStatus()) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.countView.setText(info.getUsercount() + "在线");
		} else {
			holder.tagView.setVisibility(View.GONE);
			holder.countView.setText(info.getFanscount() + "粉丝");
		}
		// The tag's color and text are set even when the status branch has hidden it.
		if(info.getIs_love()==1){
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.lovefans_theme));
			holder.tagView.setText("真爱");
		}else{
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
			holder.tagView.setText(TimeFormatter.getShortDuration(info.getTimeLength()));
		}
		imageLoader.displayImage(info.getPhonehallposter(), holder.poster, displayOptions, null);

		// The poster height is set on every bind, so it follows the current screen width.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.poster.getLayoutParams();
		lp.height = getPosterHeight();
		holder.poster.setLayoutParams(lp);
	}
	
	/**
	 * The height is three eighths of the screen width minus 10dp. For example, a width of 1080
	 * with dip2px giving 30 yields (1050*3)/8 = 393, using integer division.
	 */
	private int getPosterHeight() {
		return ((((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(context, 10.0F)) * 3) / 8;
	}
	
	private void bindRecommendItem(AnchorInfo anchor, AnchorItemHolder holder) {
		
		if (anchor == null) {
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}

		holder.itemView.setVisibility(View.VISIBLE);
		holder.countView.setText(anchor.getUsercount() + "在线");
		holder.nameView.setText(anchor.getNickname());
		if (TextUtils.isEmpty(anchor.getPublicnotice())) {
			holder.describeView.setText(context.getResources().getString(R.string.anthor_describe_moren));
		} else {
			holder.describeView.setText(anchor.getPublicnotice());
		}

		// The tag is always shown. Label 1 or 2 takes priority over tag 5 or 6, and anything else
		// falls back to the default tag.
		holder.recommendTagView.setVisibility(View.VISIBLE);
		if (anchor.getLabel() == 1) {
			holder.recommendTagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape1));
			holder.recommendTagView.setText("抢星");
		} else if (anchor.getLabel() == 2) {
			holder.recommendTagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape2));
			holder.recommendTagView.setText("魅力");
		} else if (anchor.getTag() == 5) {
			holder.recommendTagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
			holder.recommendTagView.setText("天籁");
		} else if (anchor.getTag() == 6) {
			holder.recommendTagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
			holder.recommendTagView.setText("炫舞");
		} else {
			holder.recommendTagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.recommendTagView.setText("直播");
		}

		imageLoader.displayImage(anchor.getPhonehallposter(), holder.poster, displayOptions, null);
	}

	/**
	 * The layout is chosen by group count and position. groupIndex is set to 0 for the paired
	 * layout and 1 for the single layout, which getChildView compares on reuse.
	 */
	private View createChildView(int groupPosition, int childPosition, ChildHolder holder) {
		View mchildView = null;
		if (groupTypeList.size() == 1) {
			mchildView = View.inflate(context, R.layout.ns_livehall_attentionlist_item, null);
			initHolderViews(holder.singleHolder, mchildView);
			holder.groupIndex = 1;
		} else if (groupTypeList.size() == 2) {
			switch (groupPosition) {
			case 0:
				mchildView = View.inflate(context, R.layout.ns_livehall_mainpage_list_childitem, null);
				bindAnchorCell(holder.leftHolder, mchildView.findViewById(R.id.item_left), getAnchorAt(groupPosition, childPosition, LEFT_COLUMN));
				bindAnchorCell(holder.rightHolder, mchildView.findViewById(R.id.item_right), getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN));
				holder.groupIndex = 0;
				break;
			case 1:
				mchildView = View.inflate(context, R.layout.ns_livehall_attentionlist_item, null);
				initHolderViews(holder.singleHolder, mchildView);
				holder.groupIndex = 1;
				break;
			}
		}
		// The holder is stored as the tag so that getChildView can recover it from a recycled
		// convertView.
		mchildView.setTag(holder);
		return mchildView;
	}
}
