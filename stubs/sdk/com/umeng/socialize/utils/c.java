// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize.utils;

import android.util.Log;

/** The SDK's log helper (obfuscated name): a = debug, c = error. */
public final class c {
	private c() {
	}

	public static void a(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void c(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
