// Stand-in for the UMeng share SDK (com.umeng.socialize). Nothing can be shared from this device: a share reports
// onStart then onError ("cannot share from this device") to the app's listener. Sign-in (getPlatformInfo) hands
// back the profile the system property "umeng.auth.profile.<platform>" or "umeng.auth.profile" gives (a JSON map);
// with none set it reports cancel.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

/** An image to share: a URL, a bitmap, a file or a resource. Obfuscated names as the app uses them. */
public class UMImage {
	public enum CompressStyle {
		SCALE, QUALITY
	}

	/** compressStyle */
	public CompressStyle h = CompressStyle.SCALE;
	/** compressFormat */
	public Bitmap.CompressFormat i = Bitmap.CompressFormat.JPEG;

	private String url;
	private Bitmap bitmap;
	private File file;
	private int resId;
	private String title;

	public UMImage(Context context, String url) {
		this.url = url;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public UMImage(Context context, File file) {
		this.file = file;
	}

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}

	/** setTitle */
	public void b(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String toUrl() {
		return url;
	}
}
