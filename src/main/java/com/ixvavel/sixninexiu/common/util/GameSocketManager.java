/*
 * Holds one process-wide TCP connection to a room's game server and exchanges newline-framed JSON
 * strings over it, each made of a msghead and a msgbody. init must supply the user, UI handler and
 * room before login, connect or sendRequest, since these read them. The Bootstrap is built once.
 * Each new channel gets a pipeline that splits on line ends, converts between bytes and strings,
 * and hands messages to a GameHandler bound to the handler current at that time. login sends
 * message 110 and starts a heartbeat that sends message 7 every 30 seconds. A failed send starts a
 * reconnect, and release stops the heartbeat, disconnects the socket and drops the handler.
 */
package com.ixvavel.sixninexiu.common.util;

import android.os.Handler;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.lib.net.ConnectTask;
import com.ixvavel.sixninexiu.lib.net.GameClient;
import com.ixvavel.sixninexiu.lib.net.GameHandler;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.Delimiters;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSocketManager {
	private static GameSocketManager instance;
	
    private volatile GameClient socket;
    private UserBase user;
    private Handler handler;
    private RoomInfo roomInfo;
    /**
     * Unused by the shown code; connect takes the port from roomInfo instead.
     */
    private final int port=8002;
    private final int connectTimeout=30*1000;
    private final int idleTimeout=30*1000;
    private int bufferSize=8*1024;
    private Timer heartbeatTimer;
    private TimerTask heartbeatTask;
    
    private long uid;
    private String nickname;
    
    private int gamePort=-1;
    
    private Bootstrap bootstrap;
    
    public static final int MSG_PARSE_ERROR = 6001;// 消息解析异常
    
    private GameSocketManager(){
    	bootstrap = new Bootstrap();
    	bootstrap.channel(NioSocketChannel.class);
    	// Socket receive and send buffers are both bufferSize (8 KiB).
    	bootstrap.option(ChannelOption.SO_KEEPALIVE, true)
				.option(ChannelOption.SO_BACKLOG, 10000)
				.option(ChannelOption.SO_REUSEADDR, true)
				.option(ChannelOption.TCP_NODELAY, true)
				.option(ChannelOption.SO_LINGER, 0)
				.option(ChannelOption.SO_RCVBUF, bufferSize)
				.option(ChannelOption.SO_SNDBUF, bufferSize);
		bootstrap.group(new NioEventLoopGroup());
		bootstrap.handler(new ChannelInitializer<Channel>() {
			@Override
			protected void initChannel(Channel arg0) throws Exception {
				initPipeline((SocketChannel) arg0);
			}
			
			protected void initPipeline(SocketChannel sc) throws Exception {
				// Frames are cut at "\r\n" or "\n" with the delimiter kept in the string; text
				// longer than 8192 bytes with no line end fails to decode.
				sc.pipeline().addLast(
						new DelimiterBasedFrameDecoder(bufferSize, false,
								Delimiters.lineDelimiter()));
				sc.pipeline().addLast(new StringEncoder());
				sc.pipeline().addLast(new StringDecoder());
				// Reads the handler field each time a channel is set up, so it uses the handler
				// from the latest init.
				sc.pipeline().addLast(new GameHandler(handler));
			}
		});
    }
    
    public static GameSocketManager getInstance(){
    	if(instance==null)instance=new GameSocketManager();
    	return instance;
    }
   
    public void init(UserBase user,Handler handler,RoomInfo roomInfo){
    	LogUtil2.d("init ------");
    	this.user=user;
    	this.handler=handler;
    	this.roomInfo=roomInfo;
    }
    
    public void release(){
    	LogUtil2.d("exit ------");
    	stopHeartbeat();
    	if(socket!=null){
    		socket.disconnect();
    	}
    	if(handler!=null){
    		handler.removeCallbacksAndMessages(null);
			handler=null;
		}
    }
    
    public void login(){
    	try {
    		// Caches uid and nickname, which later sendRequest headers reuse; before login uid is
    		// 0.
    		uid=user.getUid();
    		nickname=user.getNickname();
    		JSONObject object=new JSONObject();
    		JSONObject header=buildHeader(110, roomInfo.getRid()+"", uid);
    		object.put("msghead", header);
    		JSONObject body=new JSONObject();
    		body.put("token", roomInfo.getRoomtoken());
    		body.put("uid", uid);
    		body.put("msgid", 110);
    		body.put("nickname", nickname);
    		body.put("os", 1);
    		object.put("msgbody", body);
    		send(object);
    		// The heartbeat starts even if the send above failed and started a reconnect.
    		startHeartbeat();
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    private JSONObject buildHeader(int msgId,String rid,long uid) throws JSONException{
    	JSONObject header = new JSONObject();
    	header.put("msgid", msgId);
    	header.put("rid", rid);
    	header.put("uid", uid);
    	// transmode is 1 only for message 3; every other id, heartbeat and login included, gets 0.
    	header.put("transmode", msgId==3?1:0);
		return header;
    }
    
    public void sendRequest(int msgId, String nid, String money, String type) throws JSONException{
    	JSONObject object=new JSONObject();
    	object.put("msghead", buildHeader(msgId, roomInfo.getRid()+"", uid));
		JSONObject body=new JSONObject();
		body.put("nid", nid);
		body.put("money", money);
		body.put("type", type);
		object.put("msgbody", body);
		send(object);
    }
    
    private void send(JSONObject object) throws JSONException{
    	// Reads the volatile field once, so a connect on another thread that swaps the socket
    	// cannot change the client between the null check and the send.
    	GameClient current=socket;
    	// If there is no client or send returns false, this message is not resent; only a
    	// reconnect is started.
    	if(current==null || !current.send(object.toString() + "\r\n")){
    		StatsTracker.recordEventAndSend("80002");
			connect();
			// "type" is carried in the message body
			JSONObject body=object.optJSONObject("msgbody");
			String type=body==null?null:body.optString("type");
			// Only body types "1" and "2" warn the user; the heartbeat's empty type and login's
			// missing type fail silently.
			if("1".equals(type) || "2".equals(type)){
				ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "网络连接异常！！！");
				StatsTracker.recordEventAndSend("80003");
			}
    	}
    }
    
    public void connect() {
		// An old socket, connected or still connecting, is closed before anything else, so a port
		// that fails to parse leaves no socket connected.
		if(socket!=null){
			socket.disconnect();
			socket=null;
		}
		try {
			// A port that fails to parse reports MSG_PARSE_ERROR to the handler and stops before
			// any client is created.
			gamePort=Integer.parseInt(roomInfo.getGame12port());
		} catch (NumberFormatException e) {
			gamePort=-1;
			handler.sendEmptyMessage(MSG_PARSE_ERROR);
			return;
		}
		try {
			final GameClient client = new GameClient();
			// The field is set before connecting, so sends made meanwhile go to this client.
			socket = client;
			// With an empty IP the client is stored but no connect is started.
			if(!TextUtils.isEmpty(roomInfo.getGame12ip())){
				//隐患，重连时请勿反复创建Bootstrap
				final ConnectTask connectTask = new ConnectTask(client,bootstrap,roomInfo.getGame12ip(),gamePort);
				// The connect runs on a pool thread, so this returns before the socket is
				// connected. A client replaced while its connect was pending is closed once it
				// connects.
				ThreadPoolManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						connectTask.run();
						if(socket!=client){
							client.disconnect();
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
    
    public void startHeartbeat() {
		// Stopping first keeps repeated logins from leaving several timers running.
		stopHeartbeat();
		heartbeatTask = new TimerTask() {
			
			@Override
			public void run() {
				try {
					sendRequest(7, "", "", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		heartbeatTimer = new Timer();
		// The first beat comes after 30 s, then every 30 s, on the Timer's own thread, which is
		// also where a failed beat runs connect.
		heartbeatTimer.schedule(heartbeatTask, idleTimeout, idleTimeout);
	}
    
    public void stopHeartbeat() {
    	if (heartbeatTimer!=null) {
    		// Timer.cancel discards scheduled runs; a beat already running still completes.
    		heartbeatTimer.cancel();
    	}
    	if (heartbeatTask!=null) {
    		heartbeatTask.cancel();
    	}
    	heartbeatTimer=null;
    	heartbeatTask=null;
    }
}
