// Stand-in for the Tencent LiteAV UGC SDK (short-video recorder and editor). Camera, encoder and player are
// devices: they report progress and completion through the app's listeners and write no media.
package com.tencent.ugc;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.Map;

/**
 * What the stand-in knows about videos: the durations of the recordings the recorder made (it writes no
 * media), else what the platform can read from the file.
 */
final class VideoStore {
	private static final Map<String, Long> RECORDED = new HashMap<String, Long>();

	private VideoStore() {
	}

	static synchronized void putRecorded(String path, long durationMs) {
		if (path != null) {
			RECORDED.put(path, durationMs);
		}
	}

	static synchronized boolean isRecorded(String path) {
		return path != null && RECORDED.containsKey(path);
	}

	static TXVideoEditConstants.TXVideoInfo info(String path) {
		TXVideoEditConstants.TXVideoInfo info = new TXVideoEditConstants.TXVideoInfo();
		if (path == null) {
			return info;
		}
		synchronized (VideoStore.class) {
			Long d = RECORDED.get(path);
			if (d != null) {
				info.duration = d;
			}
		}
		java.io.File f = new java.io.File(path);
		info.fileSize = f.isFile() ? f.length() : 0;
		if (info.fileSize > 0) {
			MediaMetadataRetriever r = new MediaMetadataRetriever();
			try {
				r.setDataSource(path);
				info.duration = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), info.duration);
				info.width = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
				info.height = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
				info.bitrate = (int) parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE), 0);
			} catch (RuntimeException e) {
				// not readable here: keep what is known
			} finally {
				try {
					r.release();
				} catch (Exception ignored) {
				}
			}
		}
		return info;
	}

	private static long parse(String v, long dflt) {
		try {
			return v == null ? dflt : Long.parseLong(v);
		} catch (NumberFormatException e) {
			return dflt;
		}
	}
}
