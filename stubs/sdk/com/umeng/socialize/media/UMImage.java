// Stand-in for the UMeng share SDK (com.umeng.socialize). A share goes to the chosen platform's client app on this
// device: when it is installed (by package name) the share content (title, text, URL, image) is handed to it with an
// ACTION_SEND intent and the app's listener hears onStart then onResult; without the client it hears onStart then
// onError. Sign-in (getPlatformInfo) hands back the profile the system property "umeng.auth.profile.<platform>" or
// "umeng.auth.profile" gives (a JSON map); with none set it reports cancel.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

/** An image to share: a URL, a bitmap, a file or a resource. */
public class UMImage {
	public enum CompressStyle {
		SCALE, QUALITY
	}

	public CompressStyle compressStyle = CompressStyle.SCALE;
	public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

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

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String toUrl() {
		return url;
	}

	/** The image as a URI another app can read: its URL, a copy in the media store (bitmap, file), or its resource. */
	public Uri asUri(Context context) {
		if (url != null && url.length() > 0) {
			return Uri.parse(url);
		}
		String stored = null;
		try {
			if (bitmap != null) {
				stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, title, null);
			} else if (file != null) {
				stored = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), file.getName(), null);
			}
		} catch (FileNotFoundException e) {
			return null;
		}
		if (stored != null) {
			return Uri.parse(stored);
		}
		return resId != 0 ? Uri.parse("android.resource://" + context.getPackageName() + "/" + resId) : null;
	}
}
