package com.ixvavel.sixninexiu.common.util;

import android.view.View;

/** View state checks. */
public class ViewStateUtil {

	/** True when the view exists and is VISIBLE. */
	public static boolean isVisible(View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}
}
