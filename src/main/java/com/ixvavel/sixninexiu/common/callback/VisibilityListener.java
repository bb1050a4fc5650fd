package com.ixvavel.sixninexiu.common.callback;

/** Told when a popup shows and hides. */
public interface VisibilityListener {

	void onShow();

	void onHide();
}
