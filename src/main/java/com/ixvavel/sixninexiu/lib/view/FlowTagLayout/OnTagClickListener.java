package com.ixvavel.sixninexiu.lib.view.FlowTagLayout;

import android.view.View;

/** Told which tag of a {@link FlowTagLayout} was tapped. */
public interface OnTagClickListener {
	void onItemClick(FlowTagLayout parent, View view, int position);
}
