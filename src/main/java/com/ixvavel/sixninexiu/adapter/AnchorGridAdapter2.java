/*
 * Lays a list of anchors out two per row for a list view, so row r shows the anchors at indices 2r
 * and 2r+1. getCount derives the row count from the list size. getView inflates or reuses a row,
 * caches both cell views in a row holder through bindCell, and fills each cell with bindAnchor. It
 * also attaches click handlers that open the anchor's live room. getAnchorAt is the one place that
 * maps a row and column to a list index, and the context must be an Activity because click
 * handling and poster sizing cast it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

import java.util.List;

public class AnchorGridAdapter2 extends BaseAdapter {

	private Context context;
	private List<AnchorInfo> anchors;
	public ImageLoader imageLoader = null;

	/**
	 * Static, so each new adapter rebuilds it and replaces the options that every instance uses;
	 * the default drawable stands in while loading, for empty URIs and on failure.
	 */
	public static DisplayImageOptions imageOptions;

	/**
	 * These values only pick a branch in getAnchorAt; the right column is 2, not 1, and the index
	 * math there does not use them.
	 */
	private static final int LEFT_COLUMN = 0;
	private static final int RIGHT_COLUMN = 2;
	private Dialog dialog;

	public AnchorGridAdapter2(Context context, List<AnchorInfo> anchors, Dialog dialog) {
		this.context = context;
		this.anchors = anchors;
		this.dialog = dialog;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		imageOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren).showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	public List<AnchorInfo> getAnchors() {
		return anchors;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count gets a final half row: 5 anchors give 2 + 1 = 3 rows, while 4
		// anchors give 2.
		if ((anchors.size()) % 2 == 0) {
			return anchors.size() / 2;
		}
		return anchors.size() / 2 + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AnchorRowHolder holder;
		if (convertView == null) {
			holder = new AnchorRowHolder();
			convertView = View.inflate(context, R.layout.ns_dicovery_collect_list_childitem, null);
			bindCell(holder.left, convertView.findViewById(R.id.item_left), getAnchorAt(position, LEFT_COLUMN));
			bindCell(holder.right, convertView.findViewById(R.id.item_right), getAnchorAt(position, RIGHT_COLUMN));
			convertView.setTag(holder);
		} else {
			holder = (AnchorRowHolder) convertView.getTag();
		}
		// Listeners are replaced on every bind, not only on inflation, so a recycled row opens the
		// anchor of its current position rather than the one it first showed.
		convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click is dropped when it comes too fast, when refreshAccount returns false, or
				// when the cell has no anchor.
				if (CommonUtils.isFastClick())
					return;
				if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
					return;
				}
				if (getAnchorAt(position, LEFT_COLUMN) == null) {
					return;
				}
				AnchorInfo anchor = getAnchorAt(position, LEFT_COLUMN);
				CommonUtils.startLiveRoom(context, anchor);
			}
		});
		convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick())
					return;
				if (!EnterRoomHelper2.refreshAccount((Activity) context)) {
					return;
				}
				if (getAnchorAt(position, RIGHT_COLUMN) == null) {
					return;
				}
				AnchorInfo anchor = getAnchorAt(position, RIGHT_COLUMN);
				CommonUtils.startLiveRoom(context, anchor);
			}
		});
		// Cells are bound for reused rows too, so a row recycled from a full row still hides its
		// right cell when that anchor is missing.
		bindAnchor(getAnchorAt(position, LEFT_COLUMN), holder.left);
		bindAnchor(getAnchorAt(position, RIGHT_COLUMN), holder.right);
		// The 8dp bottom padding separates rows and is set again on every bind.
		convertView.setPadding(0, 0, 0, CommonUtils.dip2px(context, 8.0f));
		return convertView;
	}

	private class AnchorCellHolder {
		public ImageView icon;
		public TextView ownerNameView;
		public TextView attentionView;
		public View container;
		public TextView titleView;// 标题
	}

	private final class AnchorRowHolder {
		public AnchorCellHolder left = new AnchorCellHolder();
		public AnchorCellHolder right = new AnchorCellHolder();
	}

	private void bindAnchor(AnchorInfo anchor, AnchorCellHolder holder) {
		if (anchor == null) {
			// INVISIBLE rather than GONE keeps the empty cell's space in the row layout.
			holder.container.setVisibility(View.INVISIBLE);
			return;
		}
		holder.container.setVisibility(View.VISIBLE);
		holder.attentionView.setText(anchor.getUsercount());
		holder.ownerNameView.setText(anchor.getOwnernickname());
		holder.titleView.setText(anchor.getNickname());
		imageLoader.displayImage(anchor.getPhonehallposter(), holder.icon, imageOptions,null);

		// The poster height is set on each bind, and the cast requires the icon's parent to be a
		// RelativeLayout.
		RelativeLayout.LayoutParams parms = (RelativeLayout.LayoutParams) holder.icon.getLayoutParams();
		parms.height = getPosterHeight();
		holder.icon.setLayoutParams(parms);
	}

	// Cell views are looked up even for an empty cell, since the row view may be recycled for a full row
	private void bindCell(AnchorCellHolder holder, View view, AnchorInfo anchor) {
		holder.container = view;
		holder.icon = (ImageView) view.findViewById(R.id.iv_discovery_collect_icon);
		holder.ownerNameView = (TextView) view.findViewById(R.id.ns_discovery_collect_describe);// 主播
		holder.attentionView = (TextView) view.findViewById(R.id.tv_discovery_attention_num);
		holder.titleView = (TextView) view.findViewById(R.id.tv_discovery_collect_title);
	}

	private AnchorInfo getAnchorAt(int row, int column) {
		AnchorInfo anchor = null;
		switch (column) {
		case LEFT_COLUMN:
			// A left anchor exists for every row below getCount, because the count rounds up only
			// when one anchor remains for the last row.
			anchor = anchors.get(row * 2);
			break;
		case RIGHT_COLUMN:
			// Index 2r+1 exists only if the size exceeds it: with 5 anchors, row 2 asks for index
			// 5, which fails the check and yields null. Any other column value also returns null.
			if (anchors.size() > (row * 2 + 1)) {
				anchor = anchors.get(row * 2 + 1);
			} else {
				anchor = null;
			}

			break;
		}

		return anchor;
	}

	private int getPosterHeight() {
		// Height is three eighths of the screen width less 10dp, in integer math: on a 1080px
		// screen where 10dp is 30px, this gives 1050 * 3 / 8 = 393.
		return (((Activity) context).getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(context,
				10.0f))
				* 3 / 8;
	}


	private void showDialog(final AnchorInfo anchor) {
		// Shows the dialog given to the constructor when there is one.
		if (dialog != null) {
			dialog.show();
		}
	}

}
