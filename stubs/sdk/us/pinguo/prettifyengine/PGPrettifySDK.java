// Stand-in for the PinGuo (Camera360) skin-prettify SDK (us.pinguo.*). It has no licence to check: initialising
// with a key reports failure, and frames pass through unchanged (no beautifying, no stickers drawn).
package us.pinguo.prettifyengine;

import android.content.Context;

import java.nio.ByteBuffer;

import us.pinguo.pgskinprettifyengine.PGSkinPrettifyEngine;
import us.pinguo.prettifyengine.entity.CameraInfo;

public class PGPrettifySDK {
	private byte[] frame;
	private int width;
	private int height;
	private String sticker;
	private CameraInfo cameraInfo;
	private boolean notUseOrientation;
	private float softenStrength;

	public PGPrettifySDK(Context context, boolean useGL) {
	}

	/** No licence can be verified here: the engine is never initialised with the key. */
	public boolean InitialiseEngine(String key, boolean useCpu) {
		return false;
	}

	public boolean InitialiseEngine(String key, boolean useCpu, byte[] model) {
		return false;
	}

	public void SetOrientForAdjustInput(PGSkinPrettifyEngine.PG_Orientation orientation) {
	}

	public void SetOutputFormat(PGSkinPrettifyEngine.PG_PixelFormat format) {
	}

	public void SetOutputOrientation(PGSkinPrettifyEngine.PG_Orientation orientation) {
	}

	public void SetSkinSoftenAlgorithm(PGSkinPrettifyEngine.PG_SoftenAlgorithm algorithm) {
	}

	public void setNotUseOrientation(boolean notUse) {
		this.notUseOrientation = notUse;
	}

	public void SetSkinColor(float pinking, float whitening, float redden) {
	}

	public void SetSkinSoftenStrength(int strength) {
		this.softenStrength = strength;
	}

	public void SetSizeForAdjustInput(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void SetInputFrameByI420(byte[] yuv, int width, int height) {
		this.frame = yuv;
		this.width = width;
		this.height = height;
	}

	public boolean RunEngine() {
		return frame != null;
	}

	/** The last input frame, unchanged. */
	public ByteBuffer SkinSoftenGetResult() {
		return frame == null ? null : ByteBuffer.wrap(frame.clone());
	}

	public void setCameraInfo(CameraInfo info) {
		this.cameraInfo = info;
	}

	public void setSticker(String path) {
		this.sticker = path;
	}

	public void removeSticker() {
		this.sticker = null;
	}

	public void renderSticker(byte[] yuv) {
	}

	public void release() {
		frame = null;
	}
}
