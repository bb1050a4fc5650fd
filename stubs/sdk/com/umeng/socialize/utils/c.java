// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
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
