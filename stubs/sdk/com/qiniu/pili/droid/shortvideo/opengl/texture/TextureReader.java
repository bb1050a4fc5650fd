// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.opengl.texture;

/** Reads a texture back as ARGB pixels; with no GL the pixels are blank. */
public class TextureReader {
	private int width;
	private int height;

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setup() {
	}

	public void drawTexture(int texId) {
	}

	public byte[] readPixels() {
		return new byte[Math.max(0, width * height * 4)];
	}

	public void release() {
	}
}
