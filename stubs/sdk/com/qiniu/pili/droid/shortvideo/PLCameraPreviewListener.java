// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public interface PLCameraPreviewListener {
	boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);
}
