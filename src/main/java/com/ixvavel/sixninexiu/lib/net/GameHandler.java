/*
 * Inbound Netty handler that joins String reads into CRLF-terminated messages and posts each
 * complete message to an Android Handler as GameClient.MSG_CODE_90000, and posts MSG_CODE_90001
 * when the channel becomes active. Reads that do not end in CRLF accumulate until one that does
 * arrives.
 */
package com.ixvavel.sixninexiu.lib.net;

import android.os.Handler;
import android.util.Log;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

public class GameHandler extends ChannelInboundHandlerAdapter {

    private Handler handler;
    /**
     * Partial-message state for one connection, so each channel needs its own GameHandler
     * instance.
     */
    private String buffer = "";

    public GameHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        // The base call passes the exception along the pipeline before the context is closed here.
        super.exceptionCaught(ctx, cause);

        if (ctx != null) {
            ctx.close();
        }
        Log.e("Game", cause.toString());
    }

    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        // Forwards msg to the next inbound handler before processing it here.
        super.channelRead(ctx, msg);
        if (null == msg) {
            return;
        }
        // Assumes an earlier decoder produced Strings; any other type throws ClassCastException.
        String body = (String) msg;
        // Only a trailing CRLF ends a message: reads "ab" then "c\r\n" post "abc\r\n" with the
        // terminator kept, while a read with CRLF in the middle is held whole.
        if (body.endsWith("\r\n")) {
            buffer += body;
            handler.sendMessage(handler.obtainMessage(GameClient.MSG_CODE_90000, buffer));
            buffer = "";
        } else {
            buffer += body;
        }
    }

    @Override
    public void channelInactive(ChannelHandlerContext ctx) throws Exception {
        super.channelInactive(ctx);
        Log.e("Game", "channelInactive ---  " );
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        super.channelActive(ctx);
        Log.e("Game", "channelActive ---  " );
        handler.sendMessage(handler.obtainMessage(GameClient.MSG_CODE_90001, null));
    }
}
