// Stand-in for the PinGuo (Camera360) skin-prettify SDK (us.pinguo.*). It has no licence to check: initialising
// with a key reports failure, and frames pass through unchanged (no beautifying, no stickers drawn).
package us.pinguo.pgskinprettifyengine;

public class PGSkinPrettifyEngine {
	public enum PG_Orientation {
		PG_OrientationNormal, PG_OrientationRightRotate90, PG_OrientationRightRotate180, PG_OrientationRightRotate270
	}

	public enum PG_PixelFormat {
		PG_Pixel_NV21, PG_Pixel_I420, PG_Pixel_BGRA, PG_Pixel_RGBA
	}

	public enum PG_SoftenAlgorithm {
		PG_SoftenAlgorithmContrast, PG_SoftenAlgorithmSkinColor
	}
}
