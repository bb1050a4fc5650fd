/*
 * Wraps one private SharedPreferences file. Each setter writes one key with apply(), so the disk
 * write happens asynchronously. Each getter reads its key back, with a default when the key was
 * never written. getPushMode, isVibrateEnabled and isLiveNotifyEnabled return the same values as
 * getMode, isShockEnabled and isLiveMsgEnabled.
 */
package com.ixvavel.sixninexiu.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Push notification settings, kept in SharedPreferences. Mode: 0 push on, 1 on but silent at night
 * (0-8 h), 2 push off. Sound, vibration ("shock") and live-start messages are on by default.
 */
public class NotificationConfig {

	public static final int MODE_ON = 0;
	public static final int MODE_NIGHT_SILENT = 1;
	public static final int MODE_OFF = 2;

	private static final String PREFS = "notification_config";
	private static final String KEY_MODE = "push_mode";
	private static final String KEY_SOUND = "sound";
	private static final String KEY_SHOCK = "shock";
	private static final String KEY_LIVE_MSG = "live_msg";

	private final SharedPreferences prefs;

	public NotificationConfig(Context context) {
		// The application context is used so this object holds no Activity; the same preferences
		// file is opened either way.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public void setMode(int mode) {
		// Any int is stored unchanged; it is not checked against the three MODE constants.
		prefs.edit().putInt(KEY_MODE, mode).apply();
	}

	public int getMode() {
		// Returns MODE_ON when nothing has been saved yet.
		return prefs.getInt(KEY_MODE, MODE_ON);
	}

	public int getPushMode() {
		return getMode();
	}

	public void setSoundEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
	}

	public boolean isSoundEnabled() {
		return prefs.getBoolean(KEY_SOUND, true);
	}

	public void setShockEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_SHOCK, enabled).apply();
	}

	public boolean isShockEnabled() {
		return prefs.getBoolean(KEY_SHOCK, true);
	}

	public boolean isVibrateEnabled() {
		return isShockEnabled();
	}

	public void setLiveMsgEnabled(boolean enabled) {
		prefs.edit().putBoolean(KEY_LIVE_MSG, enabled).apply();
	}

	public boolean isLiveMsgEnabled() {
		return prefs.getBoolean(KEY_LIVE_MSG, true);
	}

	public boolean isLiveNotifyEnabled() {
		return isLiveMsgEnabled();
	}
}
