/*
 * Shows a list of anchors as a two-column grid inside a single expandable-list group, whose header
 * carries a title and a tab-dependent label. Each child row covers two consecutive list entries:
 * getChildrenCount rounds the entry count up to whole rows, getAnchor maps a row and a column to a
 * list index, and bindCell fills or hides each cell. Row views are recycled through a RowHolder
 * tag that is set when a row is first inflated. Clicks on either cell look the anchor up again at
 * click time before opening its live room. The context must be an Activity, because the click
 * handlers and the cell sizing cast it.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class AnchorGridAdapter extends BaseExpandableListAdapter {

	/**
	 * Column keys used only as switch cases in getAnchor; the list index is computed from
	 * childPosition, not from these values.
	 */
	private static final int COLUMN_LEFT = 0;
	private static final int COLUMN_RIGHT = 2;

	private List<AnchorInfo> anchors;
	private Context context;

	private int tabType;
	private String title;

	/** 图片下载 */
	public ImageLoader imageLoader = null;
	/**
	 * Rounds the image, shows the default drawable for an empty URI, on failure and while loading,
	 * clears the view before each load and caches on disk; built once per adapter.
	 */
	public DisplayImageOptions imageOptions;

	public AnchorGridAdapter(Context context, String title, int tabType, List<AnchorInfo> anchors) {
		this.context = context;
		this.anchors = anchors;
		this.tabType = tabType;
		this.title = title;
		initImageOptions();
	}

	private void initImageOptions() {
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(200)).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren).showStubImage(R.drawable.anthor_moren)
				.resetViewBeforeLoading(true).cacheOnDisk(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	@Override
	public int getGroupCount() {
		// Everything lives in one group, so groupPosition is ignored by the other methods.
		return 1;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Rounds up to whole rows: 5 entries give 5/2 = 2, plus 1, so 3 rows, and the last row has
		// only a left cell. The list must be non-null here.
		if (anchors.size() % 2 == 0)
			return anchors.size() / 2;
		else
			return (anchors.size() / 2) + 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupHolder groupHolder;
		View view = convertView;
		if (null == view) {
			groupHolder = new GroupHolder();
			view = View.inflate(context, R.layout.ns_livehall_mainpage_list_groupitem, null);
			groupHolder.titleView = (TextView) view.findViewById(R.id.group_title);
			groupHolder.enterView = (TextView) view.findViewById(R.id.group_enter);
			view.setTag(groupHolder);
		}
		groupHolder = (GroupHolder) view.getTag();
		groupHolder.titleView.setText(title);
		// Puts a down arrow at the end of the header text slot, then shows a fixed label for tab
		// types 1 to 4; any other tabType leaves the text as it was.
		groupHolder.enterView.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.icon_more_down), null);
		switch (tabType) {
		case 1:
			groupHolder.enterView.setText("综合推荐");
			break;
		case 2:
			groupHolder.enterView.setText("在线人数");
			break;
		case 3:
			groupHolder.enterView.setText("播主等级");
			break;
		case 4:
			groupHolder.enterView.setText("最近开播");
			break;
		}		
		return view;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		RowHolder holder;
		View view = convertView;
		// Cell sub-views are looked up only when a row is first inflated; later binds reuse them
		// from the RowHolder tag.
		if (null == view) {
			holder = new RowHolder();
			view = View.inflate(context, R.layout.ns_livehall_mainpage_list_childitem, null);
			initCellViews(holder.left, view.findViewById(R.id.item_left), getAnchor(groupPosition, childPosition, COLUMN_LEFT));
			initCellViews(holder.right, view.findViewById(R.id.item_right), getAnchor(groupPosition, childPosition, COLUMN_RIGHT));
			view.setTag(holder);
		} else {
			holder = (RowHolder) view.getTag();
		}

		// Listeners are replaced on every bind so that they capture the current childPosition. The
		// anchor is fetched again on click, so a click on an empty cell does nothing.
		view.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignores rapid repeated taps, and stops if refreshAccount returns false.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
					return;
				}
				if (getAnchor(groupPosition, childPosition, COLUMN_LEFT) == null) {
					return;
				}
				AnchorInfo info = getAnchor(groupPosition, childPosition, COLUMN_LEFT);
				CommonUtils.startLiveRoom(context, info);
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
				if (getAnchor(groupPosition, childPosition, COLUMN_RIGHT) == null) {
					return;
				}
				AnchorInfo info = getAnchor(groupPosition, childPosition, COLUMN_RIGHT);
				// Unlike the left cell, the right cell passes room id, status and nickname
				// explicitly, with a room type of 0.
				CommonUtils.startLiveRoom(context, 0, info.getRid(), info.getStatus(), info.getNickname());
			}
		});
		bindCell(getAnchor(groupPosition, childPosition, COLUMN_LEFT), holder.left);
		bindCell(getAnchor(groupPosition, childPosition, COLUMN_RIGHT), holder.right);
		return view;
	}

	private void initCellViews(final AnchorCellHolder holder, View view, AnchorInfo anchorinfo) {
		holder.container = view;
		holder.icon = (ImageView) view.findViewById(R.id.icon);
		holder.nameView = (TextView) view.findViewById(R.id.anchor_name);
		holder.countView = (TextView) view.findViewById(R.id.anchor_count);
		holder.tagView = (TextView) view.findViewById(R.id.recommend_anthor_Tag);
	}

	/**
	 * Maps row r to index 2r for the left column and 2r+1 for the right: row 2 gives 4 and 5. An
	 * index past the end, a null list or an unknown column gives null.
	 */
	private AnchorInfo getAnchor(int groupPosition, int childPosition, int column) {
		switch (column) {
		case COLUMN_LEFT:
			if (anchors != null && anchors.size() > childPosition * 2) {
				return anchors.get(childPosition * 2);
			} else {
				return null;
			}
		case COLUMN_RIGHT:
			if (anchors != null && anchors.size() > (childPosition * 2 + 1)) {
				return anchors.get(childPosition * 2 + 1);
			} else {
				return null;
			}
		default:
			return null;
		}
	}

	private void bindCell(AnchorInfo info, AnchorCellHolder holder) {
		// INVISIBLE rather than GONE keeps the empty cell's space, so a half-filled last row keeps
		// its layout.
		if (info == null) {
			holder.container.setVisibility(View.INVISIBLE);
			return;
		} else {
			holder.container.setVisibility(View.VISIBLE);
		}
		holder.countView.setText(info.getUsercount() + "在线");
		holder.nameView.setText(info.getNickname());

		holder.tagView.setVisibility(View.VISIBLE);
		// Labels 1, 2 and 3 each pick their own color and text; any other value, including 0,
		// falls back to the fourth style, so the tag is always shown.
		if (info.getLabel() == 1) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape1));
			holder.tagView.setText("抢星");
		} else if (info.getLabel() == 2) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape2));
			holder.tagView.setText("魅力");
		} else if (info.getLabel() == 3) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
			holder.tagView.setText("好声音");
		} else {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			holder.tagView.setText("直播");
		}
 
		// The icon's tag holds the last poster URL loaded into it, so rebinding the same anchor
		// skips a reload. A new URL loads the image and also resets the icon height.
		if (holder.icon.getTag() == null || !holder.icon.getTag().equals(info.getPhonehallposter())) {
			imageLoader.displayImage(info.getPhonehallposter(), holder.icon, imageOptions, null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
			layoutParams.height = getCellHeight();
			holder.icon.setLayoutParams(layoutParams);
			holder.icon.setTag(info.getPhonehallposter());
		}
	}

	private int getCellHeight() {
		// Height is three eighths of the screen width minus a 10dp margin. With a 1080px screen
		// and a dip2px result of 30: (1080 - 30) * 3 / 8 = 393 by integer division.
		int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
		float jianju = CommonUtils.dip2px(context, 10f);
		width = (int) (width - jianju);
		return width * 3 / 8;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// The list does not select rows; taps are handled by each cell's own listener.
		return false;
	}

	private final class GroupHolder {
		public TextView titleView;
		public TextView enterView;
	}

	/**
	 * Holds both cells of a row; its constructor creates the cell holders that initCellViews then
	 * fills.
	 */
	private final class RowHolder {
		public RowHolder() {
			left = new AnchorCellHolder();
			right = new AnchorCellHolder();
		}

		public AnchorCellHolder left;
		public AnchorCellHolder right;
	}

	private class AnchorCellHolder {
		public View container;
		public ImageView icon;
		public TextView nameView;
		public TextView countView;
		public TextView tagView;
	}
}
