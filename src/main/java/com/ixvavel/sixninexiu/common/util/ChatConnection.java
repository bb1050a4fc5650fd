package com.ixvavel.sixninexiu.common.util;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.lib.net.ChatClient;
import com.ixvavel.sixninexiu.lib.net.ConnectTask;
import com.ixvavel.sixninexiu.lib.net.MessageDecoder;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The room chat socket (one per process). The host and port come from the enterRoom reply
 * (RoomInfo g_ip / g_port). Frames are JSON lines {"msghead":{msgid,rid,uid,transmode},"msgbody":{...}}.
 * The Handler given to init gets: {@link ChatClient#MSG_CODE_80002} connecting,
 * {@link ChatClient#MSG_CODE_80001} connected and joined, {@link ChatClient#MSG_CODE_80000} one
 * received frame (obj = its JSON text), {@link ChatClient#MSG_CODE_80004} connect failed or link lost.
 */
public class ChatConnection {

	private static final String TAG = "ChatConnection";

	/** msgid of the join message (msgbody.token = the enterRoom roomtoken) */
	public static final int MSG_LOGIN = 1;
	/** msgid of the heartbeat */
	public static final int MSG_HEARTBEAT = 7;

	private static final long HEARTBEAT_PERIOD = 30 * 1000;
	private static final int MAX_FRAME = 1024 * 1024;

	private static ChatConnection instance;

	private final Bootstrap bootstrap;
	private ChatClient client;
	private UserBase user;
	private volatile Handler handler;
	private RoomInfo roomInfo;
	private Timer heartbeatTimer;
	/** set by close/release: a link lost afterwards is not reported */
	private volatile boolean closed = true;
	/** the channel of the current link (a channel closed by us is no longer it) */
	private volatile Channel liveChannel;
	/** guards heartbeatTimer (the I/O thread stops it without the connection lock) */
	private final Object heartbeatLock = new Object();

	private ChatConnection() {
		bootstrap = new Bootstrap();
		// daemon I/O thread: an open room link never keeps the process alive
		bootstrap.group(new NioEventLoopGroup(1, new DefaultThreadFactory("room-chat", true)));
		bootstrap.channel(NioSocketChannel.class);
		bootstrap.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 15 * 1000);
		bootstrap.handler(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel ch) throws Exception {
				ch.pipeline().addLast(new DelimiterBasedFrameDecoder(MAX_FRAME, true, Delimiters.lineDelimiter()));
				ch.pipeline().addLast(new MessageDecoder());
				ch.pipeline().addLast(new FrameHandler());
			}
		});
	}

	public static synchronized ChatConnection getInstance() {
		if (instance == null) {
			instance = new ChatConnection();
		}
		return instance;
	}

	/** sets who joins which room and where received frames go; call before connect */
	public synchronized void init(UserBase user, Handler handler, RoomInfo roomInfo) {
		this.user = user;
		this.handler = handler;
		this.roomInfo = roomInfo;
	}

	/** init and connect in one (start() then connects) */
	public void connect(UserBase user, Handler handler, RoomInfo roomInfo) {
		init(user, handler, roomInfo);
	}

	public void start() {
		connect();
	}

	/** connects to the room's chat server off the calling thread, then joins the room */
	public synchronized void connect() {
		if (roomInfo == null) {
			return;
		}
		disconnect();
		closed = false;
		String host = roomInfo.getG_ip();
		int port;
		try {
			port = Integer.parseInt(roomInfo.getG_port().trim());
		} catch (Exception e) {
			port = -1;
		}
		if (TextUtils.isEmpty(host) || port <= 0) {
			Log.e(TAG, "no chat server address: " + host + ":" + roomInfo.getG_port());
			post(ChatClient.MSG_CODE_80004, null);
			return;
		}
		post(ChatClient.MSG_CODE_80002, null);
		final ChatClient socket = new ChatClient();
		client = socket;
		final ConnectTask task = new ConnectTask(socket, bootstrap, host, port);
		ThreadPoolManager.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				task.run();
				synchronized (ChatConnection.this) {
					if (client != socket || closed) {
						socket.disconnect();
						return;
					}
					if (socket.isConnected()) {
						login();
						startHeartbeat();
						post(ChatClient.MSG_CODE_80001, null);
					} else {
						post(ChatClient.MSG_CODE_80004, null);
					}
				}
			}
		});
	}

	/** connects again unless the link is up */
	public synchronized void reconnect() {
		if (isConnected()) {
			return;
		}
		connect();
	}

	public synchronized boolean isConnected() {
		return client != null && client.isConnected();
	}

	/** (re)sends the join message of the room */
	public synchronized void login() {
		if (roomInfo == null) {
			return;
		}
		try {
			JSONObject body = new JSONObject();
			String token = roomInfo.getRoomtoken();
			if (TextUtils.isEmpty(token) && user != null) {
				token = user.getToken();
			}
			body.put("token", token == null ? "" : token);
			body.put("uid", uid());
			body.put("nickname", user == null ? "" : user.getNickname());
			body.put("os", 1);
			send(MSG_LOGIN, body);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a chat text: type 3 public, 4 private. os is the target's os (-1 for everyone).
	 */
	public void sendChat(int type, UserBase src, UserBase dst, int os, String content) throws JSONException {
		JSONObject body = chatBody(src, dst, os);
		body.put("content", content);
		if (!send(type, body)) {
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接异常，正在重连聊天服务器");
			reconnect();
		}
	}

	/** Sends an uploaded picture as a chat message (content is the img tag the chat lists show) */
	public void sendPictureChat(int type, UserBase src, UserBase dst, int os, String url, String cutPath, String w, String h) throws JSONException {
		JSONObject body = chatBody(src, dst, os);
		body.put("content", "<img style=\"width:" + w + "px;height:" + h + "px;\" src=\"" + url + "\"/>");
		body.put("url", url);
		body.put("cutpath", cutPath);
		body.put("w", w);
		body.put("h", h);
		if (!send(type, body)) {
			ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接异常，正在重连聊天服务器");
			reconnect();
		}
	}

	private JSONObject chatBody(UserBase src, UserBase dst, int os) throws JSONException {
		JSONObject body = new JSONObject();
		if (src != null) {
			body.put("srcuid", src.getUid());
			body.put("srcnickname", src.getNickname());
			body.put("srcheadimage", src.getHeadimage120());
			body.put("srclevel", src.getWealthlevel());
			body.put("srcVipId", src.getVipId());
			body.put("srcGuardId", src.getGuardId());
			body.put("srcGuardLevel", src.getGuardLevel());
		}
		body.put("dstuid", dst == null ? 0 : dst.getUid());
		body.put("dstnickname", dst == null ? "" : dst.getNickname());
		body.put("os", os);
		return body;
	}

	/** closes the link; the handler set by init is kept for a later connect */
	public synchronized void close() {
		closed = true;
		disconnect();
	}

	/** closes the link and forgets the handler */
	public synchronized void release() {
		close();
		if (handler != null) {
			handler.removeMessages(ChatClient.MSG_CODE_80000);
			handler.removeMessages(ChatClient.MSG_CODE_80001);
			handler.removeMessages(ChatClient.MSG_CODE_80002);
			handler.removeMessages(ChatClient.MSG_CODE_80004);
		}
		handler = null;
	}

	private void disconnect() {
		liveChannel = null;
		stopHeartbeat();
		if (client != null) {
			ChatClient old = client;
			client = null;
			old.disconnect();
		}
	}

	private synchronized boolean send(int msgId, JSONObject body) throws JSONException {
		if (client == null || roomInfo == null) {
			return false;
		}
		JSONObject head = new JSONObject();
		head.put("msgid", msgId);
		head.put("rid", roomInfo.getRid() + "");
		head.put("uid", uid());
		head.put("transmode", msgId == 3 ? 1 : 0);
		JSONObject frame = new JSONObject();
		frame.put("msghead", head);
		frame.put("msgbody", body);
		return client.send(frame.toString());
	}

	private long uid() {
		return user == null ? 0 : user.getUid();
	}

	private void startHeartbeat() {
		synchronized (heartbeatLock) {
			stopHeartbeat();
			heartbeatTimer = new Timer("chat-heartbeat", true);
			heartbeatTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						send(MSG_HEARTBEAT, new JSONObject());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, HEARTBEAT_PERIOD, HEARTBEAT_PERIOD);
		}
	}

	private void stopHeartbeat() {
		synchronized (heartbeatLock) {
			if (heartbeatTimer != null) {
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
		}
	}

	private void post(int what, Object obj) {
		Handler h = handler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, obj));
		}
	}

	/** hands each decoded frame to the handler; reports a lost link */
	private class FrameHandler extends ChannelInboundHandlerAdapter {
		@Override
		public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
			if (msg instanceof String && ((String) msg).length() > 0) {
				post(ChatClient.MSG_CODE_80000, msg);
			}
		}

		@Override
		public void channelActive(ChannelHandlerContext ctx) throws Exception {
			super.channelActive(ctx);
			liveChannel = ctx.channel();
		}

		@Override
		public void channelInactive(ChannelHandlerContext ctx) throws Exception {
			super.channelInactive(ctx);
			if (ctx.channel() == liveChannel && !closed) {
				liveChannel = null;
				stopHeartbeat();
				post(ChatClient.MSG_CODE_80004, null);
			}
		}

		@Override
		public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
			Log.e(TAG, "chat link error: " + cause);
			ctx.close();
		}
	}
}
