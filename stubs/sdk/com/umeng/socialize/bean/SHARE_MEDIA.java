// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	GOOGLEPLUS, GENERIC, SMS, EMAIL, SINA, QZONE, QQ, RENREN, WEIXIN, WEIXIN_CIRCLE, WEIXIN_FAVORITE, TENCENT, DOUBAN, FACEBOOK,
	TWITTER, MORE;

	public String getName() {
		return name().toLowerCase();
	}
}
