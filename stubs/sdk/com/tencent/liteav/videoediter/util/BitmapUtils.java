// Stand-in for the Tencent LiteAV SDK editor helper (com.tencent.liteav.videoediter.util.BitmapUtils).
package com.tencent.liteav.videoediter.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {
	private BitmapUtils() {
	}

	/** The bitmap turned by the given degrees. */
	public static Bitmap rotate(float degrees, Bitmap bitmap) {
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix m = new Matrix();
		m.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}
}
