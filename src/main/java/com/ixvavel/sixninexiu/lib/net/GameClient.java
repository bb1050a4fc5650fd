/*
 * Holds one Netty channel for the game connection: connect blocks until the connection attempt
 * completes, send hands the String to the pipeline as is, and disconnect closes and clears the
 * channel. MSG_CODE_90000 and MSG_CODE_90001 are the what codes GameHandler posts for a complete
 * inbound message and for channel activation.
 */
package com.ixvavel.sixninexiu.lib.net;

import android.util.Log;

import com.ixvavel.sixninexiu.lib.net.client.ChannelClient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;

public class GameClient implements ChannelClient {

    public static final int MSG_CODE_90000 = 90000;  //收到游戏消息
    public static final int MSG_CODE_90001 = 90001;  //游戏通道已连接


    /** 获Netty的连接状态 */
    ChannelFuture future;
    /** 用长连接发送 */
    Channel channel;

    private String tag = "GameClient";

    @Override
    public void connect(Bootstrap bootstrap, String host, int port) {
        try {
            // Only InterruptedException is caught here, so a failed connection's exception
            // rethrown by sync() reaches the caller.
            future = bootstrap.connect(host, port).sync();
            if (future != null) {
                future.awaitUninterruptibly();
                channel = future.channel();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public boolean send(String msg) {
        if (channel == null) {
            Log.i(tag, "12游戏通道为空");
            return false;
        } else if (channel.isActive() && channel.isWritable()) {
            // Unlike ChatClient, no CRLF is appended and no wrapper is used; the String goes to
            // the pipeline's outbound handlers unchanged.
            channel.writeAndFlush(msg);
            return true;
        } else {
            if (!channel.isActive()) {
                Log.i(tag, "12游戏通道未连接");
            } else if (!channel.isWritable()) {
                Log.i(tag, "12游戏通道连接，但不可写");
            }
            return false;
        }
    }

    public boolean isConnected() {
        return (channel != null && channel.isActive());
    }


    public void disconnect() {
        Log.v("ChatClient", "ChatClient disconnect...");
        try {
            if (channel != null) {
                channel.disconnect();
                channel.close();
                // Cleared so isConnected returns false and send reports an empty channel until
                // connect is called again.
                channel = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
