/*
 * capture first tries the screen-capture route on Lollipop and later when a permission intent is
 * present; captureProjection mirrors the display into an ImageReader and returns true as soon as
 * its listener is set, so that result arrives later. If no projection is had, or that route
 * throws, capture draws the decor view at once instead. Both routes end in deliver, which saves
 * the bitmap when there is one and a file name, then posts the callback to the main thread, also
 * when the bitmap is null.
 */
package com.ixvavel.sixninexiu.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;

/**
 * Takes one screenshot of the room with the screen-capture permission the user granted (the
 * MediaProjection result intent), saves it as PNG under the app's picture folder with the given
 * name and hands the bitmap to the callback on the main thread. Where no projection can be had,
 * the room window itself is drawn.
 */
public class ScreenCaptureHelper {

	private static final String TAG = "ScreenCaptureHelper";

	public interface CaptureCallback {
		void onCaptured(Bitmap bitmap);
	}

	private final Activity activity;
	private final Intent resultData;
	/**
	 * Runs both the callback and the ImageReader listener, so the projection route reads and saves
	 * on the main thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ScreenCaptureHelper(Activity activity, Intent resultData) {
		this.activity = activity;
		this.resultData = resultData;
	}

	public void capture(final CaptureCallback callback, final String fileName) {
		if (activity == null) {
			// Even with no activity the caller still gets one callback, with null.
			deliver(callback, null, fileName);
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && resultData != null) {
			try {
				// false means no projection could be had; a later frame will call deliver when it
				// is true.
				if (captureProjection(callback, fileName)) {
					return;
				}
			} catch (Throwable e) {
				Log.e(TAG, "projection capture failed: " + e);
			}
		}
		deliver(callback, drawWindow(), fileName);
	}

	@TargetApi(21)
	private boolean captureProjection(final CaptureCallback callback, final String fileName) {
		MediaProjectionManager pm = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
		// Rebuilds the projection from the granted intent with RESULT_OK; null here sends capture
		// to the window fallback.
		final MediaProjection projection = pm == null ? null : pm.getMediaProjection(Activity.RESULT_OK, resultData);
		if (projection == null) {
			return false;
		}
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		final int width = dm.widthPixels;
		final int height = dm.heightPixels;
		final ImageReader reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
		final VirtualDisplay display;
		try {
			display = projection.createVirtualDisplay("room-capture", width, height, dm.densityDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, null);
		} catch (RuntimeException e) {
			reader.close();
			projection.stop();
			throw e;
		}
		reader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
			// The reader can hold two images; this flag makes sure only the first usable frame is
			// read and delivered.
			private boolean done;

			@Override
			public void onImageAvailable(ImageReader r) {
				if (done) {
					return;
				}
				Image image = r.acquireLatestImage();
				if (image == null) {
					return;
				}
				done = true;
				Bitmap bitmap = null;
				try {
					Image.Plane plane = image.getPlanes()[0];
					ByteBuffer buffer = plane.getBuffer();
					int pixelStride = plane.getPixelStride();
					// Rows can be wider than the screen: width 1080, pixel stride 4 and row stride
					// 4352 give 32 padding bytes, so the bitmap is made 1088 wide and then cropped
					// to 1080.
					int rowPadding = plane.getRowStride() - pixelStride * width;
					Bitmap padded = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
					padded.copyPixelsFromBuffer(buffer);
					bitmap = Bitmap.createBitmap(padded, 0, 0, width, height);
				} catch (Throwable e) {
					Log.e(TAG, "reading the capture failed: " + e);
				} finally {
					// Everything is released after the first frame, success or not, so one
					// projection yields one capture.
					image.close();
					display.release();
					projection.stop();
					r.close();
				}
				// A frame that could not be read is still delivered, as null.
				deliver(callback, bitmap, fileName);
			}
		}, mainHandler);
		return true;
	}

	/** the room window as it is drawn now */
	private Bitmap drawWindow() {
		try {
			View root = activity.getWindow().getDecorView();
			int w = root.getWidth();
			int h = root.getHeight();
			// A decor view not yet laid out reports 0, so the display size is used instead.
			if (w <= 0 || h <= 0) {
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				w = dm.widthPixels;
				h = dm.heightPixels;
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			return bitmap;
		} catch (Throwable e) {
			Log.e(TAG, "drawing the window failed: " + e);
			return null;
		}
	}

	private void deliver(final CaptureCallback callback, final Bitmap bitmap, String fileName) {
		if (bitmap != null && fileName != null) {
			save(bitmap, fileName);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onCaptured(bitmap);
				}
			}
		});
	}

	private void save(Bitmap bitmap, String fileName) {
		// getExternalFilesDir can be null when shared storage is unavailable; app-private storage
		// is used then.
		File dir = activity.getExternalFilesDir("screenshot");
		if (dir == null) {
			dir = new File(activity.getFilesDir(), "screenshot");
		}
		// If the folder cannot be made the file is skipped, but deliver still runs the callback.
		if (!dir.exists() && !dir.mkdirs()) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			Log.e(TAG, "saving " + fileName + " failed: " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					// closing
				}
			}
		}
	}
}
