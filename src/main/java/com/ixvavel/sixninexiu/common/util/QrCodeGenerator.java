package com.ixvavel.sixninexiu.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code bitmaps (through ZXing), optionally with a logo in the middle, and saves them as PNG.
 */
public class QrCodeGenerator {

	/**
	 * The QR code of content as a width x height bitmap (null when it can't be encoded), with logo
	 * (may be null) drawn in the middle at a fifth of the size; saved as PNG to filePath when that is
	 * not null.
	 */
	public static Bitmap generate(String content, int width, int height, Bitmap logo, String filePath) {
		if (content == null || width <= 0 || height <= 0) {
			return null;
		}
		BitMatrix matrix;
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 2);
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
		} catch (WriterException e) {
			LogUtil2.e("QrCodeGenerator", "cannot encode: " + e);
			return null;
		}
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		if (logo != null) {
			int lw = width / 5;
			int lh = height / 5;
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(logo, null, new Rect((width - lw) / 2, (height - lh) / 2, (width + lw) / 2,
					(height + lh) / 2), null);
		}
		if (filePath != null) {
			save(bitmap, filePath);
		}
		return bitmap;
	}

	private static void save(Bitmap bitmap, String filePath) {
		FileOutputStream out = null;
		try {
			File file = new File(filePath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			LogUtil2.e("QrCodeGenerator", "cannot save " + filePath + ": " + e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// ignored
				}
			}
		}
	}
}
