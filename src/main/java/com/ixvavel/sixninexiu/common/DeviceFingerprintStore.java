package com.ixvavel.sixninexiu.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.util.UUID;

/**
 * Keeps the device fingerprint id sent as the "shuMeiDeviceId" header. The fingerprint SDK that made
 * it is not part of the app; the id set in ZalvoTiaApplication.verifyId is used when present, else an
 * id made once and kept in SharedPreferences.
 */
public class DeviceFingerprintStore {

	private static final String PREFS = "device_fingerprint";
	private static final String KEY_SM_ID = "sm_device_id";

	private static DeviceFingerprintStore instance;

	private String smDeviceId;

	public static synchronized DeviceFingerprintStore getInstance() {
		if (instance == null) {
			instance = new DeviceFingerprintStore();
		}
		return instance;
	}

	public synchronized String getSmDeviceId() {
		if (!TextUtils.isEmpty(ZalvoTiaApplication.verifyId)) {
			return ZalvoTiaApplication.verifyId;
		}
		if (smDeviceId == null) {
			Context context = ZalvoTiaApplication.applicationContext;
			if (context == null) {
				return "";
			}
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			smDeviceId = sp.getString(KEY_SM_ID, null);
			if (TextUtils.isEmpty(smDeviceId)) {
				smDeviceId = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_SM_ID, smDeviceId).commit();
			}
		}
		return smDeviceId;
	}
}
