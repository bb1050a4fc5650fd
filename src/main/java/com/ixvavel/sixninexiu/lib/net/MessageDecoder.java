/*
 * Turns each inbound ByteBuf into the result of ByteMessage.parse and passes it on; if parsing
 * throws, the error is logged and nothing is emitted for that buffer.
 */
package com.ixvavel.sixninexiu.lib.net;

import android.util.Log;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToMessageDecoder;

import java.util.List;

public class MessageDecoder extends MessageToMessageDecoder {

    @Override
    protected void decode(ChannelHandlerContext ctx, Object msg, List out) throws Exception {
        // The raw base type lets any message reach this cast, so a non-ByteBuf input throws
        // ClassCastException.
        decodeMessage(ctx, (ByteBuf)msg, out);
    }

    protected void decodeMessage(ChannelHandlerContext ctx, ByteBuf msg, List<Object> out) throws Exception {
        try {
            out.add(new ByteMessage (msg).parse());
        } catch (Exception e) {
            Log.e("MessageEncoder","dd---------errorDesc--------" + e.toString());
        }
    }

}
