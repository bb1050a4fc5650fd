package com.ixvavel.sixninexiu.lib.net;

import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

import java.nio.charset.Charset;

/**
 * One outbound chat frame: the text (a JSON message ended by "\r\n") as UTF-8 bytes. It is a
 * ByteBuf, so the channel writes it as is, whatever encoders the pipeline holds.
 */
public class ChatMessage extends UnpooledHeapByteBuf {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private final String text;

	public ChatMessage(String text) {
		super(UnpooledByteBufAllocator.DEFAULT, (text == null ? "" : text).getBytes(UTF8),
				Integer.MAX_VALUE);
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
