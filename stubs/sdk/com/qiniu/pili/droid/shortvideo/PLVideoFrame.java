// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLVideoFrame {
	public enum DataFormat {
		ARGB_8888, RGB_565, NV21, I420
	}

	private byte[] data;
	private DataFormat dataFormat;
	private int width;
	private int height;
	private int rotation;
	private long timestampMs;
	private boolean keyFrame;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public DataFormat getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(DataFormat dataFormat) {
		this.dataFormat = dataFormat;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getRotation() {
		return rotation;
	}

	public void setRotation(int rotation) {
		this.rotation = rotation;
	}

	public long getTimestampMs() {
		return timestampMs;
	}

	public void setTimestampMs(long timestampMs) {
		this.timestampMs = timestampMs;
	}

	public boolean isKeyFrame() {
		return keyFrame;
	}

	public void setIsKeyFrame(boolean keyFrame) {
		this.keyFrame = keyFrame;
	}
}
