package com.ixvavel.sixninexiu.common.callback;

import android.app.Activity;

/** A fragment that wants the back key before its activity. */
public interface BackPressable {

	/** @return true when the fragment consumed the back press */
	boolean onBackPressed();

	Activity getHostActivity();
}
