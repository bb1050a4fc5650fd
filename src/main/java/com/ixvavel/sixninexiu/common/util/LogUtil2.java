/*
 * Every method ends in println, which prints only when logLevel is above that level's threshold:
 * after setLogLevel(3) only w and e print, since 3 > 2 and 3 > 1 but not 3 > 3. A null tag falls
 * back to DEFAULT_TAG and a null message prints as "null". The untagged forms pass DEFAULT_TAG.
 */
package com.ixvavel.sixninexiu.common.util;

import android.util.Log;

/**
 * Logger with tagged and untagged forms. Levels follow {@link LogUtil}: logLevel must exceed a
 * level's threshold for that level to print (6: all, 0: nothing).
 */
public class LogUtil2 {

	public static final String DEFAULT_TAG = "ZalvoTia";

	/**
	 * Public and static, so one setting governs all logging in the process.
	 */
	public static int logLevel = 6;
	public static final int VERBOSE = 5;
	public static final int DEBUG = 4;
	public static final int INFO = 3;
	public static final int WARN = 2;
	public static final int ERROR = 1;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	private static void println(int threshold, int priority, String tag, String msg) {
		if (logLevel > threshold) {
			Log.println(priority, tag == null ? DEFAULT_TAG : tag, msg == null ? "null" : msg);
		}
	}

	public static void v(String tag, String msg) {
		println(VERBOSE, Log.VERBOSE, tag, msg);
	}

	public static void v(String msg) {
		v(DEFAULT_TAG, msg);
	}

	public static void d(String tag, String msg) {
		println(DEBUG, Log.DEBUG, tag, msg);
	}

	public static void d(String msg) {
		d(DEFAULT_TAG, msg);
	}

	public static void i(String tag, String msg) {
		println(INFO, Log.INFO, tag, msg);
	}

	public static void i(String msg) {
		i(DEFAULT_TAG, msg);
	}

	public static void w(String tag, String msg) {
		println(WARN, Log.WARN, tag, msg);
	}

	public static void e(String tag, String msg) {
		println(ERROR, Log.ERROR, tag, msg);
	}
}
