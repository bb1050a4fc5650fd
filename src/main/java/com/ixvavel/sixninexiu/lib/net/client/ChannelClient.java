package com.ixvavel.sixninexiu.lib.net.client;

import io.netty.bootstrap.Bootstrap;

/**
 * A long-lived socket connection (room chat, games) made through a Netty {@link Bootstrap}
 * whose pipeline the caller has set up.
 */
public interface ChannelClient {

	/** Connects to host:port with the bootstrap; blocks until the connection is made or fails. */
	void connect(Bootstrap bootstrap, String host, int port);

	/** Queues one text message; false when the channel is not connected or not writable. */
	boolean send(String msg);

	boolean isConnected();

	void disconnect();
}
