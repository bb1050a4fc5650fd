package com.ixvavel.sixninexiu.lib.jazzypager;

import android.view.View;

/** View property helpers (NineOldAndroids style); on API 11+ they set the view property directly. */
public final class ViewHelper {

	private ViewHelper() {
	}

	public static void setAlpha(View view, float alpha) {
		view.setAlpha(alpha);
	}

	public static float getAlpha(View view) {
		return view.getAlpha();
	}
}
