/*
 * Fills a grid of extra room actions, where each cell shows an icon and a label taken from two
 * parallel lists. Each cell's layout stores its icon resource id as a tag under tag_live_more, and
 * the shared click listener is attached on every bind, so the listener can tell which action was
 * pressed. The cell count comes from the icon list, so the label list must be at least as long.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.view.ScaleLinearLayout;

import java.util.List;

public class LiveMoreAdapter extends BaseAdapter {
	
	private Context context;
	private List<Integer> iconIds;
	private List<String> labels;
	private ScaleLinearLayout.OnLayoutClickListener clickListener;
	
	public LiveMoreAdapter(Context context, List<Integer> iconIds, List<String> labels) {
		this.context = context;
		this.iconIds = iconIds;
		this.labels = labels;
	}

	@Override
	public int getCount() {
		return iconIds.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null because callers identify cells by the icon id stored in the layout tag
		// rather than by an item object.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup group) {
		LiveMoreViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.live_room_more_griditem, null);
			holder = new LiveMoreViewHolder();
			holder.itemLayout = (ScaleLinearLayout) convertView.findViewById(R.id.more_item);
			holder.icon = (ImageView) convertView.findViewById(R.id.more_icon);
			holder.text = (TextView) convertView.findViewById(R.id.more_text);
			convertView.setTag(holder);
		} else {
			holder = (LiveMoreViewHolder) convertView.getTag();
		}
		// The icon resource id doubles as the action key that the click listener reads back from
		// this tag.
		holder.itemLayout.setTag(R.id.tag_live_more, iconIds.get(position));
		// The listener is reattached on every bind, so cells bound after setClickListener pick up
		// the new listener, and a null listener is passed through as it is.
		holder.itemLayout.setOnLayoutClickListener(clickListener);
		holder.icon.setImageResource(iconIds.get(position));
		holder.text.setText(labels.get(position));
		return convertView;
	}
	
	public void setClickListener(ScaleLinearLayout.OnLayoutClickListener clickListener) {
		this.clickListener = clickListener;
	}

	static class LiveMoreViewHolder {
		public ImageView icon;
		public TextView text;
		public ScaleLinearLayout itemLayout;
	}
}
