// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.utils;

import android.media.MediaMetadataRetriever;

public final class MediaUtils {
	private MediaUtils() {
	}

	public static long getDurationMs(String path) {
		String v = extract(path, MediaMetadataRetriever.METADATA_KEY_DURATION);
		try {
			return v == null ? 0 : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static int getVideoRotation(String path) {
		String v = extract(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		try {
			return v == null ? 0 : Integer.parseInt(v);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String extract(String path, int key) {
		if (path == null) {
			return null;
		}
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path);
			return r.extractMetadata(key);
		} catch (RuntimeException e) {
			return null;
		} finally {
			try {
				r.release();
			} catch (Exception ignored) {
			}
		}
	}
}
