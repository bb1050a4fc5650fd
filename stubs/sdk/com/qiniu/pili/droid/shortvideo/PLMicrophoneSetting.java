// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLMicrophoneSetting {
	private int sampleRate = 44100;
	private int channelConfig = 16;

	public PLMicrophoneSetting setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		return this;
	}

	public int getSampleRate() {
		return sampleRate;
	}

	public int getChannelConfig() {
		return channelConfig;
	}
}
