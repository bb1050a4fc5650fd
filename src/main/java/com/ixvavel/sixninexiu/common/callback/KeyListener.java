package com.ixvavel.sixninexiu.common.callback;

import android.view.KeyEvent;

/** A fragment that gets its activity's key events. */
public interface KeyListener {

	/** @return true when the fragment consumed the key */
	boolean onKey(int keyCode, KeyEvent event);

	void showSecondChatTab();
}
