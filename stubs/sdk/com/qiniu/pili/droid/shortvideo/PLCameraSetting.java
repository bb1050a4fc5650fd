// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLCameraSetting {
	public enum CAMERA_FACING_ID {
		CAMERA_FACING_BACK, CAMERA_FACING_FRONT, CAMERA_FACING_3RD
	}

	private CAMERA_FACING_ID facingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;

	public PLCameraSetting setCameraId(CAMERA_FACING_ID id) {
		this.facingId = id;
		return this;
	}

	public CAMERA_FACING_ID getCameraId() {
		return facingId;
	}
}
