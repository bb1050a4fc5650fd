// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.capture.audio;

import com.qiniu.pili.droid.shortvideo.PLAudioFrameListener;
import com.qiniu.pili.droid.shortvideo.PLMicrophoneSetting;

/** The microphone: on start it hands one silent PCM frame to its listener. */
public class AudioSource {
	private static final int FRAME_BYTES = 2048;

	private final PLMicrophoneSetting setting;
	private PLAudioFrameListener listener;
	private boolean started;
	private boolean mute;

	public AudioSource(PLMicrophoneSetting setting) {
		this.setting = setting;
	}

	public void setAudioFrameListener(PLAudioFrameListener listener) {
		this.listener = listener;
	}

	public boolean start() {
		started = true;
		if (listener != null) {
			listener.onAudioFrameAvailable(new byte[FRAME_BYTES], System.nanoTime());
		}
		return true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	public void setMute(boolean mute) {
		this.mute = mute;
	}
}
