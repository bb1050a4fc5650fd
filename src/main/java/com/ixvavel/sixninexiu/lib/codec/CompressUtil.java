/*
 * Wraps java.util.zip in two pairs: raw zlib byte compression (compress, compressToStream,
 * decompress, decompressStream) and GZIP plus Base64 for strings (compressString,
 * decompressString). Data must be decoded by the counterpart of the method that encoded it, since
 * the zlib and GZIP formats differ. Errors are swallowed: compress and decompress return their
 * input unchanged, decompressStream returns what it read so far, and the string methods return
 * null.
 */
package com.ixvavel.sixninexiu.lib.codec;

import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

/**
 * 压缩解压缩工具类
 */
public abstract class CompressUtil {

	/** 缓冲区大小 */
	public static final int BUFFER_SIZE = 1024;

	/**
	 * 压缩字节数组，失败时返回原数组
	 * 
	 * @param datas
	 */
	public static byte[] compress(byte[] datas) {
		Deflater deflater = new Deflater();

		deflater.reset();
		deflater.setInput(datas);
		deflater.finish();

		// Sized to the input length as a first guess; the stream grows if the output is larger.
		ByteArrayOutputStream bos = new ByteArrayOutputStream(datas.length);

		try {
			byte[] buf = new byte[BUFFER_SIZE];
			// One deflate call fills at most BUFFER_SIZE bytes, so e.g. a 2500-byte result takes
			// three passes (1024, 1024, 452).
			while (!deflater.finished()) {
				int i = deflater.deflate(buf);
				bos.write(buf, 0, i);
			}
			// Only reached on success, so an exception leaves datas pointing at the original
			// input.
			datas = bos.toByteArray();
		} catch (Exception e) {
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
			}
		}

		// end() frees the native zlib memory held by the Deflater.
		deflater.end();

		return datas;
	}

	/**
	 * 压缩byte数组至输出流
	 * 
	 * @param datas
	 * @param ostream
	 */
	public static void compressToStream(byte[] datas, OutputStream ostream) {
		Deflater deflater = new Deflater();
		// Passing the Deflater explicitly means the stream will not end it itself, so the finally
		// block does.
		DeflaterOutputStream dos = new DeflaterOutputStream(ostream, deflater);
		
		try {
			dos.write(datas,0,datas.length);
			// finish() writes the remaining compressed data and trailer without closing the
			// caller's stream, which stays open for the caller.
			dos.finish();
			dos.flush();
		} catch (IOException e) {
		} finally {
			deflater.end();
		}
	}
	
	/**
	 * 解压缩字节数组，失败时返回原数组
	 * 
	 * @param datas
	 */
	public static byte[] decompress(byte[] datas) {
		Inflater inflater = new Inflater();

		inflater.reset();
		inflater.setInput(datas);

		ByteArrayOutputStream bos = new ByteArrayOutputStream(datas.length);

		try {
			byte[] buf = new byte[BUFFER_SIZE];
			while (!inflater.finished()) {
				int i = inflater.inflate(buf);
				// inflate returning 0 while wanting more input means the data stopped before the
				// zlib end marker; without this throw the loop would spin forever, and the catch
				// returns the original bytes.
				if (i == 0 && inflater.needsInput()) {
					throw new IOException("incomplete compressed data");
				}
				bos.write(buf, 0, i);
			}
			datas = bos.toByteArray();

		} catch (Exception e) {
		} finally {
			try {
				bos.close();
			} catch (IOException e) {
			}
		}
		inflater.end();

		return datas;
	}

	/**
	 * 解压缩输入流，出错时返回已读出的部分
	 * 
	 * @param istream
	 */
	public static byte[] decompressStream(InputStream istream) {
		InflaterInputStream iis = new InflaterInputStream(istream);
		ByteArrayOutputStream bos = new ByteArrayOutputStream(BUFFER_SIZE);
		try {
			byte[] buffer = new byte[BUFFER_SIZE];
			int count = BUFFER_SIZE;
			// 每次最多读取上一次读到的字节数
			while ((count = iis.read(buffer, 0, count)) > 0) {
				bos.write(buffer, 0, count);
			}
		} catch (IOException e) {
		}
		// On an IOException this still returns whatever bytes were decompressed before the error.
		return bos.toByteArray();
	}

	/**
	 * 解压缩字符串
	 * @param str	
	 */
	public static String decompressString(String str){
		// Both null and "" return null.
		if (TextUtils.isEmpty(str)){
			return null;
		}	
		
		// If Base64 decoding fails the array stays empty, GZIPInputStream then fails reading the
		// header with an IOException, and the method returns null.
		byte[] bytesStr = new byte[]{};
		try {
			bytesStr = Base64Util.decode(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		String szRet = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayInputStream in = new ByteArrayInputStream(bytesStr);
			GZIPInputStream ungzip = new GZIPInputStream(in);
			byte[] buffer = new byte[1024];
			int n;
			while ((n = ungzip.read(buffer, 0, buffer.length)) > 0) {
				out.write(buffer, 0, n);
			}
			ungzip.close();
			in.close();
			out.close();
			// Decoded with the platform default charset, matching str.getBytes() in
			// compressString.
			szRet = out.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return szRet; 
	}
	
	/**
	 * 压缩字符串
	 * @param str	
	 */
	public static String compressString(String str){
		if (TextUtils.isEmpty(str)){
			return null;
		}
		String szResult = null;
		try {
			ByteArrayOutputStream reslut = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(reslut);
			gzip.write(str.getBytes());
			// Closing the GZIP stream writes its CRC and length trailer, so it must happen before
			// toByteArray.
			gzip.close();
			byte[] bytesResResult = reslut.toByteArray();
			
			reslut.flush();
			reslut.close();
			szResult = Base64Util.encode(bytesResResult);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return szResult;
	}
	
	
	
}
