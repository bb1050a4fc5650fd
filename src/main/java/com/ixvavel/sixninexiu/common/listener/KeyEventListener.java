package com.ixvavel.sixninexiu.common.listener;

import android.view.KeyEvent;

/** A game fragment that gets its activity's key events. */
public interface KeyEventListener {

	/** @return true when the fragment consumed the key */
	boolean onKey(int keyCode, KeyEvent event);

	boolean isInputShown();

	void scrollToBottomIfNeeded();

	void onBetEnded();
}
