// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public interface UMAuthListener {
	int ACTION_AUTHORIZE = 0;
	int ACTION_DELETE = 1;
	int ACTION_GET_PROFILE = 2;

	void onStart(SHARE_MEDIA platform);

	void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data);

	void onError(SHARE_MEDIA platform, int action, Throwable t);

	void onCancel(SHARE_MEDIA platform, int action);
}
