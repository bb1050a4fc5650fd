/*
 * Lays out a list of anchors two per row in a ListView, so row n shows list items 2n and 2n+1.
 * getAnchorAt maps a row and column to an item, and bindAnchor fills one half-row card or hides it
 * when there is no item. Tapping a card opens its room through CommonUtils.enterWwjRoom, after a
 * fast-click check and an account refresh. The context must be an Activity, since the click
 * handlers and getCardWidth cast it.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.WwjAnchor;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class WwjAnchorAdapter extends BaseAdapter {

	/**
	 * Column selectors for getAnchorAt; their values only pick a branch and are not index offsets.
	 */
	private final static int LEFT_COLUMN = 0;

	private final static int RIGHT_COLUMN = 2;

	private List<WwjAnchor> anchors;

	private Context context;

	public ImageLoader imageLoader = null;

	public DisplayImageOptions displayOptions;

	private static final String TAG = "TypePageAdapter";
	
	public WwjAnchorAdapter(Context context, List<WwjAnchor> anchors){
		this.context = context;
		this.anchors = anchors;
		
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren)
				.showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.build();
	}
	
	/**
	 * Counts the rows needed at two cards each, rounded up: 6 anchors give 3 rows, and 5 anchors
	 * also give 3 rows, with an empty right half in the last row.
	 */
	@Override
	public int getCount() {
		if(anchors.size() % 2 == 0){
			return anchors.size()/2;
		}
		return anchors.size()/2 + 1;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null and getItemId returns 0 because a row holds two anchors; the rows
		// are filled through getAnchorAt instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	

	private class AnchorCardHolder{
		public View itemView;
		public ImageView cover;
		public ImageView statusIcon;
		public TextView nameView;
		public TextView countView;
	}
	
	/**
	 * Pairs the two card holders of one row and is stored as the row view's tag.
	 */
	private final class RowHolder {
		public AnchorCardHolder left = new AnchorCardHolder();
		public AnchorCardHolder right = new AnchorCardHolder();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RowHolder row;
		if(convertView == null){
			row = new RowHolder();
			convertView = View.inflate(context, R.layout.ns_wwj_list_item, null);
			initHolder(row.left, convertView.findViewById(R.id.item_left), getAnchorAt(position, LEFT_COLUMN));
			initHolder(row.right, convertView.findViewById(R.id.item_right), getAnchorAt(position, RIGHT_COLUMN));
			convertView.setTag(row);
		}else{
			row = (RowHolder)convertView.getTag();
		}
		// Listeners are attached on every getView so they capture the current row position. Each
		// one reads the anchor again at tap time and does nothing if that slot is empty.
		convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick())
					return;
				
				// Entry stops when EnterRoomHelper2.refreshAccount returns false.
				if (!EnterRoomHelper2.refreshAccount((Activity)context))
					return;
				
				if(getAnchorAt(position, LEFT_COLUMN) == null)
					return;
				
				WwjAnchor anchor = getAnchorAt(position, LEFT_COLUMN);
				CommonUtils.enterWwjRoom(WwjAnchorAdapter.this.context, anchor);
			}
		});
		convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (CommonUtils.isFastClick())
					return;
				
				if (!EnterRoomHelper2.refreshAccount((Activity)context))
					return;
				
				if(getAnchorAt(position, RIGHT_COLUMN) == null)
					return;
				
				WwjAnchor anchor = getAnchorAt(position, RIGHT_COLUMN);
				CommonUtils.enterWwjRoom(WwjAnchorAdapter.this.context, anchor);
			}
		});
		// Both halves are bound every time, so a missing right anchor hides the right card of a
		// recycled row.
		bindAnchor(getAnchorAt(position, LEFT_COLUMN), row.left);
		bindAnchor(getAnchorAt(position, RIGHT_COLUMN), row.right);
		
		return convertView;
	}
	
	private void bindAnchor(WwjAnchor anchor, AnchorCardHolder holder){
		if(anchor == null){
			// INVISIBLE rather than GONE keeps the empty half's space, so the left card keeps its
			// width.
			holder.itemView.setVisibility(View.INVISIBLE);
			return;
		}
		holder.itemView.setVisibility(View.VISIBLE);
		holder.nameView.setText(anchor.getName());
		holder.countView.setText(anchor.getUserCount() + "人围观");
		
		// Status values other than 0, 1 and 2 leave whatever icon a recycled card showed before.
		switch(anchor.getStatus()){
		case 0:
			holder.statusIcon.setImageResource(R.drawable.ic_wwj_status_idle);
			break;
		case 1:
			holder.statusIcon.setImageResource(R.drawable.ic_wwj_status_use);
			break;
		case 2:
			holder.statusIcon.setImageResource(R.drawable.ic_wwj_status_maintain);
			break;
		}
		
		// The cover is reloaded only when the image URL in its tag changes. Its height is set to
		// the card width at the same time, which makes the cover square.
		if (holder.cover.getTag() == null || !holder.cover.getTag().equals(anchor.getImage())) {
			imageLoader.displayImage(anchor.getImage(), holder.cover, displayOptions, null);
			ViewGroup.LayoutParams lp = holder.cover.getLayoutParams();
			lp.height = getCardWidth();
			holder.cover.setLayoutParams(lp);
			holder.cover.setTag(anchor.getImage());
		}
	}
	
	private void initHolder(AnchorCardHolder holder, View rootView, WwjAnchor anchor){
		holder.itemView = rootView;
		holder.cover = (ImageView)rootView.findViewById(R.id.iv_wwj_avatar);
		holder.statusIcon = (ImageView)rootView.findViewById(R.id.iv_wwj_status);
		holder.nameView = (TextView)rootView.findViewById(R.id.anchor_name);
		holder.countView = (TextView)rootView.findViewById(R.id.anchor_count);
	}
	
	/**
	 * Left maps to index position*2 and right to position*2+1; e.g. row 2 maps to items 4 and 5,
	 * and with 5 anchors the right one is null. Any other column value returns null.
	 */
	private WwjAnchor getAnchorAt(int position, int column){
		switch(column){
		case LEFT_COLUMN:
			WwjAnchor anchor = null;
			if(anchors != null && anchors.size() > position * 2)
				anchor = anchors.get(position * 2);
			return anchor;
		case RIGHT_COLUMN:
			WwjAnchor rightAnchor = null;
			if(anchors != null && anchors.size() > position * 2 + 1)
				rightAnchor = anchors.get(position * 2 + 1);
			return rightAnchor;
		}
		return null;
	}
	
	/**
	 * Half of the screen width after subtracting 22 dp, converted to pixels by CommonUtils.dip2px.
	 * For example, on a 1080 px screen where that conversion gives 66 px, the result is (1080 -
	 * 66) / 2 = 507 px.
	 */
	private int getCardWidth(){
		return (((Activity)context).getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(context, 22)) / 2;
	}
}
