package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/** Bitmap decoding and scaling. */
public class BitmapUtil {

	/** Decodes a drawable resource; null when it can't be decoded. */
	public static Bitmap decodeResource(Context context, int resId) {
		if (context == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeResource(context.getResources(), resId, opts);
		} catch (OutOfMemoryError e) {
			return null;
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** Decodes a stream (which stays open); null when it can't be decoded. */
	public static Bitmap decodeStream(Context context, InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			return BitmapFactory.decodeStream(in, null, opts);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Scales to exactly width x height. */
	public static Bitmap scale(Bitmap bitmap, int width, int height) {
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Scales down, keeping the proportions, so that the longer side is at most maxSide; a smaller
	 * bitmap is returned as it is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
		if (bitmap == null || maxSide <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longer = Math.max(w, h);
		if (longer <= maxSide) {
			return bitmap;
		}
		float ratio = (float) maxSide / longer;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)),
				true);
	}
}
