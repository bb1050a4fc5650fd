package com.ixvavel.sixninexiu.lib.commonpulltorefresh;

import android.view.View;

/**
 * What a {@link PtrFrameLayout} asks its owner: whether a pull may start now (by default: when
 * the content is scrolled to its top), and what to do when the refresh begins. The owner calls
 * {@link PtrFrameLayout#refreshComplete()} when done.
 */
public abstract class PtrHandler {

	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
	}

	public abstract void onRefreshBegin(PtrFrameLayout frame);
}
