/*
 * Shows each string of an array as a one-label row from edit_popitem. getItem returns the string
 * and getItemId returns its index.
 */
package com.ixvavel.sixninexiu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

public class ShopMonthAdapter extends BaseAdapter{
	Context context;
	String[] items;

	public ShopMonthAdapter(Context context,String[] items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// items must be non-null; the count is the array length.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.edit_popitem, null);
			holder.label = (TextView) convertView.findViewById(R.id.shop_mounth);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is set on every bind, so a recycled row always shows the text for its current
		// position.
		holder.label.setText(items[position]);
		return convertView;
	}
	class ViewHolder {
		TextView label;
	}
}
