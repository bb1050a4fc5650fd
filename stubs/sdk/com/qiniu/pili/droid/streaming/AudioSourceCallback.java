// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

import java.nio.ByteBuffer;

public interface AudioSourceCallback {
	void onAudioSourceAvailable(ByteBuffer buffer, int size, long timestampNs, boolean eof);
}
