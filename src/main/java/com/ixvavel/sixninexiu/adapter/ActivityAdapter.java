/*
 * Holds the caller's list of groups, each an inner list of ActivityInfo. A group's header comes
 * from its first item's state, so each group is expected to hold activities of a single state.
 * Child rows reuse their views through ChildHolder, and each call rebinds the poster, title, state
 * text and a fresh click listener. Ids are plain positions and hasStableIds is false, so the owner
 * must call notifyDataSetChanged after changing the held lists.
 */
package com.ixvavel.sixninexiu.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ActivityInfo;

import java.util.ArrayList;

/**
 * The activity centre: groups of activities (running ones, then ones with state 0, i.e. not yet
 * started), each activity a row with its poster and title. Tapping a row opens the activity's page
 * in {@link AdvertiseActivity}. The group lists are held, not copied.
 */
public class ActivityAdapter extends BaseExpandableListAdapter {

	private final Activity context;
	private final ArrayList<ArrayList<ActivityInfo>> groups;

	public ActivityAdapter(Activity context, ArrayList<ArrayList<ActivityInfo>> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		// A null group list shows nothing; an empty inner list gives a header with no rows.
		return groups != null ? groups.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		ArrayList<ActivityInfo> group = groups.get(groupPosition);
		return group != null ? group.size() : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Positions serve as ids, which is why stable ids are not claimed.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Unique only within its group.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	/** A group is "pending" when its activities have state 0. */
	private boolean isPendingGroup(int groupPosition) {
		ArrayList<ActivityInfo> group = groups.get(groupPosition);
		// Only the first item decides; an empty or null group gets the running header.
		return group != null && !group.isEmpty() && group.get(0).getState() == 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// Group headers are inflated once and reused; only the title text changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_group_item, parent, false);
		}
		TextView title = (TextView) convertView.findViewById(R.id.activity_group_title);
		title.setText(isPendingGroup(groupPosition) ? "即将开始" : "进行中");
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// The holder saves the three view lookups each time a recycled row is rebound.
		ChildHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_child_item, parent, false);
			holder = new ChildHolder();
			holder.posterView = (ImageView) convertView.findViewById(R.id.activity_poster);
			holder.titleView = (TextView) convertView.findViewById(R.id.activity_title);
			holder.stateView = (TextView) convertView.findViewById(R.id.activity_state);
			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}
		// Read on every call, so a recycled row always binds the item at its current position.
		final ActivityInfo info = groups.get(groupPosition).get(childPosition);
		ZalvoTiaApplication.displayImage(holder.posterView, info.getPic());
		holder.titleView.setText(info.getTitle());
		// State is read per item, so the row text follows the item even if a group is mixed.
		holder.stateView.setText(info.getState() == 0 ? "即将开始" : "进行中");
		// A new listener on every bind captures this row's item, so a reused row never opens the
		// activity it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(info);
			}
		});
		return convertView;
	}

	/** Opens the activity's page; an activity without a page opens nothing. */
	private void openActivity(ActivityInfo info) {
		// Rows with an empty url are still tappable but do nothing.
		if (TextUtils.isEmpty(info.getUrl())) {
			return;
		}
		Intent intent = new Intent(context, AdvertiseActivity.class);
		// AdvertiseActivity gets the page url and the activity title as extras.
		intent.putExtra("url", info.getUrl());
		intent.putExtra("title", info.getTitle());
		context.startActivity(intent);
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children report selectable; taps are handled by each row's own listener set in
		// getChildView.
		return true;
	}

	/**
	 * Per-row cache of the three views, stored as the row's tag.
	 */
	static class ChildHolder {
		ImageView posterView;
		TextView titleView;
		TextView stateView;
	}
}
