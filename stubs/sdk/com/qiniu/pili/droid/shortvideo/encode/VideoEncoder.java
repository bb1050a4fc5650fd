// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.encode;

import android.media.MediaFormat;

import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.encode.callback.EncoderListener;

/** The H.264 encoder: starts, reports its output format and stops; encodes nothing. */
public class VideoEncoder {
	private final PLVideoEncodeSetting setting;
	private EncoderListener listener;
	private boolean started;
	private long offsetNs = -1;
	private long lastNs = -1;

	public VideoEncoder(PLVideoEncodeSetting setting) {
		this.setting = setting;
	}

	public void setEncoderListener(EncoderListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		offsetNs = -1;
		lastNs = -1;
		if (listener != null) {
			listener.onEncoderStarted(true);
			listener.onInputSurfaceCreated(null);
			MediaFormat f = MediaFormat.createVideoFormat("video/avc", setting.getVideoEncodingWidth(), setting.getVideoEncodingHeight());
			f.setInteger(MediaFormat.KEY_FRAME_RATE, setting.getVideoEncodingFps());
			f.setInteger(MediaFormat.KEY_BIT_RATE, setting.getEncodingBitrate());
			listener.onOutputFormatChanged(f);
		}
	}

	public void stop() {
		if (!started) {
			return;
		}
		started = false;
		if (listener != null) {
			listener.onEncoderStopped();
		}
	}

	/** Accepts increasing timestamps only; the first one becomes the offset. */
	public boolean acceptTimestamp(long timestampNs) {
		if (!started || timestampNs <= lastNs) {
			return false;
		}
		if (offsetNs < 0) {
			offsetNs = timestampNs;
		}
		lastNs = timestampNs;
		return true;
	}

	public long getTimestampOffset() {
		return offsetNs < 0 ? 0 : offsetNs;
	}
}
