// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMShareAPI {
	public static final String PROFILE_PROPERTY = "umeng.auth.profile";

	private static UMShareAPI instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private UMShareConfig config = new UMShareConfig();

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	public void setShareConfig(UMShareConfig config) {
		if (config != null) {
			this.config = config;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/** Whether the platform's client app is installed on this device. */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return ShareAction.isClientInstalled(activity, platform);
	}

	public void release() {
	}

	/**
	 * The platform profile given by the setting (per platform first), or cancel when none is set. A setting that is
	 * not a JSON object is an error.
	 */
	public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final String raw = profileSetting(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (raw == null || raw.trim().length() == 0) {
					listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
					return;
				}
				Map<String, String> data = new HashMap<String, String>();
				try {
					JSONObject o = new JSONObject(raw);
					Iterator<String> keys = o.keys();
					while (keys.hasNext()) {
						String k = keys.next();
						data.put(k, o.isNull(k) ? null : String.valueOf(o.get(k)));
					}
				} catch (JSONException e) {
					listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, e);
					return;
				}
				listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, data);
			}
		});
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		getPlatformInfo(activity, platform, listener);
	}

	public void deleteOauth(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, UMAuthListener.ACTION_DELETE, new HashMap<String, String>());
			}
		});
	}

	private static String profileSetting(SHARE_MEDIA platform) {
		if (platform != null) {
			String p = System.getProperty(PROFILE_PROPERTY + "." + platform.getName());
			if (p != null) {
				return p;
			}
		}
		return System.getProperty(PROFILE_PROPERTY);
	}
}
