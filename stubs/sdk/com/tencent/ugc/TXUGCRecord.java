// Stand-in for the Tencent LiteAV UGC SDK (short-video recorder and editor). Camera, encoder and player are
// devices: they report progress and completion through the app's listeners and write no media.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tencent.rtmp.ui.TXCloudVideoView;

/**
 * The camera recorder. Recording runs on a clock: progress every 100 ms (scaled by the record speed), a
 * part per start/resume..pause, completion on stop or at the maximum duration. No media is written; the
 * result names the paths the app gave.
 */
public class TXUGCRecord {
	public interface VideoCustomProcessListener {
		int onTextureCustomProcess(int textureId, int width, int height);

		void onDetectFacePoints(float[] points);

		void onTextureDestroyed();
	}

	private static final long TICK_MS = 100;
	private static final float[] SPEEDS = {0.5f, 0.75f, 1f, 1.5f, 2f};

	private static TXUGCRecord instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
	private TXRecordCommon.ITXVideoRecordListener listener;
	private VideoCustomProcessListener processListener;
	private TXRecordCommon.TXUGCCustomConfig config;
	private boolean previewing;
	private boolean recording;
	private boolean partOpen;
	private long partStartClock;
	private long partMs;
	private String videoPath;
	private String coverPath;
	private int speed = TXRecordCommon.RECORD_SPEED_NORMAL;
	private int homeOrientation;
	private int renderRotation;
	private int aspectRatio;
	private boolean front;
	private boolean torch;
	private Bitmap filter;
	private String bgmPath;
	private boolean bgmPlaying;

	private TXUGCRecord() {
	}

	public static synchronized TXUGCRecord getInstance(Context context) {
		if (instance == null) {
			instance = new TXUGCRecord();
		}
		return instance;
	}

	public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
		this.listener = listener;
	}

	/**
	 * Stored but never called here; the SDK calls onTextureCustomProcess for each camera frame so
	 * the app can process it.
	 */
	public void setVideoProcessListener(VideoCustomProcessListener listener) {
		this.processListener = listener;
	}

	public TXUGCPartsManager getPartsManager() {
		return partsManager;
	}

	public void setHomeOrientation(int orientation) {
		this.homeOrientation = orientation;
	}

	public void setRenderRotation(int rotation) {
		this.renderRotation = rotation;
	}

	public void setAspectRatio(int ratio) {
		this.aspectRatio = ratio;
	}

	public void setRecordSpeed(int speed) {
		this.speed = Math.max(0, Math.min(SPEEDS.length - 1, speed));
	}

	/**
	 * Ignores all four levels and returns true; the SDK applies them as smoothing, whitening and
	 * ruddiness to the camera picture.
	 */
	public boolean setBeautyDepth(int style, int beautyLevel, int whiteningLevel, int ruddyLevel) {
		return true;
	}

	public void setFilter(Bitmap bitmap) {
		this.filter = bitmap;
	}

	/**
	 * The view is ignored and no camera opens here, while the SDK draws the live camera preview
	 * into the given view.
	 */
	public int startCameraCustomPreview(TXRecordCommon.TXUGCCustomConfig config, TXCloudVideoView view) {
		this.config = config == null ? new TXRecordCommon.TXUGCCustomConfig() : config;
		this.front = this.config.isFront;
		previewing = true;
		return 0;
	}

	public void stopCameraPreview() {
		previewing = false;
		torch = false;
	}

	public boolean switchCamera(boolean isFront) {
		this.front = isFront;
		if (isFront) {
			torch = false;
		}
		return previewing;
	}

	public boolean toggleTorch(boolean enable) {
		if (!previewing || front) {
			return false;
		}
		torch = enable;
		return true;
	}

	public int startRecord(String videoPath, String coverPath) {
		if (recording) {
			return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
		}
		if (videoPath == null || videoPath.length() == 0) {
			return TXRecordCommon.START_RECORD_ERR_VIDEO_PATH_IS_EMPTY;
		}
		if (!previewing) {
			return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
		}
		this.videoPath = videoPath;
		this.coverPath = coverPath;
		partsManager.deleteAllParts();
		recording = true;
		openPart();
		return TXRecordCommon.START_RECORD_OK;
	}

	public int resumeRecord() {
		if (!previewing) {
			return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
		}
		if (!recording) {
			return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
		}
		if (partOpen) {
			return TXRecordCommon.START_RECORD_ERR_IS_IN_RECORDING;
		}
		openPart();
		return TXRecordCommon.START_RECORD_OK;
	}

	public int pauseRecord() {
		if (!partOpen) {
			return -1;
		}
		closePart();
		if (listener != null) {
			listener.onRecordEvent(TXRecordCommon.EVT_ID_PAUSE, new Bundle());
		}
		return 0;
	}

	public int stopRecord() {
		if (!recording) {
			return -1;
		}
		if (partOpen) {
			closePart();
		}
		recording = false;
		long total = partsManager.getDuration();
		TXRecordCommon.TXRecordResult result = new TXRecordCommon.TXRecordResult();
		result.videoPath = videoPath;
		result.coverPath = coverPath;
		if (config != null && total < config.minDuration) {
			result.retCode = TXRecordCommon.RECORD_RESULT_OK_LESS_THAN_MINDURATION;
		} else if (config != null && total >= config.maxDuration) {
			result.retCode = TXRecordCommon.RECORD_RESULT_OK_REACHED_MAXDURATION;
		} else {
			result.retCode = TXRecordCommon.RECORD_RESULT_OK;
		}
		result.descMsg = "record complete";
		VideoStore.putRecorded(videoPath, total);
		if (listener != null) {
			listener.onRecordComplete(result);
		}
		return 0;
	}

	private void openPart() {
		partOpen = true;
		partMs = 0;
		partStartClock = SystemClock.elapsedRealtime();
		handler.removeCallbacks(tick);
		handler.postDelayed(tick, TICK_MS);
	}

	private void closePart() {
		handler.removeCallbacks(tick);
		advance();
		partOpen = false;
		if (partMs > 0) {
			partsManager.addPart(videoPath + ".part" + partsManager.getPartsPathList().size(), partMs);
		}
		partMs = 0;
	}

	/** Recorded time moves with the clock, faster or slower by the record speed. */
	private void advance() {
		long now = SystemClock.elapsedRealtime();
		partMs += (long) ((now - partStartClock) / SPEEDS[speed]);
		partStartClock = now;
	}

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!partOpen) {
				return;
			}
			advance();
			long total = partsManager.getDuration() + partMs;
			if (listener != null) {
				listener.onRecordProgress(total);
			}
			if (config != null && total >= config.maxDuration) {
				stopRecord();
			} else {
				handler.postDelayed(this, TICK_MS);
			}
		}
	};

	public boolean setBGM(String path) {
		this.bgmPath = path;
		return path != null;
	}

	public boolean playBGMFromTime(int startMs, int endMs) {
		bgmPlaying = bgmPath != null;
		return bgmPlaying;
	}

	public boolean pauseBGM() {
		boolean was = bgmPlaying;
		bgmPlaying = false;
		return was;
	}

	public boolean resumeBGM() {
		bgmPlaying = bgmPath != null;
		return bgmPlaying;
	}

	public boolean stopBGM() {
		bgmPlaying = false;
		return true;
	}

	public void release() {
		handler.removeCallbacks(tick);
		recording = false;
		partOpen = false;
		previewing = false;
		listener = null;
		processListener = null;
	}
}
