/*
 * Converts between files on disk and Base64 text using Android's Base64 with NO_WRAP, so encoded
 * text is a single line with no line breaks. encodeFileToBase64 reads the whole file into memory
 * through readFile and then encodes it. decodeToFile decodes first and hands the bytes to
 * writeFile. Both file methods copy data in chunks of BUFFER_SIZE bytes.
 */
package com.ixvavel.sixninexiu.common.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Base64编码与文件读写工具
 */
public class Base64FileUtils {

	private final static int BUFFER_SIZE = 1024;

	public static byte[] decodeBase64(String base64) throws Exception {
		return Base64.decode(base64, Base64.NO_WRAP);
	}

	public static String encodeBase64(byte[] bytes) throws Exception {
		return new String(Base64.encode(bytes, Base64.NO_WRAP));
	}

	public static String encodeFileToBase64(String fileName) throws Exception {
		byte[] bytes = readFile(fileName);
		return encodeBase64(bytes);
	}

	public static void decodeToFile(String fileSrc, String base64Code) throws Exception {
		byte[] bytes = decodeBase64(base64Code);
		writeFile(bytes, fileSrc);
	}

	/**
	 * Returns an empty array, not null, when the path does not exist. Otherwise it reads the file
	 * in 1024-byte chunks into a growing byte buffer and returns everything that was read.
	 */
	public static byte[] readFile(String fileSrc) throws Exception {
		byte[] b = new byte[0];
		File file = new File(fileSrc);
		if (file.exists()) {
			FileInputStream in = new FileInputStream(file);
			ByteArrayOutputStream byteArray = new ByteArrayOutputStream(2048);
			try {
			byte[] b2 = new byte[BUFFER_SIZE];
			int len = 0;
			while ((len = in.read(b2)) != -1) {
				byteArray.write(b2, 0, len);
				byteArray.flush();
			}
			byteArray.close();
			} finally {
				in.close();
			}
			b = byteArray.toByteArray();
		}
		return b;
	}

	/**
	 * Creates any missing parent directories first. It then overwrites the file with data, copying
	 * it from an in-memory stream in 1024-byte chunks.
	 */
	public static void writeFile(byte[] data, String fileSrc) throws Exception {
		InputStream os = new ByteArrayInputStream(data);
		File file = new File(fileSrc);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		file.createNewFile();
		OutputStream oos = new FileOutputStream(file);
		try {

		byte[] b = new byte[BUFFER_SIZE];
		int len = 0;
		while ((len = os.read(b)) != -1) {
			oos.write(b, 0, len);
			oos.flush();
		}
		} finally {
			oos.close();
		}
		os.close();
	}
}
