package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Keeps the screen on while a live room is in front (resume) and lets it lock again when the room
 * goes to the background (pause).
 */
public class ScreenLockManager {

	private final Activity activity;

	public ScreenLockManager(Activity activity) {
		this.activity = activity;
	}

	public void resume() {
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void pause() {
		if (activity != null && activity.getWindow() != null) {
			activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}
}
