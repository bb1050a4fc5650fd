// Stand-in for ijkplayer's native player (tv.danmaku.ijk.media.player): a device with no decoder. A source that
// is set and started reports prepared and "rendering start" on the main thread, then plays on a clock until it is
// paused or stopped; a local file whose length the platform can read completes at its end. No picture, no sound.
package tv.danmaku.ijk.media.player;

import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class StandInPlayer implements IMediaPlayer {
	private final Handler handler = new Handler(Looper.getMainLooper());
	private String source;
	private boolean prepared;
	private boolean playing;
	private long durationMs;
	private long positionMs;
	private long playStartClock;
	private float leftVolume = 1f;
	private float rightVolume = 1f;
	private OnPreparedListener onPrepared;
	private OnCompletionListener onCompletion;
	private OnErrorListener onError;
	private OnInfoListener onInfo;

	public void setOnPreparedListener(OnPreparedListener l) {
		onPrepared = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		onCompletion = l;
	}

	/**
	 * No code here calls this listener, so a bad source still plays instead of failing.
	 */
	public void setOnErrorListener(OnErrorListener l) {
		onError = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		onInfo = l;
	}

	public void setDataSource(String path) {
		stop();
		source = path;
		durationMs = readDuration(path);
		positionMs = 0;
	}

	@Override
	public String getDataSource() {
		return source;
	}

	@Override
	public void start() {
		if (source == null || playing) {
			return;
		}
		playing = true;
		playStartClock = SystemClock.elapsedRealtime();
		if (!prepared) {
			prepared = true;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (!playing) {
						return;
					}
					if (onPrepared != null) {
						onPrepared.onPrepared(StandInPlayer.this);
					}
					if (onInfo != null) {
						onInfo.onInfo(StandInPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
					}
				}
			});
		}
		scheduleCompletion();
	}

	private void scheduleCompletion() {
		handler.removeCallbacks(complete);
		if (durationMs > 0) {
			handler.postDelayed(complete, Math.max(0, durationMs - positionMs));
		}
	}

	private final Runnable complete = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			playing = false;
			positionMs = durationMs;
			if (onCompletion != null) {
				onCompletion.onCompletion(StandInPlayer.this);
			}
		}
	};

	@Override
	public void pause() {
		if (!playing) {
			return;
		}
		positionMs = getCurrentPosition();
		playing = false;
		handler.removeCallbacks(complete);
	}

	public void stop() {
		playing = false;
		prepared = false;
		positionMs = 0;
		handler.removeCallbacksAndMessages(null);
	}

	public void release() {
		stop();
		source = null;
	}

	public void seekTo(long ms) {
		long limit = durationMs > 0 ? durationMs : Long.MAX_VALUE;
		positionMs = Math.max(0, Math.min(limit, ms));
		playStartClock = SystemClock.elapsedRealtime();
		if (playing) {
			scheduleCompletion();
		}
	}

	@Override
	public boolean isPlaying() {
		return playing;
	}

	@Override
	public long getDuration() {
		return durationMs;
	}

	@Override
	public long getCurrentPosition() {
		if (!playing) {
			return positionMs;
		}
		long pos = positionMs + SystemClock.elapsedRealtime() - playStartClock;
		return durationMs > 0 ? Math.min(durationMs, pos) : pos;
	}

	/**
	 * Only stored; nothing is played, so volume has no effect.
	 */
	public void setVolume(float left, float right) {
		leftVolume = left;
		rightVolume = right;
	}

	private static long readDuration(String path) {
		// Network sources get 0, so they play on without end and never complete.
		if (path == null || path.contains("://") && !path.startsWith("file://")) {
			return 0;
		}
		MediaMetadataRetriever r = new MediaMetadataRetriever();
		try {
			r.setDataSource(path.startsWith("file://") ? path.substring(7) : path);
			String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return d == null ? 0 : Long.parseLong(d);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			try {
				r.release();
			} catch (Exception ignored) {
			}
		}
	}
}
