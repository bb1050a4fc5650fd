/*
 * Shows guards in a list view, four to a row, starting after the first eight entries of the guard
 * list. The list is held by reference. setGuardOnline and setGuardOffline mark one guard by uid
 * and sort the list in place with GuardComparators. Neither calls notifyDataSetChanged, so the
 * caller must refresh the view. getCount and getView both derive indexes from 8 + row * 4 + slot,
 * and getView draws guards whose online value is 2 at about half opacity.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.common.util.GuardComparators;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.Collections;
import java.util.List;

public class AudienceGuardAdapter extends BaseAdapter {

	private Context context;
	private List<GuardEntity> guards;
	
	private final int groupSize = 2;
	private final int groupStep = 1;
	/**
	 * The constructor replaces this default. The value must be a colour resource id, because
	 * getView resolves it with getResources().getColor.
	 */
	private int textColorRes = R.color.text_color_detail;
	
	public AudienceGuardAdapter(Context context, List<GuardEntity> guards, int textColorRes) {
		super();
		this.context = context;
		this.guards = guards;
		this.textColorRes = textColorRes;
	}
	
	public void setGuardOnline(long uid) {
		if(guards != null) { 
			// indexOf compares with equals, so the probe built from the uid finds a guard only if
			// GuardEntity's equals matches on uid. An unknown uid leaves the list untouched and
			// unsorted.
			int index = guards.indexOf(new GuardEntity(uid));
			if(index < 0)
				return;
			GuardEntity guardEntity = guards.get(index);
			// Online value 1 draws the guard at full alpha in getView; value 2, set by
			// setGuardOffline, dims it.
			guardEntity.setOnline(1);
			// This switch for java.util.Arrays' legacy merge sort is a process-wide system
			// property, not one scoped to this sort.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(guards, GuardComparators.getComparator());
		}
	}

	public void setGuardOffline(long uid) {
		if(guards != null) { 
			int index2 = guards.indexOf(new GuardEntity(uid));
			if(index2 < 0)
				return;
			guards.get(guards.indexOf(new GuardEntity(uid))).setOnline(2);
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			Collections.sort(guards, GuardComparators.getComparator());
		}
	}

	/**
	 * Lists of 8 or fewer guards give no rows. For example, 15 guards give (15-8)/4+1 = 2 rows,
	 * and 12 guards give 4/4 = 1 row. Slots past the end of the list are hidden in getView.
	 */
	@Override
	public int getCount() {
		if(guards != null && guards.size() > 8) {
			if(guards.size() % 4 == 0) {
				return (guards.size() - 8) / 4;
			}else{
				return ((guards.size() - 8) / 4) + 1;
			}
		}else{
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return guards.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.ns_live_audience_guard_listitem, null);
			holder.slot1Layout = (LinearLayout)convertView.findViewById(R.id.ll_guard_item_1);
			holder.avatar1 = (CircularImageView)convertView.findViewById(R.id.iv_guard_item_1);
			holder.type1 = (ImageView)convertView.findViewById(R.id.iv_guard_item_1_type);
			holder.name1 = (TextView)convertView.findViewById(R.id.tv_guard_item_1);
			
			holder.slot2Layout = (LinearLayout)convertView.findViewById(R.id.ll_guard_item_2);
			holder.avatar2 = (CircularImageView)convertView.findViewById(R.id.iv_guard_item_2);
			holder.type2 = (ImageView)convertView.findViewById(R.id.iv_guard_item_2_type);
			holder.name2 = (TextView)convertView.findViewById(R.id.tv_guard_item_2);
			
			holder.slot3Layout = (LinearLayout)convertView.findViewById(R.id.ll_guard_item_3);
			holder.avatar3 = (CircularImageView)convertView.findViewById(R.id.iv_guard_item_3);
			holder.type3 = (ImageView)convertView.findViewById(R.id.iv_guard_item_3_type);
			holder.name3 = (TextView)convertView.findViewById(R.id.tv_guard_item_3);
			
			holder.slot4Layout = (LinearLayout)convertView.findViewById(R.id.ll_guard_item_4);
			holder.avatar4 = (CircularImageView)convertView.findViewById(R.id.iv_guard_item_4);
			holder.type4 = (ImageView)convertView.findViewById(R.id.iv_guard_item_4_type);
			holder.name4 = (TextView)convertView.findViewById(R.id.tv_guard_item_4);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		// four guards per row, starting after the first eight
		GuardEntity slot1 = null, slot2 = null, slot3 = null, slot4 = null;
		// With 15 guards, row 1 reads indexes 12, 13, 14 and 15. Size 15 exceeds the first three,
		// so slots 1 to 3 are shown and slot 4 is made INVISIBLE, which keeps its width so the
		// other slots stay aligned.
		if(guards.size() > 8 + position * 4) {
			slot1 = guards.get(8 + position * 4);
			holder.slot1Layout.setVisibility(View.VISIBLE);
		}else{
			holder.slot1Layout.setVisibility(View.INVISIBLE);
		}
		
		if(guards.size() > 8 + position * 4 + 1) {
			slot2 = guards.get(8 + position * 4 + 1);
			holder.slot2Layout.setVisibility(View.VISIBLE);
		}else{
			holder.slot2Layout.setVisibility(View.INVISIBLE);
		}
		
		if(guards.size() > 8 + position * 4 + 2) {
			slot3 = guards.get(8 + position * 4 + 2);
			holder.slot3Layout.setVisibility(View.VISIBLE);
		}else{
			holder.slot3Layout.setVisibility(View.INVISIBLE);
		}
		
		if(guards.size() > 8 + position * 4 + 3) {
			slot4 = guards.get(8 + position * 4 + 3);
			holder.slot4Layout.setVisibility(View.VISIBLE);
		}else{
			holder.slot4Layout.setVisibility(View.INVISIBLE);
		}
		
		// Only shown slots are refilled. A hidden slot keeps a recycled row's old content but
		// stays invisible, and every shown slot resets its text, colour and alpha, so no value
		// carries over from another guard.
		if(slot1 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar1, slot1.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.type1, slot1.getUrl());
			holder.name1.setText(slot1.getNickname());
			holder.name1.setTextColor(context.getResources().getColor(textColorRes));
			// ImageView.setAlpha(int) takes 0 to 255, so 127 is roughly half opacity for offline
			// guards; any other online value gets full opacity.
			if(slot1.getOnline() == 2) {
				holder.avatar1.setAlpha(127);
				holder.type1.setAlpha(127);
			} else {
				holder.avatar1.setAlpha(255);
				holder.type1.setAlpha(255);
			}
		}
		
		if(slot2 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar2, slot2.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.type2, slot2.getUrl());
			holder.name2.setText(slot2.getNickname());
			holder.name2.setTextColor(context.getResources().getColor(textColorRes));
			if(slot2.getOnline() == 2) {
				holder.avatar2.setAlpha(127);
				holder.type2.setAlpha(127);
			} else {
				holder.avatar2.setAlpha(255);
				holder.type2.setAlpha(255);
			}
		}
		


		if(slot3 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar3, slot3.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.type3, slot3.getUrl());
			holder.name3.setText(slot3.getNickname());
			holder.name3.setTextColor(context.getResources().getColor(textColorRes));
			if(slot3.getOnline() == 2) {
				holder.avatar3.setAlpha(127);
				holder.type3.setAlpha(127);
			} else {
				holder.avatar3.setAlpha(255);
				holder.type3.setAlpha(255);
			}
		}
		
		if(slot4 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar4, slot4.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.type4, slot4.getUrl());
			holder.name4.setText(slot4.getNickname());
			holder.name4.setTextColor(context.getResources().getColor(textColorRes));
			if(slot4.getOnline() == 2) {
				holder.avatar4.setAlpha(127);
				holder.type4.setAlpha(127);
			} else {
				holder.avatar4.setAlpha(255);
				holder.type4.setAlpha(255);
			}
		}
		
		return convertView;
	}

	/**
	 * Caches the four slots' views in the row's tag, so a recycled row skips the findViewById
	 * calls.
	 */
	class ViewHolder{
		LinearLayout slot1Layout;
		CircularImageView avatar1;
		ImageView type1;
		TextView name1;
		LinearLayout slot2Layout;
		CircularImageView avatar2;
		ImageView type2;
		TextView name2;
		
		LinearLayout slot3Layout;
		CircularImageView avatar3;
		ImageView type3;
		TextView name3;
		
		LinearLayout slot4Layout;
		CircularImageView avatar4;
		ImageView type4;
		TextView name4;
	}
}
