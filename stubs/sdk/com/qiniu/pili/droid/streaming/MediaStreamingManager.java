// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
// Reports the state changes the SDK would (READY after resume, CONNECTING/STREAMING on start, SHUTDOWN on
// stop), sends nothing anywhere.
package com.qiniu.pili.droid.streaming;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import com.qiniu.pili.droid.streaming.widget.AspectFrameLayout;

public class MediaStreamingManager {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Activity activity;
	private AVCodecType codecType;
	private CameraStreamingSetting cameraSetting;
	private StreamingProfile profile;
	private StreamingStateChangedListener stateListener;
	private SurfaceTextureCallback surfaceTextureCallback;
	private StreamingSessionListener sessionListener;
	private StreamStatusCallback statusCallback;
	private CameraStreamingSetting.VIDEO_FILTER_TYPE filterType = CameraStreamingSetting.VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;
	private volatile boolean prepared;
	private volatile boolean ready;
	private volatile boolean streaming;

	/**
	 * The layout and preview view are ignored here, so nothing is drawn into them, while the SDK
	 * shows the camera preview in that GLSurfaceView.
	 */
	public MediaStreamingManager(Activity activity, AspectFrameLayout layout, GLSurfaceView preview, AVCodecType codecType) {
		this.activity = activity;
		this.codecType = codecType;
	}

	public boolean prepare(CameraStreamingSetting cameraSetting, MicrophoneStreamingSetting microphoneSetting,
			WatermarkSetting watermarkSetting, StreamingProfile profile) {
		this.cameraSetting = cameraSetting;
		this.profile = profile;
		if (cameraSetting != null && cameraSetting.getVideoFilter() != null) {
			filterType = cameraSetting.getVideoFilter();
		}
		prepared = true;
		notifyState(StreamingState.PREPARING, null);
		return true;
	}

	public void setStreamingStateListener(StreamingStateChangedListener listener) {
		this.stateListener = listener;
	}

	public void setSurfaceTextureCallback(SurfaceTextureCallback callback) {
		this.surfaceTextureCallback = callback;
	}

	public void setStreamingSessionListener(StreamingSessionListener listener) {
		this.sessionListener = listener;
	}

	public void setStreamStatusCallback(StreamStatusCallback callback) {
		this.statusCallback = callback;
	}

	public boolean resume() {
		if (!prepared) {
			return false;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (prepared && !ready) {
					ready = true;
					notifyState(StreamingState.READY, null);
				}
			}
		});
		return true;
	}

	public void pause() {
		if (streaming) {
			streaming = false;
			notifyState(StreamingState.SHUTDOWN, null);
		}
		ready = false;
	}

	public void destroy() {
		pause();
		prepared = false;
		notifyState(StreamingState.DESTROYED, null);
	}

	public synchronized boolean startStreaming() {
		if (!ready) {
			return false;
		}
		if (streaming) {
			return true;
		}
		if (profile == null || profile.getPublishUrl() == null || profile.getPublishUrl().getScheme() == null) {
			notifyState(StreamingState.INVALID_STREAMING_URL, null);
			return false;
		}
		notifyState(StreamingState.CONNECTING, null);
		streaming = true;
		notifyState(StreamingState.STREAMING, null);
		// Called once, with an all-zero StreamStatus, when streaming starts, while the SDK keeps
		// reporting measured rates during streaming.
		if (statusCallback != null) {
			statusCallback.notifyStreamStatusChanged(new StreamingProfile.StreamStatus());
		}
		return true;
	}

	public synchronized boolean stopStreaming() {
		if (!streaming) {
			return false;
		}
		streaming = false;
		notifyState(StreamingState.SHUTDOWN, null);
		return true;
	}

	public boolean isStreaming() {
		return streaming;
	}

	public void setVideoFilterType(CameraStreamingSetting.VIDEO_FILTER_TYPE type) {
		this.filterType = type;
	}

	public void updateFaceBeautySetting(CameraStreamingSetting.FaceBeautySetting setting) {
		if (cameraSetting != null) {
			cameraSetting.setFaceBeautySetting(setting);
		}
	}

	/**
	 * Does nothing in this stub, while the SDK focuses the camera at the tapped point.
	 */
	public void doSingleTapUp(int x, int y) {
	}

	public void updateEncodingType(AVCodecType codecType) {
		this.codecType = codecType;
	}

	public boolean switchCamera(CameraStreamingSetting.CAMERA_FACING_ID facingId) {
		if (!CameraStreamingSetting.hasCameraFacing(facingId)) {
			return false;
		}
		if (cameraSetting != null) {
			cameraSetting.setCameraFacingId(facingId);
		}
		notifyState(StreamingState.CAMERA_SWITCHED, Integer.valueOf(facingId.ordinal()));
		return true;
	}

	private void notifyState(StreamingState state, Object extra) {
		StreamingStateChangedListener l = stateListener;
		if (l != null) {
			l.onStateChanged(state, extra);
		}
	}
}
