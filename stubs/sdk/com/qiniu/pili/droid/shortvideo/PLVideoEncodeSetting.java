// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLVideoEncodeSetting {
	private int width = 480;
	private int height = 848;
	private int fps = 30;
	private int bitrate = 1000 * 1024;

	public PLVideoEncodeSetting setPreferredEncodingSize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public int getVideoEncodingWidth() {
		return width;
	}

	public int getVideoEncodingHeight() {
		return height;
	}

	public PLVideoEncodeSetting setEncodingFps(int fps) {
		this.fps = fps;
		return this;
	}

	public int getVideoEncodingFps() {
		return fps;
	}

	public PLVideoEncodeSetting setEncodingBitrate(int bitrate) {
		this.bitrate = bitrate;
		return this;
	}

	public int getEncodingBitrate() {
		return bitrate;
	}
}
