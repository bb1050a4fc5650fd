/*
 * Lays out guards four to a row for a list view, skipping a fixed number of leading entries.
 * getCount and getView share the same index math: row p shows entries headCount + 4p through
 * headCount + 4p + 3, and slots past the end of the list are made invisible. markOnline and
 * markOffline change one guard's online flag in the shared list and re-sort it with the guard
 * comparator, so rows built afterwards follow the new order. Entries whose online flag is 2 are
 * drawn at half opacity.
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

public class GuardListAdapter extends BaseAdapter {

	private List<GuardEntity> guardList;
	private Context context;
	private final int maxColumns = 2;
	private final int maxRows = 1;
	private int textColorId = R.color.text_color_detail;
	/**
	 * No row shows entries before this index; it is 8 by default and drops to 6 when the
	 * constructor receives toPage 6.
	 */
	int headCount = 8; // leading entries that this adapter skips

	public GuardListAdapter(Context context, List<GuardEntity> guardList, int toPage, int textColorId) {
		this.context = context;
		this.guardList = guardList;
		this.textColorId = textColorId;
		if (toPage == 6) headCount = 6;
	}

	/**
	 * Finds the guard with List.indexOf, which matches by GuardEntity.equals against a new entity
	 * built from the id; an unknown id or a null list changes nothing.
	 */
	public void markOnline(long userIDInt) {
		if (guardList == null) return;
		int position = guardList.indexOf(new GuardEntity(userIDInt));
		if (position < 0) return;
		// 1 marks the guard online; getView dims only the value 2 that markOffline sets.
		guardList.get(position).setOnline(1);
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		// The list is re-sorted in place, so positions shift; neither method calls
		// notifyDataSetChanged, so rows already on screen keep their content until the adapter is
		// refreshed.
		Collections.sort(guardList, GuardComparators.getGuardComparator());
	}

	public void markOffline(long userIDInt) {
		if (guardList == null) return;
		if (guardList.indexOf(new GuardEntity(userIDInt)) < 0) return;
		// Uses the same lookup as markOnline, run twice; 2 is the offline value that getView draws
		// at alpha 127.
		guardList.get(guardList.indexOf(new GuardEntity(userIDInt))).setOnline(2);
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
		Collections.sort(guardList, GuardComparators.getGuardComparator());
	}

	@Override
	public int getCount() {

		int count = 0;
		// each row shows four guards
		if (guardList != null && guardList.size() > headCount) {
			if ((guardList.size() - headCount) % 4 == 0) {
				count = (guardList.size() - headCount) / 4;
			} else {
				count = (guardList.size() - headCount) / 4 + 1;
			}
		} else {
			count = 0;
		}

		return count;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the raw list by row position, without the headCount offset or the factor of four
		// that getView uses.
		return guardList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GuardListHolder holder;
		// The holder caches all four slots of a row, so a recycled row view skips the sixteen
		// findViewById calls.
		if (convertView == null) {
			holder = new GuardListHolder();
			convertView = View.inflate(context,
					R.layout.ns_live_audience_guard_listitem, null);
			holder.item1 = (LinearLayout) convertView
					.findViewById(R.id.ll_guard_item_1);
			holder.avatar1 = (CircularImageView) convertView.findViewById(R.id.iv_guard_item_1);
			holder.typeIcon1 = (ImageView) convertView.findViewById(R.id.iv_guard_item_1_type);
			holder.nameView1 = (TextView) convertView.findViewById(R.id.tv_guard_item_1);
			holder.item2 = (LinearLayout) convertView
					.findViewById(R.id.ll_guard_item_2);
			holder.avatar2 = (CircularImageView) convertView.findViewById(R.id.iv_guard_item_2);
			holder.typeIcon2 = (ImageView) convertView.findViewById(R.id.iv_guard_item_2_type);
			holder.nameView2 = (TextView) convertView.findViewById(R.id.tv_guard_item_2);
			holder.item3 = (LinearLayout) convertView
					.findViewById(R.id.ll_guard_item_3);
			holder.avatar3 = (CircularImageView) convertView.findViewById(R.id.iv_guard_item_3);
			holder.typeIcon3 = (ImageView) convertView.findViewById(R.id.iv_guard_item_3_type);
			holder.nameView3 = (TextView) convertView.findViewById(R.id.tv_guard_item_3);
			holder.item4 = (LinearLayout) convertView
					.findViewById(R.id.ll_guard_item_4);
			holder.avatar4 = (CircularImageView) convertView.findViewById(R.id.iv_guard_item_4);
			holder.typeIcon4 = (ImageView) convertView.findViewById(R.id.iv_guard_item_4_type);
			holder.nameView4 = (TextView) convertView.findViewById(R.id.tv_guard_item_4);
			convertView.setTag(holder);
		} else {
			holder = (GuardListHolder) convertView.getTag();
		}

		GuardEntity guard1 = null;
		GuardEntity guard2 = null;
		GuardEntity guard3 = null;
		GuardEntity guard4 = null;

		// Each slot checks the list size before reading. With headCount 8, row 2 covers indices 16
		// to 19; with 19 guards, slots one to three are filled and slot four is made invisible,
		// which keeps its space in the row.
		if (guardList.size() > headCount+position*4) {
			guard1 = guardList.get(headCount+position*4);
			holder.item1.setVisibility(View.VISIBLE);
		} else {
			holder.item1.setVisibility(View.INVISIBLE);
		}
		if (guardList.size() > headCount+position*4 + 1) {
			guard2 = guardList.get(headCount+position*4 + 1);
			holder.item2.setVisibility(View.VISIBLE);
		} else {
			holder.item2.setVisibility(View.INVISIBLE);
		}

		if (guardList.size() > headCount+position*4 + 2) {
			guard3 = guardList.get(headCount+position*4 + 2);
			holder.item3.setVisibility(View.VISIBLE);
		} else {
			holder.item3.setVisibility(View.INVISIBLE);
		}

		if (guardList.size() > headCount+position*4 + 3) {
			guard4 = guardList.get(headCount+position*4 + 3);
			holder.item4.setVisibility(View.VISIBLE);
		} else {
			holder.item4.setVisibility(View.INVISIBLE);
		}

		if (guard1 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar1,
					guard1.getHeadimage());
			// The type icon is loaded from the guard's own URL through the same image loader as
			// the avatar.
			ZalvoTiaApplication.displayImage(holder.typeIcon1,
					guard1.getUrl());
			holder.nameView1.setText(guard1.getNickname());
			holder.nameView1.setTextColor(context.getResources().getColor(textColorId));
			// Alpha runs from 0 to 255, so offline guards draw at about half opacity; the else
			// branch sets a recycled view back to fully opaque.
			if(guard1.getOnline()== 2){
				holder.avatar1.setAlpha(127);
				holder.typeIcon1.setAlpha(127);
			}else{
				holder.avatar1.setAlpha(255);
				holder.typeIcon1.setAlpha(255);
			}
		}
		if (guard2 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar2,
					guard2.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.typeIcon2,
					guard2.getUrl());
			holder.nameView2.setText(guard2.getNickname());
			holder.nameView2.setTextColor(context.getResources().getColor(textColorId));
			if(guard2.getOnline()== 2){
				holder.avatar2.setAlpha(127);
				holder.typeIcon2.setAlpha(127);
			}else{
				holder.avatar2.setAlpha(255);
				holder.typeIcon2.setAlpha(255);
			}
		}
		if (guard3 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar3,
					guard3.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.typeIcon3,
					guard3.getUrl());
			holder.nameView3.setText(guard3.getNickname());
			holder.nameView3.setTextColor(context.getResources().getColor(textColorId));
			if(guard3.getOnline()== 2){
				holder.avatar3.setAlpha(127);
				holder.typeIcon3.setAlpha(127);
			}else{
				holder.avatar3.setAlpha(255);
				holder.typeIcon3.setAlpha(255);
			}
		}
		if (guard4 != null) {
			ZalvoTiaApplication.displayImage(holder.avatar4,
					guard4.getHeadimage());
			ZalvoTiaApplication.displayImage(holder.typeIcon4,
					guard4.getUrl());
			holder.nameView4.setText(guard4.getNickname());
			holder.nameView4.setTextColor(context.getResources().getColor(textColorId));
			if(guard4.getOnline()== 2){
				holder.avatar4.setAlpha(127);
				holder.typeIcon4.setAlpha(127);
			}else{
				holder.avatar4.setAlpha(255);
				holder.typeIcon4.setAlpha(255);
			}
		}
		return convertView;
	}

	class GuardListHolder {
		LinearLayout item1;
		CircularImageView avatar1;
		ImageView typeIcon1;
		TextView nameView1;
		LinearLayout item2;
		CircularImageView avatar2;
		ImageView typeIcon2;
		TextView nameView2;
		LinearLayout item3;
		CircularImageView avatar3;
		ImageView typeIcon3;
		TextView nameView3;
		LinearLayout item4;
		CircularImageView avatar4;
		ImageView typeIcon4;
		TextView nameView4;
	}

}
