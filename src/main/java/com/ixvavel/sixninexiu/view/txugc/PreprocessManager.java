package com.ixvavel.sixninexiu.view.txugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Takes a given number of frames, evenly spaced, out of a video file on a background thread and
 * puts them into {@link FrameCache} as small thumbnails. The listener hears of each frame and of
 * the end. release() stops the work.
 */
public class PreprocessManager {

	/** Thumbnail width in pixels; the height keeps the video's aspect ratio. */
	private static final int THUMB_WIDTH = 160;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final String videoPath;
	private final int count;
	private final PreprocessListener listener;
	private volatile boolean released;
	private Thread worker;

	public PreprocessManager(Context context, String videoPath, int count, PreprocessListener listener) {
		this.videoPath = videoPath;
		this.count = Math.max(1, count);
		this.listener = listener;
		start();
	}

	private void start() {
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				extractFrames();
			}
		}, "PreprocessManager");
		worker.start();
	}

	private void extractFrames() {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (TextUtils.isEmpty(videoPath)) {
				return;
			}
			retriever.setDataSource(videoPath);
			long durationMs = 0;
			String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			if (d != null) {
				try {
					durationMs = Long.parseLong(d);
				} catch (NumberFormatException ignored) {
				}
			}
			long step = count > 0 ? durationMs / count : 0;
			for (int i = 0; i < count && !released; i++) {
				long timeMs = i * step;
				Bitmap frame = retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				Bitmap thumb = scale(frame);
				if (released) {
					break;
				}
				FrameCache.getInstance().add(new FrameCache.FrameItem(thumb, timeMs));
				post(false);
			}
		} catch (RuntimeException e) {
			// An unreadable file yields no frames; the screens keep an empty strip.
			e.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
				// Releasing a retriever that never opened a file may fail; nothing is held then.
			}
		}
		if (!released) {
			post(true);
		}
	}

	private static Bitmap scale(Bitmap frame) {
		if (frame == null || frame.getWidth() <= THUMB_WIDTH) {
			return frame;
		}
		int h = Math.max(1, frame.getHeight() * THUMB_WIDTH / frame.getWidth());
		Bitmap thumb = Bitmap.createScaledBitmap(frame, THUMB_WIDTH, h, true);
		if (thumb != frame) {
			frame.recycle();
		}
		return thumb;
	}

	private void post(final boolean done) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (released || listener == null) {
					return;
				}
				if (done) {
					listener.success();
				} else {
					listener.process();
				}
			}
		});
	}

	/** Stops taking frames; no more listener calls follow. */
	public void release() {
		released = true;
		if (worker != null) {
			worker.interrupt();
		}
	}
}
