// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.opengl.render;

import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;

import com.qiniu.pili.droid.shortvideo.PLDisplayMode;
import com.qiniu.pili.droid.shortvideo.PLFaceBeautySetting;
import com.qiniu.pili.droid.shortvideo.PLVideoFilterListener;

/** The GL preview: resume reports the surface created and sized (the view's size), pause its end. */
public class PreviewRenderer {
	private final GLSurfaceView view;
	private PLFaceBeautySetting beautySetting;
	private final PLDisplayMode displayMode;
	private PLVideoFilterListener listener;
	private boolean resumed;
	private int orientation;
	private boolean splitScreen;

	public PreviewRenderer(GLSurfaceView view, PLFaceBeautySetting beautySetting, PLDisplayMode displayMode) {
		this.view = view;
		this.beautySetting = beautySetting;
		this.displayMode = displayMode;
	}

	public void setVideoFilterListener(PLVideoFilterListener listener) {
		this.listener = listener;
	}

	public void resume() {
		if (resumed) {
			return;
		}
		resumed = true;
		if (listener != null) {
			listener.onSurfaceCreated();
			listener.onSurfaceChanged(view == null ? 0 : view.getWidth(), view == null ? 0 : view.getHeight());
		}
	}

	public void pause() {
		if (!resumed) {
			return;
		}
		resumed = false;
		if (listener != null) {
			listener.onSurfaceDestroy();
		}
	}

	public SurfaceTexture getSurfaceTexture() {
		return null;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public void setFaceBeautySetting(PLFaceBeautySetting setting) {
		this.beautySetting = setting;
	}

	public void setSplitScreenEnabled(boolean enabled) {
		this.splitScreen = enabled;
	}

	public void setPreviewSize(int surfaceWidth, int surfaceHeight, int previewWidth, int previewHeight) {
	}
}
