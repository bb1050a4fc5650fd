// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

/** The stand-in device has a back and a front camera. */
public class CameraStreamingSetting {
	public enum CAMERA_FACING_ID {
		CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD
	}

	public enum PREVIEW_SIZE_LEVEL {
		SMALL, MEDIUM, LARGE
	}

	public enum PREVIEW_SIZE_RATIO {
		RATIO_4_3, RATIO_16_9
	}

	public enum VIDEO_FILTER_TYPE {
		VIDEO_FILTER_NONE, VIDEO_FILTER_BEAUTY
	}

	public static class FaceBeautySetting {
		public float beautyLevel;
		public float whiten;
		public float redden;

		public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
			this.beautyLevel = beautyLevel;
			this.whiten = whiten;
			this.redden = redden;
		}
	}

	private int cameraId;
	private CAMERA_FACING_ID facingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
	private boolean continuousFocus;
	private boolean recordingHint;
	private int resetTouchFocusDelayMs;
	private PREVIEW_SIZE_LEVEL sizeLevel = PREVIEW_SIZE_LEVEL.MEDIUM;
	private PREVIEW_SIZE_RATIO sizeRatio = PREVIEW_SIZE_RATIO.RATIO_16_9;
	private boolean builtInFaceBeauty;
	private FaceBeautySetting faceBeautySetting;
	private VIDEO_FILTER_TYPE videoFilter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

	/**
	 * Fixed at 2 in this stub, so hasCameraFacing accepts only the back and front ids, while the
	 * SDK counts the cameras the device has.
	 */
	public static int getNumberOfCameras() {
		return 2;
	}

	public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
		return id != null && id.ordinal() < getNumberOfCameras();
	}

	public CameraStreamingSetting setCameraId(int cameraId) {
		this.cameraId = cameraId;
		return this;
	}

	public CameraStreamingSetting setCameraFacingId(CAMERA_FACING_ID id) {
		this.facingId = id;
		return this;
	}

	public CAMERA_FACING_ID getCameraFacingId() {
		return facingId;
	}

	public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
		this.continuousFocus = enabled;
		return this;
	}

	public CameraStreamingSetting setRecordingHint(boolean hint) {
		this.recordingHint = hint;
		return this;
	}

	public CameraStreamingSetting setResetTouchFocusDelayInMs(int delayMs) {
		this.resetTouchFocusDelayMs = delayMs;
		return this;
	}

	public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
		this.sizeLevel = level;
		return this;
	}

	public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
		this.sizeRatio = ratio;
		return this;
	}

	public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
		this.builtInFaceBeauty = enabled;
		return this;
	}

	public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
		this.faceBeautySetting = setting;
		return this;
	}

	public FaceBeautySetting getFaceBeautySetting() {
		return faceBeautySetting;
	}

	public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE type) {
		this.videoFilter = type;
		return this;
	}

	public VIDEO_FILTER_TYPE getVideoFilter() {
		return videoFilter;
	}
}
