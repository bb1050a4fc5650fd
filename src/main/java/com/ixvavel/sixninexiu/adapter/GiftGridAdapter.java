/*
 * Builds one page of the gift picker grid: the constructor copies a slice of at most eight gifts
 * from the full list and sizes each cell from the screen dimensions. The currently selected gift
 * is kept in static fields that all pages share. The selection key is a comma-separated
 * "tab,page,position" string that loadSelection splits into selectedGiftIds, and getView compares
 * those parts with this page's tab, page and row to decide which cell gets the pressed background.
 * selectGift records a selection and swaps the highlight from the old cell to the new one.
 * Selection mode also switches how the price and count are displayed.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter extends BaseAdapter {

	private int tabIndex, pageIndex, itemHeight;
	private Context context;
	private GridView gridView;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private List<GiftInfo> gifts;
	/**
	 * Shared by every page so that only one gift is selected across all tabs and pages; it is read
	 * by loadSelection and written by selectGift.
	 */
	public static String selectedGiftKey = "";
	private boolean selectionMode = false;
	/**
	 * The cell currently drawn as selected, kept so its background can be reset when another gift
	 * is picked.
	 */
	public static FrameLayout selectedLayout;
	// 选中项：tab序号,页序号,位置
	public static String[] selectedGiftIds;

	public GiftGridAdapter(Context context, GridView gridView, int tabIndex,
			int pageIndex, List<GiftInfo> gifts) {
		this.context = context;
		this.tabIndex = tabIndex;
		this.gridView = gridView;
		this.pageIndex = pageIndex;
		imageLoader = ImageLoader.getInstance();
		imageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ns_live_gift_default)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		this.gifts = new ArrayList<GiftInfo>();
		// Space below a 4:3 area as wide as the screen, minus the status bar.
		int listHeight = ZalvoTiaApplication.getScreenHeight(context)
				- ZalvoTiaApplication.getScreenWidth(context) * 3 / 4 - ZalvoTiaApplication.getStatusBarHeight(context);
		// Divides left to right in integer steps; for example a 1920 by 1080 screen with a
		// 75-pixel status bar gives a list height of 1035, then 699, then 653, and finally a cell
		// height of 326.
		itemHeight = listHeight * 25 / 37 * 115 / 123/2;
		// 每页显示8个礼物
		for (int i = pageIndex * 8; i < (pageIndex + 1) * 8 && i < gifts.size(); i++) {
			this.gifts.add(gifts.get(i));
		}
	}

	public boolean getSelectionMode() {
		return selectionMode;
	}

	// 设置选择模式
	public void setSelectionMode(boolean mode) {
		selectionMode = mode;
	}

	/**
	 * Must be called after selectedGiftKey is set and before the grid is drawn, because getView
	 * reads the split parts; an empty key leaves the previous split in place.
	 */
	public void loadSelection() {
		if (!TextUtils.isEmpty(selectedGiftKey)) {
			selectedGiftIds = selectedGiftKey.split(",");
		}
	}

	@Override
	public int getCount() {
		return gifts.size();
	}

	@Override
	public Object getItem(int position) {
		return gifts.get(position);
	}

	public void selectGift(String giftKey, int position) {
		// Looks up the cell by its position among the grid's current child views and highlights it
		// right away.
		View v = gridView.getChildAt(position);
		FrameLayout fl = (FrameLayout) v.findViewById(R.id.fl_gift_item);
		if (fl != null) {
			fl.setBackgroundResource(R.drawable.shape_mbgift_rbtn_press);
		}
		// The first pick just records the key and layout; choosing a different gift resets the old
		// cell to normal and records the new one, while picking the same key again changes
		// nothing.
		if (TextUtils.isEmpty(selectedGiftKey)) {
			selectedGiftKey = giftKey;
			selectedLayout = fl;
		} else if (!selectedGiftKey.equals(giftKey)) {
			if (selectedLayout != null) {
				selectedLayout.setBackgroundResource(R.drawable.shape_mbgift_rbtn_normal);
				selectedGiftKey = giftKey;
				selectedLayout = fl;
			}
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		GiftViewHolder holder;
		GiftInfo gift = this.gifts.get(position);
		if (convertView == null) {
			holder = new GiftViewHolder();
			convertView = View.inflate(this.context,
					R.layout.ns_live_gift_item, null);
			holder.itemLayout = (LinearLayout) convertView
					.findViewById(R.id.gift_ll);
			holder.background = (FrameLayout) convertView
					.findViewById(R.id.fl_gift_item);
			holder.tagIcon = (ImageView) convertView
					.findViewById(R.id.gift_tag);
			holder.icon = (ImageView) convertView.findViewById(R.id.gift_thumb);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.gift_name);
			holder.priceView = (TextView) convertView
					.findViewById(R.id.gift_price);
			holder.numView = (TextView) convertView.findViewById(R.id.gift_num);
			// Cell sizes are applied only when a view is first inflated, because recycled views
			// already carry them.
			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) holder.itemLayout.getLayoutParams();
			layoutParams.height = itemHeight;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			holder.itemLayout.setLayoutParams(layoutParams);
			 LinearLayout.LayoutParams layoutParams2 = (android.widget.LinearLayout.LayoutParams) holder.background.getLayoutParams();
			 // The icon frame is a square 11/20 of the cell height, for example 179 pixels for a
			 // 326-pixel cell.
			 layoutParams2.height=itemHeight * 11 / 20;
			 layoutParams2.width=itemHeight * 11 / 20;
			 holder.background.setLayoutParams(layoutParams2);
			 FrameLayout.LayoutParams layoutParams3=(android.widget.FrameLayout.LayoutParams) holder.tagIcon.getLayoutParams();
			 // The tag strip keeps the frame width and is about 1/3.8 of it in height, so 179
			 // gives 47 pixels.
			 layoutParams3.height=(int)(itemHeight * 11 / 20/3.8);
			 layoutParams3.width=itemHeight * 11 / 20;
			 holder.tagIcon.setLayoutParams(layoutParams3);
			convertView.setTag(holder);
		} else {
			holder = (GiftViewHolder) convertView.getTag();
		}

		if (selectionMode) {
			// The cell is highlighted only when the stored tab, page and position all match this
			// page and row, and it then becomes the selected layout.
			if (selectedGiftIds != null
					&& Integer.parseInt(selectedGiftIds[0]) == tabIndex
					&& Integer.parseInt(selectedGiftIds[1]) == pageIndex
					&& Integer.parseInt(selectedGiftIds[2]) == position) {
				holder.background
						.setBackgroundResource(R.drawable.shape_gift_rbtn_press);
				selectedLayout = holder.background;
			} else {
				holder.background
						.setBackgroundResource(R.drawable.shape_gift_rbtn_normal);
			}
		}

		// The count, the tag and the name's trailing icon are cleared first because a recycled
		// cell may still show them from another gift.
		holder.numView.setVisibility(View.GONE);
		holder.tagIcon.setVisibility(View.GONE);

		holder.nameView.setText(gift.getName());
		holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null,
				null, null);
		// Type 1 gifts always get the luck tag, and tab 4 also adds the week-star icon after the
		// name; for type 0 gifts, tabs 3, 7 and 8 each get their own tag and tab 4 gets the
		// week-star icon.
		if (gift.getType() == 1) {
			holder.tagIcon.setVisibility(View.VISIBLE);
			holder.tagIcon.setBackgroundResource(R.drawable.gift_tag_luck);
			if (gift.getTab() == 4) {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,
						null, context.getResources().getDrawable(R.drawable.weekstart_icon), null);
			}
		} else if (gift.getType() == 0) {
			if (gift.getTab() == 3) {
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setBackgroundResource(R.drawable.gift_tag_vip);
			} else if (gift.getTab() == 4) {
				holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null,
						null, context.getResources().getDrawable(R.drawable.weekstart_icon), null);
			} else if (gift.getTab() == 7) {
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setBackgroundResource(R.drawable.gift_tag_guard);
			} else if (gift.getTab() == 8) {
				holder.tagIcon.setVisibility(View.VISIBLE);
				holder.tagIcon.setBackgroundResource(R.drawable.gift_tag_level8);
			}
		}

		// In selection mode the price appears in parentheses and the owned count is shown;
		// otherwise only the plain price is shown.
		if (selectionMode) {
			holder.priceView.setText("(" + gift.getPrice() + "九币)");
			holder.numView.setText("x" + gift.getNum());
			holder.numView.setVisibility(View.VISIBLE);
		} else {
			holder.priceView.setText(gift.getPrice() + "九币");
		}

		// The thumbnail address is built from the gift id, so every gift uses a fixed naming
		// pattern on the static server.
		String url = "http://static.liveshow.example/resource/mobile/image/gift/mgift"
				+ gift.getGid() + ".png";
		loadImage(holder.icon, url);
		return convertView;
	}

	private final class GiftViewHolder {
		public TextView nameView, priceView, numView;
		public ImageView icon, tagIcon;
		public FrameLayout background;
		public LinearLayout itemLayout;
	}

	/**
	 * The loader options show a default gift image until the thumbnail arrives and cache it in
	 * memory and on disk.
	 */
	private void loadImage(ImageView img, String url) {
		imageLoader.displayImage(url, img, imageOptions, null);
	}
}
