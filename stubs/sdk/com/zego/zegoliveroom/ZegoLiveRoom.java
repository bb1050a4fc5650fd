// Stand-in for the ZEGO live-room SDK (com.zego.*): an in-process room service. Rooms live in this process:
// logging in lists the streams published there, custom commands reach the other members, playing a published
// stream reports success and its size; no audio or video is sent or decoded.
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoStreamQuality;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Callbacks are posted to the main looper, so none runs before the calling method returns; the
 * room callback only ever hears stream updates and custom commands here, never the kick-outs,
 * disconnects, reconnects or brief breaks that the ZEGO service reports.
 */
public class ZegoLiveRoom {
	/** Stream update types of onStreamUpdated. */
	public static final int STREAM_ADDED = 2001;
	public static final int STREAM_DELETED = 2002;

	private static final Map<String, String> CONFIG = new HashMap<String, String>();
	private static final Map<String, List<ZegoLiveRoom>> MEMBERS = new HashMap<String, List<ZegoLiveRoom>>();
	private static final Map<String, List<ZegoStreamInfo>> STREAMS = new HashMap<String, List<ZegoStreamInfo>>();
	private static String userID;
	private static String userName;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean initialized;
	private String roomID;
	private String myUserID;
	private String myUserName;
	private String publishingStreamID;
	private final Set<String> playing = new HashSet<String>();
	private IZegoLivePlayerCallback playerCallback;
	private IZegoRoomCallback roomCallback;

	public static void setConfig(String config) {
		if (config == null) {
			return;
		}
		int eq = config.indexOf('=');
		synchronized (CONFIG) {
			if (eq > 0) {
				CONFIG.put(config.substring(0, eq), config.substring(eq + 1));
			} else {
				CONFIG.put(config, "");
			}
		}
	}

	public static String getConfig(String key) {
		synchronized (CONFIG) {
			return CONFIG.get(key);
		}
	}

	public static boolean setUser(String id, String name) {
		userID = id;
		userName = name;
		return id != null;
	}

	/**
	 * Empty in this stub; the ZEGO SDK switches to its test environment with this flag.
	 */
	public static void setTestEnv(boolean testEnv) {
	}

	public static String version() {
		// A fixed string in this stub, not the version of any ZEGO SDK build.
		return "0.0.0-standin";
	}

	/**
	 * The app ID and sign key are ignored here and initialising always succeeds; the ZEGO SDK uses
	 * them to authenticate the app.
	 */
	public boolean initSDK(long appID, byte[] signKey) {
		initialized = true;
		return true;
	}

	public boolean unInitSDK() {
		logoutRoom();
		initialized = false;
		return true;
	}

	public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
		this.playerCallback = callback;
	}

	public void setZegoRoomCallback(IZegoRoomCallback callback) {
		this.roomCallback = callback;
	}

	public boolean loginRoom(final String roomID, int role, final IZegoLoginCompletionCallback callback) {
		if (roomID == null || roomID.length() == 0) {
			return false;
		}
		logoutRoom();
		this.roomID = roomID;
		this.myUserID = userID;
		this.myUserName = userName;
		final ZegoStreamInfo[] streams;
		synchronized (MEMBERS) {
			List<ZegoLiveRoom> members = MEMBERS.get(roomID);
			if (members == null) {
				members = new ArrayList<ZegoLiveRoom>();
				MEMBERS.put(roomID, members);
			}
			members.add(this);
			List<ZegoStreamInfo> list = STREAMS.get(roomID);
			streams = list == null ? new ZegoStreamInfo[0] : list.toArray(new ZegoStreamInfo[list.size()]);
		}
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onLoginCompletion(0, streams);
				}
			});
		}
		return true;
	}

	public boolean logoutRoom() {
		if (roomID == null) {
			return false;
		}
		stopPublishing();
		for (String s : new ArrayList<String>(playing)) {
			stopPlayingStream(s);
		}
		synchronized (MEMBERS) {
			List<ZegoLiveRoom> members = MEMBERS.get(roomID);
			if (members != null) {
				members.remove(this);
			}
		}
		roomID = null;
		return true;
	}

	/** Publishes a stream into the room; the other members see it added. */
	public boolean startPublishing(String streamID, String title, int flag) {
		if (roomID == null || streamID == null) {
			return false;
		}
		ZegoStreamInfo info = new ZegoStreamInfo();
		info.streamID = streamID;
		info.userID = myUserID;
		info.userName = myUserName;
		info.extraInfo = title;
		synchronized (MEMBERS) {
			List<ZegoStreamInfo> list = STREAMS.get(roomID);
			if (list == null) {
				list = new ArrayList<ZegoStreamInfo>();
				STREAMS.put(roomID, list);
			}
			list.add(info);
		}
		publishingStreamID = streamID;
		broadcastStreams(STREAM_ADDED, info);
		return true;
	}

	public boolean stopPublishing() {
		if (publishingStreamID == null || roomID == null) {
			return false;
		}
		ZegoStreamInfo removed = null;
		synchronized (MEMBERS) {
			List<ZegoStreamInfo> list = STREAMS.get(roomID);
			if (list != null) {
				for (ZegoStreamInfo s : list) {
					if (publishingStreamID.equals(s.streamID)) {
						removed = s;
					}
				}
				list.remove(removed);
			}
		}
		publishingStreamID = null;
		if (removed != null) {
			broadcastStreams(STREAM_DELETED, removed);
		}
		return true;
	}

	private void broadcastStreams(final int type, final ZegoStreamInfo info) {
		final String room = roomID;
		for (final ZegoLiveRoom other : members(room)) {
			if (other == this || other.roomCallback == null) {
				continue;
			}
			other.handler.post(new Runnable() {
				@Override
				public void run() {
					if (other.roomCallback != null) {
						other.roomCallback.onStreamUpdated(type, new ZegoStreamInfo[]{info}, room);
					}
				}
			});
		}
	}

	/** Plays a stream published in the room: success and a 720x1280 size; an unknown stream fails. */
	public boolean startPlayingStream(final String streamID, View view) {
		// The view is ignored in this stub; the ZEGO SDK renders the played video into it.
		if (roomID == null || streamID == null) {
			return false;
		}
		boolean known = false;
		synchronized (MEMBERS) {
			List<ZegoStreamInfo> list = STREAMS.get(roomID);
			if (list != null) {
				for (ZegoStreamInfo s : list) {
					known |= streamID.equals(s.streamID);
				}
			}
		}
		final boolean found = known;
		if (found) {
			playing.add(streamID);
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (playerCallback == null) {
					return;
				}
				playerCallback.onPlayStateUpdate(found ? 0 : 1, streamID);
				if (found) {
					// A fixed size in this stub; the ZEGO SDK reports the size of the video it
					// decodes.
					playerCallback.onVideoSizeChangedTo(streamID, 720, 1280);
					ZegoStreamQuality q = new ZegoStreamQuality();
					q.quality = 0;
					playerCallback.onPlayQualityUpdate(streamID, q);
				}
			}
		});
		return true;
	}

	public boolean stopPlayingStream(String streamID) {
		return playing.remove(streamID);
	}

	public boolean setViewMode(int mode, String streamID) {
		// Does nothing here; the ZEGO SDK sets how the stream's video fills its view.
		return true;
	}

	/** Sends a command to the given members of the room (all others when none are given). */
	public boolean sendCustomCommand(ZegoUser[] users, final String content, final IZegoCustomCommandCallback callback) {
		final String room = roomID;
		if (room == null) {
			return false;
		}
		Set<String> to = null;
		if (users != null && users.length > 0) {
			to = new HashSet<String>();
			for (ZegoUser u : users) {
				to.add(u.userID);
			}
		}
		final String fromId = myUserID;
		final String fromName = myUserName;
		for (final ZegoLiveRoom other : members(room)) {
			if (other == this || other.roomCallback == null) {
				continue;
			}
			if (to != null && !to.contains(other.myUserID)) {
				continue;
			}
			other.handler.post(new Runnable() {
				@Override
				public void run() {
					if (other.roomCallback != null) {
						other.roomCallback.onRecvCustomCommand(fromId, fromName, content, room);
					}
				}
			});
		}
		if (callback != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSendCustomCommand(0, room);
				}
			});
		}
		return true;
	}

	private static List<ZegoLiveRoom> members(String room) {
		synchronized (MEMBERS) {
			List<ZegoLiveRoom> m = MEMBERS.get(room);
			return m == null ? new ArrayList<ZegoLiveRoom>() : new ArrayList<ZegoLiveRoom>(m);
		}
	}
}
