/*
 * Feeds an expandable list in which each group is an anchor category and each child row shows two
 * anchors side by side. The constructor takes six anchor lists, one per category id from 0 to 5.
 * trimOrRemoveGroup then cuts each list to an even length, or drops the category from titles and
 * groupIds when the list holds fewer than two anchors. After that, group positions index titles
 * and groupIds, and getAnchorList maps a group's id back to its list, so position and id differ
 * once any category is dropped. Child row n reads list indexes 2n and 2n+1 through getAnchorAt,
 * and bindAnchor fills each half.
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
import com.ixvavel.sixninexiu.common.util.EntryCheckUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class LiveHallAdapter extends BaseExpandableListAdapter {

	public DisplayImageOptions displayOptions;

	/**
	 * categoryNames and categoryIds are parallel arrays: index i of each describes the same
	 * category, and the id also selects that category's list in getAnchorList.
	 */
	private String[] categoryNames = new String[] { "天籁", "歌唱", "舞蹈", "畅聊", "游戏", "乐器" };
	private int[] categoryIds = new int[] { 0, 1, 2, 3, 4, 5 };

	public ImageLoader imageLoader = null;

	private static final int LEFT_COLUMN = 0;
	/**
	 * RIGHT_COLUMN only acts as a selector in getAnchorAt; its value 2 is not an offset, because
	 * the right item comes from index 2n+1.
	 */
	private static final int RIGHT_COLUMN = 2;

	private Context context;
	/**
	 * titles and groupIds shrink together in trimOrRemoveGroup, so a given position addresses the
	 * same category in both lists.
	 */
	private List<String> titles = new ArrayList<String>();
	private List<Integer> groupIds = new ArrayList<Integer>();

	/**
	 * These hold the caller's list objects themselves, so the trimming in initialize removes items
	 * that the caller also sees.
	 */
	private List<AnchorInfo> groupOneAnchors;
	private List<AnchorInfo> groupTwoAnchors;
	private List<AnchorInfo> groupThreeAnchors;
	private List<AnchorInfo> groupFourAnchors;
	private List<AnchorInfo> groupFiveAnchors;
	private List<AnchorInfo> groupSixAnchors;

	public LiveHallAdapter(Context context, List<AnchorInfo> groupOneAnchors, List<AnchorInfo> groupTwoAnchors,
			List<AnchorInfo> groupThreeAnchors, List<AnchorInfo> groupFourAnchors, List<AnchorInfo> groupFiveAnchors,
			List<AnchorInfo> groupSixAnchors) {

		for (int i = 0; i < categoryNames.length; i++) {
			titles.add(categoryNames[i]);
			groupIds.add(categoryIds[i]);
		}

		this.context = context;
		this.groupOneAnchors = groupOneAnchors;
		this.groupTwoAnchors = groupTwoAnchors;
		this.groupThreeAnchors = groupThreeAnchors;
		this.groupFourAnchors = groupFourAnchors;
		this.groupFiveAnchors = groupFiveAnchors;
		this.groupSixAnchors = groupSixAnchors;

		// initialize trims through the fields, so it must run after all six lists have been
		// stored.
		initialize();
	}

	private void initialize() {
		trimOrRemoveGroup(groupOneAnchors, categoryNames[0], categoryIds[0]);
		trimOrRemoveGroup(groupTwoAnchors, categoryNames[1], categoryIds[1]);
		trimOrRemoveGroup(groupThreeAnchors, categoryNames[2], categoryIds[2]);
		trimOrRemoveGroup(groupFourAnchors, categoryNames[3], categoryIds[3]);
		trimOrRemoveGroup(groupFiveAnchors, categoryNames[4], categoryIds[4]);
		trimOrRemoveGroup(groupSixAnchors, categoryNames[5], categoryIds[5]);

		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();

		// One placeholder drawable covers the loading, empty-URL and failed cases; RGB_565 and
		// in-sample scaling lower the memory used by each poster.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	/**
	 * Because every kept list has even length, each row has an anchor in both halves; the view
	 * lookups for a half happen only when the row is first inflated, and recycled rows reuse the
	 * holder stored in the tag.
	 */
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		RowHolder rowHolder;
		if (convertView == null) {
			rowHolder = new RowHolder();
			convertView = View.inflate(context, R.layout.ns_livehall_mainpage_list_childitem, null);

			View first = convertView.findViewById(R.id.item_left);
			initChildHolder(rowHolder.left, first, getAnchorAt(groupPosition, childPosition, LEFT_COLUMN));
			View second = convertView.findViewById(R.id.item_right);
			initChildHolder(rowHolder.right, second, getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN));
			convertView.setTag(rowHolder);
		} else {
			rowHolder = (RowHolder) convertView.getTag();
		}

		// Listeners are set on every bind, not only on creation, because the captured
		// groupPosition and childPosition change when the view is recycled for another row.
		convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is ignored when it comes too soon after the last one or when
				// EntryCheckUtil.canEnter refuses; the cast requires the adapter's context to be
				// an Activity.
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (!EntryCheckUtil.canEnter((Activity) context)) {
					return;
				}
				// The anchor is looked up again at click time, so the click uses the list as it is
				// then and not as it was at bind time.
				if (getAnchorAt(groupPosition, childPosition, LEFT_COLUMN) == null) {
					return;
				}
				AnchorInfo info = getAnchorAt(groupPosition, childPosition, LEFT_COLUMN);
				CommonUtils.startLiveRoom(context, info);
			}
		});

		convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick()) {
					return;
				}
				if (!EntryCheckUtil.canEnter((Activity) context)) {
					return;
				}

				if (getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN) == null) {
					return;
				}
				AnchorInfo info = getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN);
				CommonUtils.startLiveRoom(context, info);
			}
		});

		bindAnchor(getAnchorAt(groupPosition, childPosition, LEFT_COLUMN), rowHolder.left);
		bindAnchor(getAnchorAt(groupPosition, childPosition, RIGHT_COLUMN), rowHolder.right);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		// Each row holds two anchors, so a trimmed list of 6 gives 3 rows. The position is first
		// turned into an id, because dropped categories shift positions.
		return getAnchorList(groupIds.get(groupPosition)).size() / 2;
	}

	public Object getGroup(int groupPosition) {
		return null;
	}

	public int getGroupCount() {
		return titles.size();
	}

	public long getGroupId(int groupPosition) {
		// Returns the category id, not the position: if the first category was dropped, position 0
		// returns id 1.
		return groupIds.get(groupPosition);
	}

	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		if (convertView == null) {
			groupHolder = new GroupHolder();
			convertView = View.inflate(context, R.layout.ns_livehall_mainpage_list_groupitem, null);
			groupHolder.title = (TextView) convertView.findViewById(R.id.group_title);
			groupHolder.enterButton = (TextView) convertView.findViewById(R.id.group_enter);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		groupHolder.title.setText(titles.get(groupPosition));
		groupHolder.enterButton.setText("更多");

		return convertView;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	private final class GroupHolder {
		public ImageView icon;
		public TextView title;
		public TextView enterButton;
	}

	private final class RowHolder {
		public AnchorItemHolder left = new AnchorItemHolder();
		public AnchorItemHolder right = new AnchorItemHolder();
	}

	// Drops an odd trailing anchor so rows stay full; removes the group when it has fewer than two anchors
	private void trimOrRemoveGroup(List<AnchorInfo> anchors, String name, int id) {
		if (anchors != null && anchors.size() > 1) {
			int size = anchors.size();
			// Example: 5 anchors make size % 2 == 1, so index 4 is removed, leaving 4 anchors,
			// which is two rows.
			if (size % 2 == 1) {
				anchors.remove(size - 1);
			}
		} else {
			if (anchors != null) {
				anchors.clear();
			}
			titles.remove(name);
			// Integer.valueOf forces List.remove(Object); a plain int would call remove(int index)
			// and delete by position.
			groupIds.remove(Integer.valueOf(id));
		}
	}

	/**
	 * The parameter is a category id, not a group position; any id outside 0 to 5 yields null.
	 */
	private List<AnchorInfo> getAnchorList(int build) {
		List<AnchorInfo> anchors = null;
		switch (build) {
			case 0:
				anchors = groupOneAnchors;
				break;
			case 1:
				anchors = groupTwoAnchors;
				break;
			case 2:
				anchors = groupThreeAnchors;
				break;
			case 3:
				anchors = groupFourAnchors;
				break;
			case 4:
				anchors = groupFiveAnchors;
				break;
			case 5:
				anchors = groupSixAnchors;
				break;
			default:
				anchors = null;
				break;
		}
		return anchors;
	}

	/**
	 * Gives the category id of the group at this position, or -1 for an id outside 0 to 5; with
	 * the first category dropped, position 0 gives 1.
	 */
	public int getCategoryIndex(int groupPosition) {
		int type = -1;
		switch (groupIds.get(groupPosition)) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 3:
				type = 3;
				break;
			case 4:
				type = 4;
				break;
			case 5:
				type = 5;
				break;
			default:
				break;
		}
		return type;
	}

	private class AnchorItemHolder {

		public View rootView;
		public ImageView avatar;
		public TextView nameView;
		public TextView countView;
		public TextView liveTag;
	}


	private void initChildHolder(AnchorItemHolder anchorItemHolder, View view, AnchorInfo info) {
		anchorItemHolder.rootView = view;
		if (info == null) {
			return;
		}
		anchorItemHolder.avatar = (ImageView) view.findViewById(R.id.icon);
		anchorItemHolder.nameView = (TextView) view.findViewById(R.id.anchor_name);
		anchorItemHolder.countView = (TextView) view.findViewById(R.id.anchor_count);
		anchorItemHolder.liveTag = (TextView) view.findViewById(R.id.recommend_anthor_Tag);
	}

	/**
	 * Example: childPosition 2 reads index 4 for the left column and index 5 for the right. The
	 * result is null when the list is null, too short, or the column selector is unknown.
	 */
	private AnchorInfo getAnchorAt(int groupPosition, int childPosition, int type) {
		List<AnchorInfo> anchorList = getAnchorList(groupIds.get(groupPosition));
		AnchorInfo info = null;
		switch (type) {
			case LEFT_COLUMN:
				if (anchorList != null && anchorList.size() > childPosition * 2) {
					info = anchorList.get(childPosition * 2);
				}
				break;
			case RIGHT_COLUMN:
				if (anchorList != null && anchorList.size() > childPosition * 2 + 1) {
					info = anchorList.get(childPosition * 2 + 1);
				}
				break;
			default:
				info = null;
				break;
		}
		return info;
	}

	private void bindAnchor(AnchorInfo anchor, AnchorItemHolder itemHolder) {
		if (anchor == null) {
			// INVISIBLE rather than GONE keeps the empty half's space in the row.
			itemHolder.rootView.setVisibility(View.INVISIBLE);
			return;
		}
		itemHolder.rootView.setVisibility(View.VISIBLE);

		itemHolder.countView.setText(anchor.getUsercount() + "在线");
		itemHolder.nameView.setText(anchor.getNickname());
		/* 设置左上角标签 */
        if (anchor.getStatus() == 1) {
        	// Only status 1 shows the live label; every other status hides it with GONE.
        	itemHolder.liveTag.setVisibility(View.VISIBLE);
			itemHolder.liveTag.setText("直播");
			itemHolder.liveTag.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
		} else {
			itemHolder.liveTag.setVisibility(View.GONE);
		}

		// The avatar's tag holds the poster URL last requested for it; when it matches, the reload
		// and the resize are both skipped.
		if (itemHolder.avatar.getTag() != null && itemHolder.avatar.getTag().equals(anchor.getPhonehallposter())) {

		} else {
			imageLoader.displayImage(anchor.getPhonehallposter(), itemHolder.avatar, displayOptions, null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.avatar.getLayoutParams();
			layoutParams.height = getPosterHeight();
			itemHolder.avatar.setLayoutParams(layoutParams);
			itemHolder.avatar.setTag(anchor.getPhonehallposter());
		}

	}

	/**
	 * Example: with a 1080 px wide display and 10 dp equal to 30 px, (1080 - 30) * 3 / 8 = 393
	 * after integer division.
	 */
	private int getPosterHeight() {
		return (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(
				context, 10.0f)) * 3 / 8;
	}
}
