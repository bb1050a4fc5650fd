// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.encode.callback;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.nio.ByteBuffer;

public interface EncoderListener {
	void onEncoderStarted(boolean success);

	void onEncoderStopped();

	void onInputSurfaceCreated(Surface inputSurface);

	void onOutputFormatChanged(MediaFormat format);

	void onEncodedFrameAvailable(ByteBuffer buffer, MediaCodec.BufferInfo info);
}
