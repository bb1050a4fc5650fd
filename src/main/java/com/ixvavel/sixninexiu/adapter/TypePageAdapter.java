/*
 * Shows anchors two per list row, in a left cell and a right cell. getCount returns ceil(n/2)
 * rows. findAnchor maps a row and an offset constant to index 2·row or 2·row+1, and returns null
 * past the end. getView binds both cells through bindAnchor, which hides a cell that has no
 * anchor. Its click listeners look the anchor up again and open its live room, after a
 * fast-double-click guard and an account check. showLabel and showWinNum are fixed at
 * construction; they choose the tag texts and colours and whether PK win counts appear.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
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
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 主播适配器，该适配器中的每一个item只有两列
 * 
 */
public class TypePageAdapter extends BaseAdapter {

	
	/**
	 * This is a flat list that the rows slice into consecutive pairs; it is held by reference.
	 */
	private List<AnchorInfo> anchors;
	private Context context;
	
	private static final String TAG = "TypePageAdapter";
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options;
	
	/**
	 * 左列主播的偏移标识
	 */
	private static final int LEFT_OFFSET = 0;
	
	/**
	 * 右列主播的偏移标识
	 */
	private static final int RIGHT_OFFSET = 2;
	
	private boolean showLabel = false; //是否显示主播标签
	
	/**
	 * When true, anchors with at least 3 PK wins show a count badge.
	 */
	private boolean showWinNum = false;

	/**
	 * This constructor leaves showWinNum false, so win badges stay hidden.
	 */
	public TypePageAdapter(Context context, List<AnchorInfo> anchors,
			boolean showLabel) {
		this.context = context;
		this.showLabel = showLabel;
		this.anchors = anchors;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}
	
	/**
	 * 构造方法
	 * @param context
	 * @param anchors
	 * @param showLabel
	 * @param showWinNum
	 */
	public TypePageAdapter(Context context, List<AnchorInfo> anchors,
			boolean showLabel, boolean showWinNum) {
		this.context = context;
		this.showLabel = showLabel;
		this.showWinNum = showWinNum;
		this.anchors = anchors;
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		options = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.anthor_moren)
				.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
				.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
	}

	
	/**
	 * 重写getCount方法
	 * 每行显示两个主播，行数为主播数量的一半（向上取整）
	 */
	@Override
	public int getCount() {
		// Worked example: 5 anchors gives 5 % 2 = 1, so 2 + 1 = 3 rows, and the last row has only
		// a left cell; 4 anchors gives 2 rows. Unlike findAnchor, this method needs a non-null
		// list.
		int size = anchors.size();
		return size % 2 == 0 ? size / 2 : size / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * 每一行显示左右两个主播item
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = convertView;
		AnchorPairHolder holder = null;
		// Both cell holders are filled only when the row is first inflated; recycled rows reuse
		// the stored AnchorPairHolder.
		if (v == null) {
			holder = new AnchorPairHolder();
			v = View.inflate(context, R.layout.ns_livehall_mainpage_list_childitem, null);
			initHolder(holder.left, v.findViewById(R.id.item_left),
					findAnchor(position, LEFT_OFFSET));
			initHolder(holder.right, v.findViewById(R.id.item_right),
					findAnchor(position, RIGHT_OFFSET));
			v.setTag(holder);
		} else {
			holder = (AnchorPairHolder) v.getTag();
		}

		//listview的每一行有左右两个item，分别设置点击事件

		v.findViewById(R.id.item_left).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//防止快速点击的操作
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						// A false result from refreshAccount aborts entry. The context must be an
						// Activity for this cast.
						if(!EnterRoomHelper2.refreshAccount((Activity) context)){
							return;
						}
						// The anchor is looked up again at click time from the current list, so
						// the click opens whatever anchor is at index 2·row when tapped.
						if (findAnchor(position, LEFT_OFFSET) == null) {
							return;
						}

						AnchorInfo host = findAnchor(position, LEFT_OFFSET);
						CommonUtils.startLiveRoom(context, host);
					}
				});
		v.findViewById(R.id.item_right).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						//防止快速点击的操作
						if(CommonUtils.isFastDoubleClick()){
							return;
						}
						if(!EnterRoomHelper2.refreshAccount((Activity) context)){
							return;
						}
						//如果没有对应的主播，直接返回
						if (findAnchor(position, RIGHT_OFFSET) == null) {
							return;
						}

						// For the right cell this is index 2·row+1; it is null in the last row of
						// an odd-sized list, and the check above handles that case.
						AnchorInfo host = findAnchor(position, RIGHT_OFFSET);

						CommonUtils.startLiveRoom(context, host);
					}
				});
		
		// bindAnchor accepts null and hides that cell, so the missing right cell of an odd last
		// row needs no special case here.
		bindAnchor(findAnchor(position, LEFT_OFFSET), holder.left);
		bindAnchor(findAnchor(position, RIGHT_OFFSET), holder.right);
		return v;
	}

	/**
	 * 该方法设置item的内容
	 * @param anchor AnchorInfo为主播信息类
	 * @param holder AnchorViewHolder为视图类
	 */
	private void bindAnchor(AnchorInfo anchor, AnchorViewHolder holder) {
		if (anchor == null) {
			// INVISIBLE rather than GONE keeps the empty cell's half of the row, so the left cell
			// keeps its width.
			holder.root.setVisibility(View.INVISIBLE);
			return;
		}
		holder.root.setVisibility(View.VISIBLE);
		/* 主播姓名 */
		holder.nameView.setText(anchor.getNickname());
		LogUtil2.d(TAG, "host.getIsPlay()" + anchor.getStatus() + ":::" + showLabel);
		//如果显示主播标签的话，我们对其的显示显示进行处理
		if(showLabel){
			// In this branch, label values 1 and 2 take priority over tags 5 and 6, and anything
			// else shows the default live text. countView and topIcon are not touched here.
			// Example: label 0 and tag 5 give the 天籁 text on colour shape3.
			holder.tagView.setVisibility(View.VISIBLE);
			//显示主播分类值为1的情况
			if(anchor.getLabel() == 1){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape1));
				holder.tagView.setText("抢星");
			}
			//显示主播分类值为2的情况
			else if(anchor.getLabel() == 2){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape2));
				holder.tagView.setText("魅力");
			}
			//显示主播标签为天籁的情况
			else if(anchor.getTag() == 5){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
				holder.tagView.setText("天籁");
			}
			//显示主播标签为炫舞的情况
			else if(anchor.getTag() == 6){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
				holder.tagView.setText("炫舞");
			}else{
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
				holder.tagView.setText("直播");
			}
		}else{

			//显示主播标签的默认情况
			holder.tagView.setVisibility(View.VISIBLE);
			// countView is first set from status, and the online and offline branches below set it
			// again. For tags 5 and 6 this first value is the one kept. Example: status 1 and
			// usercount 120 give "120在线"; status 0 and fanscount 8 give "8粉丝".
			holder.topIcon.setVisibility(View.INVISIBLE);
			holder.countView.setText(anchor.getStatus() == 1 ? anchor.getUsercount() + "在线" : anchor.getFanscount() + "粉丝");
			//主播标签为天籁
			if(anchor.getTag() == 5){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
				holder.tagView.setText("天籁");
			}
			//主播标签为炫舞
			else if(anchor.getTag() == 6){
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape3));
				holder.tagView.setText("炫舞");
			}
			//主播处于在线的状态
			else if(anchor.getStatus() == 1){
				//人气数量
				holder.countView.setText(anchor.getUsercount() + "在线");

				//主播标签为置顶
				if(anchor.getIsTop() == 1){
					// An online anchor with isTop 1 shows the pinned text and the top icon. Other
					// online anchors get the live text with the icon hidden, and both cases use
					// colour shape4.
					holder.tagView.setText("置顶");
					holder.topIcon.setVisibility(View.VISIBLE);
				}
				//主播标签为直播
				else{
					holder.tagView.setText("直播");
					holder.topIcon.setVisibility(View.INVISIBLE);
				}
				holder.tagView.setBackgroundColor(context.getResources().getColor(R.color.anchor_lable_shape4));
			}
			//显示主播标签的主播状态为不在线的情况
			else{
				//粉丝数量
				holder.countView.setText(anchor.getFanscount() + "粉丝");
				// Offline anchors without tag 5 or 6 have the tag removed from the layout
				// entirely.
				holder.tagView.setVisibility(View.GONE);
				holder.topIcon.setVisibility(View.INVISIBLE);
			}
		}

		//展示pk赢的次数
		if(showWinNum && anchor.getWinnum() >= 3){
			// The badge shows from 3 wins up. Below 10 the number gets a leading space, so 7
			// becomes " 7" and 12 stays "12".
			holder.pkRecordView.setVisibility(View.VISIBLE);

			//显示pk的数量为10以上的情况
			if(anchor.getWinnum() >= 10){
				holder.pkRecordView.setText("" + anchor.getWinnum());
			}
			//显示pk的数量为10以内的情况
			else{
				holder.pkRecordView.setText(" " + anchor.getWinnum());
			}
		}else{
			holder.pkRecordView.setVisibility(View.GONE);
		}

		/* 主播封面-如果封面图片相同，就不需要加载了 */
		if (holder.image.getTag() == null
				|| !holder.image.getTag().equals(anchor.getPhonehallposter())) {
			// The image tag stores the last poster URL bound to this cell. The image is reloaded
			// and its height recomputed only when the URL differs, so rebinding the same anchor
			// does not restart the load.
			imageLoader.displayImage(anchor.getPhonehallposter(),
					holder.image, options , null);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.image
					.getLayoutParams();
			layoutParams.height = this.getItemHeight();
			holder.image.setLayoutParams(layoutParams);
			holder.image.setTag(anchor.getPhonehallposter());
		}
	}

	/**
	 * Collects one cell's child views into its holder; it runs once per inflated row, once for
	 * each side.
	 */
	private void initHolder(AnchorViewHolder holder, View v, AnchorInfo anchor) {
		holder.root = v;
		holder.image = (ImageView) v.findViewById(R.id.icon);
		holder.topIcon = (ImageView) v.findViewById(R.id.icon_top);
		holder.nameView = (TextView) v.findViewById(R.id.anchor_name);
		holder.countView = (TextView) v.findViewById(R.id.anchor_count);
		holder.tagView = (TextView) v.findViewById(R.id.recommend_anthor_Tag);
		holder.pkRecordView = (TextView) v.findViewById(R.id.tv_pk_record);
	}

	/**
	 * 获取封面图片的高度
	 * @return
	 */
	private int getItemHeight() {
		// Cover height is (screen width minus 10dp) × 3/8, using integer division. Example: 1080px
		// width at density 3 gives 1080 − 30 = 1050, then 1050 × 3 / 8 = 393. That is three
		// quarters of each 525px half-width cell.
		return (((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth() - CommonUtils.dip2px(context, 10.0F)) * 3 / 8;
	}

	/**
	 * 根据行号和偏移量获取对应的主播，没有则返回null
	 * @param row
	 * @param offset
	 * @return
	 */
	private AnchorInfo findAnchor(int row, int offset) {
		AnchorInfo anchor = null;
		switch (offset) {
		case LEFT_OFFSET:
			// A null list or an index at or past the end yields null. Row 2 with 5 anchors gives
			// left index 4, which exists, and right index 5, which does not.
			if (anchors != null && anchors.size() > row * 2) {
				anchor = anchors.get(row * 2);
			}
			break;
		case RIGHT_OFFSET:
			if (anchors != null && anchors.size() > row * 2 + 1) {
				anchor = anchors.get(row * 2 + 1);
			}
			break;

		// Any offset other than the two constants returns null.
		default:
			return null;
		}
		return anchor;
	}

	/**
	 * 单个item的通用操作处理实体类
	 */
	private class AnchorViewHolder {
		public View root;
		public ImageView image;
		public ImageView topIcon;
		public TextView nameView; //姓名
		public TextView countView; //人气数量
		public TextView tagView; //主播标签
		public TextView pkRecordView; //pk赢的次数
	}

	/**
	 * 一行中左右两个item的ViewHolder
	 */
	private final class AnchorPairHolder {
		/**
		 * Both cell holders are created with the pair, so initHolder can fill their fields
		 * directly.
		 */
		public AnchorViewHolder left = new AnchorViewHolder();
		public AnchorViewHolder right = new AnchorViewHolder();
	}
}
