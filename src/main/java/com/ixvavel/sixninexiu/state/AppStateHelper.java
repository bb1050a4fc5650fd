package com.ixvavel.sixninexiu.state;

import android.content.Context;

import com.ixvavel.sixninexiu.config.NotificationConfig;

/**
 * The app's push state as chosen in the notification settings: 0 push on, 1 on but silent at
 * night, 2 push off.
 */
public class AppStateHelper {

	private final Context context;

	public AppStateHelper(Context context) {
		this.context = context;
	}

	public int getState() {
		return new NotificationConfig(context).getPushMode();
	}
}
