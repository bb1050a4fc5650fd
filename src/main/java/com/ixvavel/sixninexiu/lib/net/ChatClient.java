/*
 * Holds one Netty channel for chat: connect blocks until the connection attempt completes and
 * keeps the resulting channel, send writes text wrapped in ChatMessage, and disconnect closes the
 * channel and clears it. isConnected and send depend on connect having set the channel, and the
 * MSG_CODE constants are not used inside this class.
 */
package com.ixvavel.sixninexiu.lib.net;

import android.util.Log;

import com.ixvavel.sixninexiu.lib.net.client.ChannelClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public class ChatClient implements ChannelClient {
    public static final String TAG = "c";

    public static final int MSG_CODE_80000 = 80000;
    public static final int MSG_CODE_80001 = 80001;
    public static final int MSG_CODE_80002 = 80002;
    public static final int MSG_CODE_80004 = 80004;
    public static final int MSG_CODE_80008 = 80008;

    /** 获Netty的连接状态 */
    ChannelFuture future = null;
    /** 用长连接发送 */
    Channel channel;

    @Override
    public void connect(Bootstrap bootstrap, String host, int port) {
        try {
            // sync() rethrows a failed connection's cause, so on failure the catch logs it and
            // channel keeps its previous value.
            future = bootstrap.connect(host, port).sync();
            if (future != null) {
                future.awaitUninterruptibly();
                channel = future.channel();
            }
        } catch (Exception e) {
            Log.e("Chat", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Returns false without queuing anything when there is no channel, it is inactive, or Netty
     * reports it unwritable because its outbound buffer is over the high-water mark.
     */
    public boolean send(String msg) {
        if (channel == null) {
            Log.i(TAG, "聊天通道为空");
            return false;
        } else if (channel.isActive() && channel.isWritable()) {
            // A CRLF is appended to every outgoing message as its terminator.
            channel.writeAndFlush(new ChatMessage(msg+"\r\n"));
            return true;
        } else {
            if (!channel.isActive()) {
                Log.i(TAG, "聊天通道未连接");
            } else if (!channel.isWritable()) {
                Log.i(TAG, "聊天通道连接，但不可写");
            }
            return false;
        }
    }

    public boolean isConnected() {
        return (channel != null && channel.isActive());
    }

    public void disconnect() {
        try {
            if (channel != null) {
                channel.disconnect();
                channel.close();
                // Cleared so later send calls report an empty channel and isConnected returns
                // false until connect runs again.
                channel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
