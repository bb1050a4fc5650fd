package com.ixvavel.sixninexiu.common.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The device's identifiers for requests. The IMEI comes from the telephony service when the app may
 * read it; otherwise the Android id is used, and when that is missing too, a random id made once
 * and kept in SharedPreferences, so the value stays the same across starts.
 */
public class DeviceIdentityProvider {

	private static final String PREFS = "device_identity";
	private static final String KEY_ID = "generated_id";

	/** The IMEI, or the fallback id. */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public String getImei(Context context) {
		if (context == null) {
			return "";
		}
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		} catch (RuntimeException e) {
			imei = null;
		}
		if (!TextUtils.isEmpty(imei) && !isAllZero(imei)) {
			return imei;
		}
		return getDeviceId(context);
	}

	/** The Android id, or an id generated once and kept. */
	@SuppressLint("HardwareIds")
	public String getDeviceId(Context context) {
		if (context == null) {
			return "";
		}
		String androidId = null;
		try {
			androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (RuntimeException e) {
			androidId = null;
		}
		if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId) && !isAllZero(androidId)) {
			return androidId;
		}
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = sp.getString(KEY_ID, null);
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}

	private static boolean isAllZero(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) != '0') {
				return false;
			}
		}
		return true;
	}
}
