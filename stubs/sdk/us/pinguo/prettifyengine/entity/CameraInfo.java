// Stand-in for the PinGuo (Camera360) skin-prettify SDK (us.pinguo.*). It has no licence to check: initialising
// with a key reports failure, and frames pass through unchanged (no beautifying, no stickers drawn).
package us.pinguo.prettifyengine.entity;

public class CameraInfo {
	public final int width;
	public final int height;
	public final int orientation;
	public final int cameraId;
	public final boolean front;

	public CameraInfo(int width, int height, int orientation, int cameraId, boolean front) {
		this.width = width;
		this.height = height;
		this.orientation = orientation;
		this.cameraId = cameraId;
		this.front = front;
	}
}
