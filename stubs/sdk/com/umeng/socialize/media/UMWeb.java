// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize.media;

/** A web card to share. Obfuscated names as the app uses them: b = setTitle, a(String) = setDescription, a(UMImage) = setThumb. */
public class UMWeb {
	private final String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void b(String title) {
		this.title = title;
	}

	public void a(String description) {
		this.description = description;
	}

	public void a(UMImage thumb) {
		this.thumb = thumb;
	}

	public String toUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public UMImage getThumbImage() {
		return thumb;
	}
}
