/*
 * Fills one page of a gift grid. The constructor copies the page's eight gifts from the full list
 * and pads missing slots with empty GiftInfo objects, so every page has eight cells, and sizes
 * cells from the screen height. Selection lives in static fields that all instances share:
 * selectedKey, its comma-split form selectedParts, and the highlighted layout. getView reads the
 * parts as tab, page and position, so one cell across all tabs and pages can match. Only the
 * backpack tab is selectable, and selectable cells also show the price in brackets and the owned
 * count.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GiftInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.constants.DialogConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class GiftGridAdapter2 extends BaseAdapter {

	private Context context;
	private List<GiftInfo> items;
	
	private int tab;
	private int page;
	private GridView grid;
	private int itemHeight;
	private boolean selectable = false;
	private ImageLoader imageLoader;
	
	/**
	 * An empty key means nothing is selected; selectItem treats it that way before storing the
	 * first key.
	 */
	public static String selectedKey = "";
	public static LinearLayout selectedLayout;
	/**
	 * Set only by parseSelectedKey, which must run after selectedKey changes for getView to match
	 * the new cell.
	 */
	public static String[] selectedParts;

	private DisplayImageOptions displayOptions;

	public GiftGridAdapter2(Context context, GridView grid, int tab, int page, List<GiftInfo> items) {
		super();
		this.context = context;
		this.grid = grid;
		this.tab = tab;  // 这个表示的是礼物标签
		this.page = page;
		this.imageLoader = ImageLoader.getInstance();

		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ns_live_gift_default)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		
		this.items = new ArrayList<GiftInfo>();
		// Integer division truncates at each step. A 1920 px screen gives 1920*9/24 = 720, *3/4 =
		// 540, /2 = 270, and itemHeight is 270 plus dip2px(0.25).
		int gridHeight = ((ZalvoTiaApplication.getScreenHeight(context)*9/24)*3/4)/2;
		itemHeight = CommonUtils.dip2px(context, 0.25f) + gridHeight;
		// eight gifts per page, padded with empty entries
		int endIndex = (page+1)*8;
		// Page 2 copies source indexes 16 to 23. An index past the list end gets a new empty
		// GiftInfo, which getView treats as a blank cell when its gid is 0.
		for (int i = page * 8; i < endIndex; i++) {
			this.items.add(i < items.size() ? items.get(i) : new GiftInfo());
		}
		
		if(tab == DialogConstants.BACKPACK_TAB) {
			this.selectable = true;
		}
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
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		GiftInfo gift = items.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ns_mblive_gift_item, null);
			holder.itemLayout = (LinearLayout)convertView.findViewById(R.id.gift_ll);
			holder.giftFrame = (FrameLayout)convertView.findViewById(R.id.fl_gift_item);
			holder.thumbView = (ImageView)convertView.findViewById(R.id.gift_thumb);
			holder.tagView = (ImageView)convertView.findViewById(R.id.gift_tag);
			holder.nameView = (TextView)convertView.findViewById(R.id.gift_name);
			holder.priceView = (TextView)convertView.findViewById(R.id.gift_price);
			holder.numView = (TextView)convertView.findViewById(R.id.gift_num);
			
			// Sizes are applied only when a cell is first inflated; recycled cells keep them,
			// since itemHeight is fixed per adapter.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.itemLayout.getLayoutParams();
			layoutParams.height = itemHeight;
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			holder.itemLayout.setLayoutParams(layoutParams);
			
			android.widget.LinearLayout.LayoutParams ll = (android.widget.LinearLayout.LayoutParams)holder.giftFrame.getLayoutParams();
			// With itemHeight 270, the gift frame is 270*43/89 = 130 px square. The tag is 130 px
			// wide and (270*11/20)/3.8 = 148/3.8 = 38 px high after the int cast.
			ll.height = itemHeight * 43 / 89;
			ll.width = itemHeight * 43 / 89;
			holder.giftFrame.setLayoutParams(ll); 
			
			
			FrameLayout.LayoutParams fll = (FrameLayout.LayoutParams)holder.tagView.getLayoutParams();
			fll.height = (int)(itemHeight * 11 / 20 / 3.8);
			fll.width = itemHeight * 43 / 89;
			holder.tagView.setLayoutParams(fll);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		
		if (selectable) {
			// parseInt throws on a non-numeric part, and a key with fewer than three parts throws
			// ArrayIndexOutOfBoundsException. The matching cell is highlighted and recorded as
			// selectedLayout so selectItem can clear it later.
			if(selectedParts != null && Integer.parseInt(selectedParts[0]) == tab
					&& Integer.parseInt(selectedParts[1]) == page && Integer.parseInt(selectedParts[2]) == position) {
				
				holder.itemLayout.setBackgroundResource(R.drawable.shape_mbgift_item_press);
				selectedLayout = holder.itemLayout;
			}else{
				holder.itemLayout.setBackgroundResource(R.drawable.shape_mbgift_item_normal);
			}
		}
		
		// Count and tag are hidden on every bind because cells are recycled; the branches below
		// show them again where needed.
		holder.numView.setVisibility(View.GONE);
		holder.tagView.setVisibility(View.GONE);
		holder.nameView.setText(gift.getName());
		holder.nameView.setTextColor(context.getResources().getColor(R.color.white));
		holder.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Type 1 shows the luck tag, which tab 4 replaces with the week-star tag. Type 0 picks a
		// tag for tabs 3, 4, 7 and 8. Any other combination shows no tag.
		if(gift.getType() == 1) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setBackgroundResource(R.drawable.gift_tag_luck);  // 幸运礼物
			// Tab 4 周星礼物
			if(gift.getTab() == 4) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.gift_tag_weekstar); // 周星礼物
			}
		} else if(gift.getType() == 0) {
			if(gift.getTab() == 3) {   
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.gift_tag_vip); // VIP专属礼物
			} else if(gift.getTab() == 4) {  // 周星礼物
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.gift_tag_weekstar);
			} else if(gift.getTab() == 7) {  // 守护礼物
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.gift_tag_guard);
			} else if(gift.getTab() == 8) {
				holder.tagView.setVisibility(View.VISIBLE);
				holder.tagView.setBackgroundResource(R.drawable.gift_tag_level8);
			}
		}

		// Selectable backpack cells show the price in brackets plus an "x" count; shop cells show
		// the bare price.
		if (selectable) {
			holder.priceView.setText("(" + gift.getPrice() + "九币)");
			holder.numView.setText("x" + gift.getNum());
			holder.numView.setVisibility(View.VISIBLE);
		}else{
			holder.priceView.setText(gift.getPrice() + "九币");
		}
		
		// Gid 0 marks a padding cell. INVISIBLE keeps the cell's size, and the count is hidden
		// even on the backpack tab.
		if(gift.getGid() == 0) {
			holder.thumbView.setVisibility(View.INVISIBLE);
			holder.priceView.setVisibility(View.INVISIBLE);
			holder.numView.setVisibility(View.GONE);
		} else {
			holder.thumbView.setVisibility(View.VISIBLE);
			holder.priceView.setVisibility(View.VISIBLE);
		}

		// 加载礼物图片
		loadGiftImage(holder.thumbView,"http://static.liveshow.example/resource/mobile/image/gift/mgift" + gift.getGid() + ".png");
				
		return convertView;
	}

	public void parseSelectedKey() {
		if(!TextUtils.isEmpty(selectedKey))
			selectedParts = selectedKey.split(",");
	}

	/**
	 * getChildAt counts the grid's current child views, so position must be a visible cell;
	 * otherwise getChildAt returns null and this line throws. The new cell is highlighted first. A
	 * different key clears the old highlight and replaces the key only when selectedLayout is
	 * non-null, and the same key changes nothing. selectedParts is not updated here.
	 */
	public void selectItem(String key, int position) {
		
		LinearLayout gift_ll = (LinearLayout)grid.getChildAt(position).findViewById(R.id.gift_ll);
		if(gift_ll != null) {
			gift_ll.setBackgroundResource(R.drawable.shape_mbgift_item_press);
		}
		
		if(TextUtils.isEmpty(selectedKey)) {
			selectedKey = key;
			selectedLayout = gift_ll;
		} else {
			if(!selectedKey.equals(key)) {
				if(selectedLayout != null) {
					selectedLayout.setBackgroundResource(R.drawable.shape_mbgift_item_normal);
					selectedKey = key;
					selectedLayout = gift_ll;
				}
			}
		}
	}

	/**
	 * The options show a stub drawable while loading and cache the bitmap in memory and on disk.
	 */
	private void loadGiftImage(ImageView giftThumb,String imgUrl) {
		imageLoader.displayImage(imgUrl, giftThumb, displayOptions, null);
	}

	private final class ViewHolder {
		public FrameLayout giftFrame;
		public ImageView thumbView;//礼物图标
		public ImageView tagView;//礼物标签
		public TextView nameView;//礼物名称
		public TextView priceView;//礼物价格
		public LinearLayout itemLayout;//礼物选择
		public TextView numView;//礼物数目
	}
}
