package com.ixvavel.sixninexiu.lib.codec;

import android.util.Base64;

/**
 * Base64 text of bytes, on one line (no line breaks, so it fits a line-based frame).
 */
public final class Base64Util {

	private Base64Util() {
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/** @throws IllegalArgumentException when the text is not Base64 */
	public static byte[] decode(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
