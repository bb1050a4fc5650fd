package com.ixvavel.sixninexiu.lib.net;

import com.ixvavel.sixninexiu.lib.codec.CompressUtil;

import io.netty.buffer.ByteBuf;

import java.nio.charset.Charset;

/**
 * One inbound frame (one line from the chat server). {@link #parse()} gives its JSON text:
 * the line terminator is dropped, and a frame sent compressed (gzip + Base64, as
 * {@link CompressUtil#compressString(String)} makes it) is decompressed.
 */
public class ByteMessage {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final byte[] bytes;

	public ByteMessage(ByteBuf buf) {
		// copied now: the decoder releases the buffer once decode returns
		bytes = new byte[buf.readableBytes()];
		buf.getBytes(buf.readerIndex(), bytes);
	}

	public String parse() {
		String text = new String(bytes, UTF8);
		int end = text.length();
		while (end > 0 && (text.charAt(end - 1) == '\n' || text.charAt(end - 1) == '\r')) {
			end--;
		}
		text = text.substring(0, end).trim();
		if (text.length() == 0 || text.charAt(0) == '{' || text.charAt(0) == '[') {
			return text;
		}
		String plain = CompressUtil.decompressString(text);
		return plain != null ? plain : text;
	}
}
