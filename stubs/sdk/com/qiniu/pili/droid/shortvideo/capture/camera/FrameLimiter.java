// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.capture.camera;

import android.os.SystemClock;

/** Drops frames that come sooner than the frame rate allows. */
public class FrameLimiter {
	private long intervalMs;
	private long lastMs = -1;

	public void setFrameRate(int fps) {
		intervalMs = fps > 0 ? 1000L / fps : 0;
	}

	public boolean shouldDropFrame() {
		long now = SystemClock.elapsedRealtime();
		if (lastMs >= 0 && now - lastMs < intervalMs) {
			return true;
		}
		lastMs = now;
		return false;
	}
}
