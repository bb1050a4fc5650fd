package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Checks made before entering a live room. */
public class EntryCheckUtil {

	public static final String NO_NETWORK = "网络连接不可用，请检查网络设置";

	/**
	 * A room can be entered from a live activity with a network connection; without a connection
	 * a toast says so and false is returned.
	 */
	public static boolean canEnter(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			ToastUtils.showToast(activity, NO_NETWORK);
			return false;
		}
		return true;
	}
}
