package com.ixvavel.sixninexiu.game;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user values of the game centre (game tokens by game id, the day the recharge guide was last
 * shown), kept in a SharedPreferences file named after the user id.
 */
public class MySharedPrefs {

	private static final String PREFIX = "game_values_";

	private static SharedPreferences prefs(Context context, String name) {
		return context.getSharedPreferences(PREFIX + name, Context.MODE_PRIVATE);
	}

	/** The value under key in the file of name, or null. */
	public static String read(Context context, String name, String key) {
		if (context == null) {
			return null;
		}
		return prefs(context, name).getString(key, null);
	}

	public static void write(Context context, String name, String key, String value) {
		if (context == null) {
			return;
		}
		prefs(context, name).edit().putString(key, value).apply();
	}

	/** Removes every value kept for name (e.g. the game tokens of a user signing in again). */
	public static void removeGameValue(Context context, String name) {
		if (context == null) {
			return;
		}
		prefs(context, name).edit().clear().apply();
	}
}
