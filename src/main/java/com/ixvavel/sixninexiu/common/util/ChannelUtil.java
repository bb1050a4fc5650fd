/*
 * The channel is looked up at most once per process. The static cache answers repeat calls.
 * Otherwise the preferences answer when their stored APK path equals the current sourceDir. Only
 * when the paths differ are the APK's zip entries scanned, and the result is saved together with
 * that path.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The distribution channel written into the APK as an empty entry "META-INF/channel_NAME". The
 * value found is kept in SharedPreferences; "" when the APK has no such entry (the caller then
 * uses the manifest's UMENG_CHANNEL).
 */
public class ChannelUtil {

	private static final String ENTRY_PREFIX = "META-INF/channel_";
	private static final String PREFS = "channel";
	private static final String KEY_CHANNEL = "channel";
	private static final String KEY_SOURCE = "apk";

	private static String cached;

	public static synchronized String getChannel(Context context) {
		if (cached != null) {
			return cached;
		}
		if (context == null) {
			return "";
		}
		String apk = context.getApplicationInfo() == null ? null : context.getApplicationInfo().sourceDir;
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Comparing the stored path makes an APK at a different sourceDir get scanned again rather
		// than reuse the old channel.
		if (apk != null && apk.equals(sp.getString(KEY_SOURCE, null))) {
			cached = sp.getString(KEY_CHANNEL, "");
			return cached;
		}
		String channel = readFromApk(apk);
		sp.edit().putString(KEY_SOURCE, apk).putString(KEY_CHANNEL, channel).apply();
		cached = channel;
		return channel;
	}

	static String readFromApk(String apkPath) {
		if (TextUtils.isEmpty(apkPath)) {
			return "";
		}
		ZipFile zip = null;
		try {
			zip = new ZipFile(apkPath);
			Enumeration<? extends ZipEntry> entries = zip.entries();
			while (entries.hasMoreElements()) {
				String name = entries.nextElement().getName();
				// The first matching entry wins. For example, "META-INF/channel_abc" gives "abc";
				// a bare "META-INF/channel_" is skipped.
				if (name.startsWith(ENTRY_PREFIX) && name.length() > ENTRY_PREFIX.length()) {
					return name.substring(ENTRY_PREFIX.length());
				}
			}
		} catch (IOException e) {
			// An unreadable APK gives "", which getChannel still saves, so the scan is not retried
			// until the path changes.
			return "";
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
		return "";
	}
}
