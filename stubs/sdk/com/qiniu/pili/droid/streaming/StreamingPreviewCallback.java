// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

public interface StreamingPreviewCallback {
	boolean onPreviewFrame(byte[] data, int width, int height, int rotation, int format, long timestampNs);
}
