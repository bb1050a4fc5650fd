// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize.media;

/** A web card to share. */
public class UMWeb {
	private final String url;
	private String title;
	private String description;
	private UMImage thumb;

	public UMWeb(String url) {
		this.url = url;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setThumb(UMImage thumb) {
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
