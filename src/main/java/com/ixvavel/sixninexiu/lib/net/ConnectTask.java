package com.ixvavel.sixninexiu.lib.net;

import android.util.Log;

import com.ixvavel.sixninexiu.lib.net.client.ChannelClient;

import io.netty.bootstrap.Bootstrap;

/**
 * Connects a {@link ChannelClient} off the calling thread (run it on a pool thread). A failed
 * connect is logged; the client then reports {@code isConnected() == false}.
 */
public class ConnectTask implements Runnable {

	private final ChannelClient client;
	private final Bootstrap bootstrap;
	private final String host;
	private final int port;

	public ConnectTask(ChannelClient client, Bootstrap bootstrap, String host, int port) {
		this.client = client;
		this.bootstrap = bootstrap;
		this.host = host;
		this.port = port;
	}

	@Override
	public void run() {
		try {
			client.connect(bootstrap, host, port);
		} catch (Throwable e) {
			Log.e("ConnectTask", "connect " + host + ":" + port + " failed: " + e);
		}
	}
}
