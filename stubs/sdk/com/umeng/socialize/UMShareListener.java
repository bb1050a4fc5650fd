// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener {
	void onStart(SHARE_MEDIA platform);

	void onResult(SHARE_MEDIA platform);

	void onError(SHARE_MEDIA platform, Throwable t);

	void onCancel(SHARE_MEDIA platform);
}
