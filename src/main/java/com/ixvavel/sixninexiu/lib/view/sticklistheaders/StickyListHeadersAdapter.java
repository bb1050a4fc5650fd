package com.ixvavel.sixninexiu.lib.view.sticklistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/** A list adapter whose items fall into sections; each section has a header view. */
public interface StickyListHeadersAdapter extends ListAdapter {

	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Items with the same id share one header; consecutive items should share ids. */
	long getHeaderId(int position);
}
