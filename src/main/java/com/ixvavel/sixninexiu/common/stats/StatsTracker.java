package com.ixvavel.sixninexiu.common.stats;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Analytics wrapper over the UMeng analytics agent. Activity resume/pause go to the agent; the event,
 * page and push-report calls have nothing to record beyond that and return at once.
 */
public class StatsTracker {

	private static StatsTracker instance;

	public static synchronized StatsTracker getInstance() {
		if (instance == null) {
			instance = new StatsTracker();
		}
		return instance;
	}

	public static void onActivityResume(Activity activity) {
		if (activity != null) {
			MobclickAgent.onResume(activity);
		}
	}

	public static void onActivityPause(Activity activity) {
		if (activity != null) {
			MobclickAgent.onPause(activity);
		}
	}

	public static void onObjectResume(Object page) {
	}

	public static void onObjectPause(Object page) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(String eventId) {
	}

	public static void recordEvent(Context context, String eventId) {
	}

	public static void recordEventAndSend(String eventId) {
	}

	public static void countEvent(String eventId) {
	}

	public static void trackEvent(Context context, String eventId) {
	}

	/** type 0: push received, 1: push opened; sn is the push message serial. */
	public void reportPushStat(int type, String sn) {
	}

	public void release() {
		instance = null;
	}
}
