// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.capture.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.qiniu.pili.droid.shortvideo.PLCameraParamSelectListener;
import com.qiniu.pili.droid.shortvideo.PLCameraPreviewListener;
import com.qiniu.pili.droid.shortvideo.PLCameraSetting;
import com.qiniu.pili.droid.shortvideo.PLFocusListener;

import java.util.ArrayList;
import java.util.List;

/** The camera: a back and a front camera with a 1280x720 preview, a torch, zoom and exposure steps. */
public class CameraController {
	public interface Listener {
		void onPreviewSizeChanged(int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight);
	}

	private static final int PREVIEW_WIDTH = 1280;
	private static final int PREVIEW_HEIGHT = 720;

	private final PLCameraSetting setting;
	private Listener listener;
	private PLFocusListener focusListener;
	private PLCameraPreviewListener previewListener;
	private PLCameraParamSelectListener paramSelectListener;
	private boolean previewing;
	private boolean flashOn;
	private boolean front;
	private int exposure;
	private float zoom = 1f;

	public CameraController(Context context, PLCameraSetting setting) {
		this.setting = setting;
		this.front = setting != null && setting.getCameraId() == PLCameraSetting.CAMERA_FACING_ID.CAMERA_FACING_FRONT;
	}

	public void setCameraListener(Listener listener) {
		this.listener = listener;
	}

	public void setFocusListener(PLFocusListener listener) {
		this.focusListener = listener;
	}

	public void setCameraPreviewListener(PLCameraPreviewListener listener) {
		this.previewListener = listener;
	}

	public void setCameraParamSelectListener(PLCameraParamSelectListener listener) {
		this.paramSelectListener = listener;
	}

	/**
	 * The texture is ignored and no camera opens, unlike the SDK, whose camera streams its preview
	 * into it; only the previewing flag is set, which onSurfaceChanged and turnLightOn check.
	 */
	public boolean startPreview(SurfaceTexture texture) {
		previewing = true;
		return true;
	}

	public void onSurfaceChanged(int width, int height) {
		if (previewing && listener != null) {
			listener.onPreviewSizeChanged(width, height, PREVIEW_WIDTH, PREVIEW_HEIGHT);
		}
	}

	public void stop() {
		previewing = false;
		flashOn = false;
	}

	public void release() {
		stop();
	}

	public void switchCamera() {
		front = !front;
		flashOn = false;
	}

	/**
	 * The tap point is ignored, and start and a successful stop are reported at once, with no
	 * focusing done.
	 */
	public void manualFocus(int maxWidth, int maxHeight, int x, int y) {
		if (focusListener != null) {
			focusListener.onManualFocusStart(true);
			focusListener.onManualFocusStop(true);
		}
	}

	public boolean turnLightOn() {
		if (!previewing || front) {
			return false;
		}
		flashOn = true;
		return true;
	}

	public boolean turnLightOff() {
		if (!flashOn) {
			return false;
		}
		flashOn = false;
		return true;
	}

	public boolean isFlashOn() {
		return flashOn;
	}

	public void setExposureCompensation(int value) {
		exposure = Math.max(getMinExposureCompensation(), Math.min(getMaxExposureCompensation(), value));
	}

	public int getMinExposureCompensation() {
		return -4;
	}

	public int getMaxExposureCompensation() {
		return 4;
	}

	public void setZoom(float ratio) {
		zoom = Math.max(1f, Math.min(4f, ratio));
	}

	public List<Float> getZoomRatios() {
		List<Float> ratios = new ArrayList<Float>();
		for (float r = 1f; r <= 4f; r += 0.5f) {
			ratios.add(r);
		}
		return ratios;
	}
}
