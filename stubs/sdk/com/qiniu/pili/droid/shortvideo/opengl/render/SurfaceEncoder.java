// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.opengl.render;

import android.view.Surface;

import com.qiniu.pili.droid.shortvideo.PLDisplayMode;

/** Draws textures into the encoder's input surface; draws nothing here. */
public class SurfaceEncoder {
	private int orientation;
	private boolean started;

	public SurfaceEncoder(Object eglContext, Surface surface, int width, int height, PLDisplayMode displayMode) {
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void start() {
		started = true;
	}

	public void encodeFrame(int texId, int width, int height, long timestampNs) {
	}

	public void release() {
		started = false;
	}
}
