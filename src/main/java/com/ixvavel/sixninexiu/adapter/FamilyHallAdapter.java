/*
 * Lays out family hall entries two to a list row, with row p showing list indices 2p and 2p+1.
 * getView builds or reuses a row, sets click handlers for the current position, and binds both
 * halves through bindItem. bindItem hides a half with no entry, loads the background image, sizes
 * it from the screen width and picks a yearly rank icon. initHolder looks up a half's child views
 * lazily, either when the row is built or on the first bind with data. Tapping a half opens
 * SubPageActivity hosting FamilyDetailFragment with that entry and the myFamily flag.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.fragment.FamilyDetailFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class FamilyHallAdapter extends BaseAdapter{
	private static final String TAG = "FamilyHallAdapter";
	public ImageLoader imageLoader = null;
	private Context context;
	protected DisplayImageOptions displayOptions;
	private List<FamilyHallInfo> familyHallInfos;
	/**
	 * Passed unchanged into every detail screen opened from this list.
	 */
	private boolean myFamily;
	private static final int LEFT = 0;
	/**
	 * Used only as a selector in getFamilyInfo; its value is not an index offset.
	 */
	private static final int RIGHT = 2;

	public FamilyHallAdapter(Activity context,List<FamilyHallInfo> familyHallInfos,boolean myFamily){
		this.context = context;
		this.familyHallInfos = familyHallInfos;
		this.myFamily = myFamily;

		// With a null context, the image loader and the display options both stay null.
		if(context != null){
			imageLoader = ZalvoTiaApplication.getImageLoaderConfig();

			displayOptions = new DisplayImageOptions.Builder()
					.bitmapConfig(Bitmap.Config.RGB_565)
					.showImageOnLoading(R.drawable.family_head)
					.showImageForEmptyUri(R.drawable.family_head)
					.showImageOnFail(R.drawable.family_head)
					.showStubImage(R.drawable.family_head)
					.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
		}
	}

	/**
	 * Appends to the same list object the adapter was built with, so the caller's list grows too.
	 * That list must be non-null here.
	 */
	public void addItems(List<FamilyHallInfo> list){
		this.familyHallInfos.addAll(list);
		notifyDataSetChanged();
	}

	public List<FamilyHallInfo> getItems(){
		return familyHallInfos!=null ? this.familyHallInfos : null;
	}

	@Override
	public int getCount() {
		// Rounds up so an odd count still gets a row for its last entry: 5 entries give (5+1)/2 =
		// 3 rows.
		return familyHallInfos!=null ? (familyHallInfos.size()+1)/2 : 0;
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
		LogUtil2.d(TAG,"getView");
		RowHolder holder;
		if(convertView == null){
			holder = new RowHolder();
			convertView = View.inflate(context, R.layout.ns_family_list_childitem2, null);
			// If a half has no entry when the row is created, initHolder stores only its root, and
			// bindItem finishes the lookup later.
			initHolder(holder.left,convertView.findViewById(R.id.item_left),getFamilyInfo(position,LEFT));
			initHolder(holder.right,convertView.findViewById(R.id.item_right),getFamilyInfo(position,RIGHT));
			convertView.setTag(holder);
		}else {
			holder = (RowHolder) convertView.getTag();
		}
		
		// Set on every call, not only on creation, because a reused row may now stand for a
		// different position, and each handler captures position.
		convertView.findViewById(R.id.item_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getFamilyInfo(position, LEFT)==null){
					return ;
				}
				FamilyHallInfo familyInfo = getFamilyInfo(position, LEFT);
				if(context != null){
					Intent intent = new Intent(context, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", FamilyDetailFragment.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("myFamily", myFamily);
					bundle.putSerializable("familyHallInfo", familyInfo);
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			}
		});
		convertView.findViewById(R.id.item_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getFamilyInfo(position, RIGHT)==null){
					return ;
				}
				FamilyHallInfo familyInfo = getFamilyInfo(position, RIGHT);
				if(context != null){
					Intent intent = new Intent(context, SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", FamilyDetailFragment.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("myFamily", myFamily);
					bundle.putSerializable("familyHallInfo", familyInfo);
					intent.putExtra("bundle", bundle);
					context.startActivity(intent);
				}
			}
		});
		
		// Bound on every call so that reused rows show the entries for their current position.
		bindItem(getFamilyInfo(position, LEFT),holder.left);
		bindItem(getFamilyInfo(position, RIGHT), holder.right);
		// Gives each row an 8dp bottom gap.
		convertView.setPadding(0, 0, 0, CommonUtils.dip2px(context,8.0F));

		return convertView;
	}

	private void bindItem(FamilyHallInfo info, ItemHolder item) {
		if(info == null){
			item.root.setVisibility(View.INVISIBLE);
			return ;
		}else {
			item.root.setVisibility(View.VISIBLE);
		}
		// 复用的条目创建时可能没有数据，此时子控件尚未查找
		if(item.age == null){
			initHolder(item, item.root, info);
		}
		item.age.setText(info.getFname());
		item.leaderName.setText(info.getNickname());
		item.memberCount.setText("/"+info.getMembernum()+"");
		item.totalCount.setText(info.getAnchornum()+"");
		item.badge.setText(info.getFbadge());
		imageLoader.displayImage(info.getFbackground(), item.background, displayOptions, null);
		// The cast means the image must sit directly in a FrameLayout. Its height is set equal to
		// the computed column width, so the image area is square in width-derived units.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) item.background.getLayoutParams();
		int itemWidth = getItemWidth();
		lp.height = itemWidth;
		item.background.setLayoutParams(lp);
		// 年度排名：前三名各有图标，4-10 名共用前十图标，其余隐藏
		switch(info.getYearRank()){
			case 1:
				item.rankIcon.setVisibility(View.VISIBLE);
				item.rankIcon.setImageResource(R.drawable.year_champion);
				break;
			case 2:
				item.rankIcon.setVisibility(View.VISIBLE);
				item.rankIcon.setImageResource(R.drawable.year_secondplace);
				break;
			case 3:
				item.rankIcon.setVisibility(View.VISIBLE);
				item.rankIcon.setImageResource(R.drawable.year_thirdplace);
				break;
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				item.rankIcon.setVisibility(View.VISIBLE);
				item.rankIcon.setImageResource(R.drawable.year_topten);
				break;
			// Covers rank 0, negative ranks and anything above 10.
			default:
				item.rankIcon.setVisibility(View.INVISIBLE);
				break;
		}
	}

	/**
	 * root is always recorded, so bindItem can switch visibility even before the child views are
	 * looked up.
	 */
	private void initHolder(ItemHolder holder, View view, FamilyHallInfo info) {
		holder.root = view;
		if(info == null){
			return ;
		}
		holder.age = (TextView) view.findViewById(R.id.family_age);
		holder.badge = (TextView) view.findViewById(R.id.family_badge);
		holder.leaderName = (TextView) view.findViewById(R.id.family_leader_nickname);
		holder.memberCount = (TextView) view.findViewById(R.id.family_member_num);
		holder.totalCount = (TextView) view.findViewById(R.id.family_member_total);
		holder.background = (ImageView) view.findViewById(R.id.iv_family_icon);
		holder.rankIcon = (ImageView) view.findViewById(R.id.family_tag_icon);
	}

	private FamilyHallInfo getFamilyInfo(int position,int scoop){
		switch(scoop){
		case LEFT:
			LogUtil2.d("FamilyFragment", "getHost"+familyHallInfos.size()+":::"+position);
			// For any position below getCount, 2p is a valid index. With 4 entries the last row is
			// 1, and index 2 exists.
			return  familyHallInfos.get(position*2);
		case RIGHT:
			// With 5 entries, row 2 asks for index 5, which fails this test, so the right half
			// gets null and is hidden.
			if(familyHallInfos.size()>2*position+1){
				return familyHallInfos.get(2*position+1);
			}
		}
		// Reached by a RIGHT request past the end or by any other selector value.
		return null;
	}

	private final class RowHolder{
	    public ItemHolder left = new ItemHolder();
	    public ItemHolder right = new ItemHolder();
    }

	private class ItemHolder {
		public TextView badge;
		public View root ;
		public ImageView rankIcon;
		public TextView memberCount;
		public TextView age;
		public TextView leaderName;
		public TextView totalCount;
		public ImageView background;
	}
	
	private int getItemWidth(){
		int width = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		// Uses the display width in pixels minus the pixel value for 10dp, and takes three eighths
		// of it with integer division. For example, with width 1080 and 30 for the margin,
		// 3*1050/8 = 3150/8 = 393.
		return 3*(width- CommonUtils.dip2px(context,10.0F))/8;
	}
}
