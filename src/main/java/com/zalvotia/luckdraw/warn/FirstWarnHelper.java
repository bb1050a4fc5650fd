package com.zalvotia.luckdraw.warn;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user has seen the first-time hint of the lucky draw. The hint shows until
 * it is dismissed once; the choice is kept across restarts.
 */
public class FirstWarnHelper {

	private static final String PREFS = "luckdraw_warn";
	private static final String KEY_DISMISSED = "first_warn_dismissed";

	private final SharedPreferences prefs;

	public FirstWarnHelper(Activity activity) {
		prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public boolean shouldShowFirstWarn() {
		return !prefs.getBoolean(KEY_DISMISSED, false);
	}

	public void dismissFirstWarn() {
		prefs.edit().putBoolean(KEY_DISMISSED, true).apply();
	}
}
