/*
 * Fills a grid with one cell per guard plus a trailing cell that opens a shop page for the room's
 * host. getView uses one layout and a view holder for both kinds of cell, and picks the kind by
 * comparing the position with the guard list size. Guard cells show an avatar, a type icon from
 * CommonUtils and a nickname. The trailing cell shows a fixed image and string, and its click
 * listener builds an Intent from the RoomInfo given at construction.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.GuardEntity;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.view.CircularImageView;

import java.util.List;

public class GuardGridAdapter extends BaseAdapter {

	private RoomInfo roomInfo;

	private List<GuardEntity> guards;
	private LayoutInflater inflater;
	private Context context;

	public GuardGridAdapter(Context context, List<GuardEntity> guards,
			LayoutInflater inflater, RoomInfo roomInfo) {
		this.context = context;
		this.guards = guards;
		this.inflater = inflater;
		this.roomInfo = roomInfo;
	}

	@Override
	public int getCount() {
		// The extra cell is the trailing become-a-guard entry, so an empty list still gives one
		// cell.
		return guards.size()+1;
	}

	@Override
	public Object getItem(int arg0) {
		// Returns the position itself as a boxed Integer, not a GuardEntity.
		return arg0;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Guard cells are type 0 and the trailing cell is type 1; with three guards, positions 0
		// to 2 give 0 and position 3 gives 1, though both types inflate the same layout.
		return position < guards.size() ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {

		GuardGridHolder holder;
		if (convertView != null) {
			holder = (GuardGridHolder) convertView.getTag();
		} else {
			holder = new GuardGridHolder();
			convertView = inflater.inflate(
					R.layout.mbop_gv_guard_listitem, null);
			holder.avatar = (CircularImageView) convertView.findViewById(R.id.iv_guard_item);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_guard_item_type);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_guard_item);
			convertView.setTag(holder);
		}

		if (position < guards.size()) {

			GuardEntity guard = guards.get(position);
			ZalvoTiaApplication.displayImage(holder.avatar,
					guard.getHeadimage());
			CommonUtils.setGuardTypeIcon(guard.getLevel(), guard.getGid(),
					holder.typeIcon);
			holder.nameView.setText(guard.getNickname());

		} else {
			// last cell: entry for becoming a guard
			holder.avatar.setBorderColor(context.getResources().getColor(R.color.white));
			holder.avatar.setBorderWidth(0);
			holder.avatar.setImageResource(R.drawable.mbop_tobe_guard);
			holder.typeIcon.setVisibility(View.INVISIBLE);
			holder.nameView.setText(context.getResources().getString(R.string.mbop_be_guard2));

			// The listener is set on the whole cell view, so a tap anywhere on the trailing cell
			// opens the page.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(context, SubPageActivity.class);
					// SubPageActivity receives the fragment class as a Serializable extra, and the
					// bundle carries the page index plus the host's name, uid as a string and
					// avatar URL, read from roomInfo at click time.
					intent.putExtra("CLASSFRAMENT", ShopFragment.class);
					Bundle bundle = new Bundle();
					bundle.putInt("toPage", 1);
					bundle.putString("choosePeopleName", roomInfo.getNickname());
					bundle.putString("anchorUid", roomInfo.getArtistuid()+"");
					bundle.putString("hostImage", roomInfo.getHeadimage());
					intent.putExtras(bundle);
					context.startActivity(intent);

				}
			});

		}

		return convertView;
	}

	class GuardGridHolder {
		private CircularImageView avatar;
		private ImageView typeIcon;
		private TextView nameView;
	}

}
