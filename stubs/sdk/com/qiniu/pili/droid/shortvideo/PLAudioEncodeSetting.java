// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLAudioEncodeSetting {
	private int sampleRate = 44100;
	private int channels = 1;
	private int bitrate = 44100;

	public PLAudioEncodeSetting setSampleRate(int sampleRate) {
		this.sampleRate = sampleRate;
		return this;
	}

	public int getSamplerate() {
		return sampleRate;
	}

	public PLAudioEncodeSetting setChannels(int channels) {
		this.channels = channels;
		return this;
	}

	public int getChannels() {
		return channels;
	}

	public PLAudioEncodeSetting setBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public int getBitrate() {
		return bitrate;
	}
}
