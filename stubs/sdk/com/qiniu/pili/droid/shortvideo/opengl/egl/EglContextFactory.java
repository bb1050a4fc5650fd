// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.opengl.egl;

/** No EGL here: there is no current context. */
public final class EglContextFactory {
	private EglContextFactory() {
	}

	public static Object getCurrentContext() {
		return null;
	}
}
