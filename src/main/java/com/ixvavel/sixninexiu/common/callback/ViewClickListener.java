package com.ixvavel.sixninexiu.common.callback;

import android.view.View;

/** Click on an item view of a list. */
public interface ViewClickListener {

	void onViewClick(int position, View view);
}
