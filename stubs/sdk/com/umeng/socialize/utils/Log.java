// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize.utils;

/** The SDK's log helper: writes to android.util.Log. */
public final class Log {
	private Log() {
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
