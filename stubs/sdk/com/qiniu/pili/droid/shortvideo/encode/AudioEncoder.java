// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.encode;

import android.media.MediaFormat;

import com.qiniu.pili.droid.shortvideo.PLAudioEncodeSetting;
import com.qiniu.pili.droid.shortvideo.encode.callback.EncoderListener;

import java.nio.ByteBuffer;

/** The AAC encoder: starts, reports its output format and stops; encodes nothing. */
public class AudioEncoder {
	private final PLAudioEncodeSetting setting;
	private EncoderListener listener;
	private boolean started;

	public AudioEncoder(PLAudioEncodeSetting setting) {
		this.setting = setting == null ? new PLAudioEncodeSetting() : setting;
	}

	public void setEncoderListener(EncoderListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		if (listener != null) {
			listener.onEncoderStarted(true);
			listener.onOutputFormatChanged(MediaFormat.createAudioFormat("audio/mp4a-latm", setting.getSamplerate(), setting.getChannels()));
		}
	}

	public void encode(ByteBuffer input, int size, long timestampUs) {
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
}
