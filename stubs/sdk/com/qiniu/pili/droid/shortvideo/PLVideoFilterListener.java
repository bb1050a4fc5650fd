// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public interface PLVideoFilterListener {
	void onSurfaceCreated();

	void onSurfaceChanged(int width, int height);

	void onSurfaceDestroy();

	int onDrawFrame(int texId, int width, int height, long timestampNs, float[] transformMatrix);
}
