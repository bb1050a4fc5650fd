/*
 * Stand-in for a claw machine of the "全民抓娃娃" rooms (the machine's controller and its two cameras,
 * which join the room's ZEGO channel as the member "WWJS_<rid>"). It runs inside the app's process
 * on the ZEGO stand-in (com.zego.zegoliveroom.ZegoLiveRoom, rooms are in-process), so it must be
 * started from code running in the same sandbox as the app (a test or the start class):
 *     ClawMachine.start(rid)   // channel "doll_<rid>" as handed out by game/doll/enterRoom
 *
 * It publishes the streams "doll_<rid>" (front) and "doll_<rid>_2" (side) and answers the player
 * commands of thridfunc.wwjsupport.GameBoardManager, JSON {"seq","cmd","session_id","data":{"player":{id,name},...}}:
 *   513 apply          -> 272 {result 0, session_id, player}, then 257 queue update; the head of an idle
 *                         machine's queue gets 258 "your turn" (new seq, its session id)
 *   515 cancel apply   -> 274 {result 0}; the player leaves the queue
 *   514 confirm board  -> confirm 1: 273 {result 0} and the player controls the claw;
 *                         confirm 0: the turn passes to the next in the queue
 *   516 game info      -> 275 {game_time}
 *   528..531 move      -> the claw moves one step left/right/forward/backward on a 5x5 grid
 *   532 grab           -> 260 {result 1 when the claw is over the prize else 0, encrypted_result}
 *   517 result ack     -> continue 0 ends the player's turn (next in queue), continue 1 keeps the place
 * A player given the turn who doesn't confirm within CONFIRM_SECONDS (gone from the room) loses it.
 * This queue is the one turn order: the backend's game/doll/appointGame and payGame read it (turnOf).
 */
package server;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClawMachine {

	public static final int GAME_TIME = 30;
	/** How long the player given the turn has to confirm it (the app's pay dialog gives up after 10 s). */
	public static final int CONFIRM_SECONDS = 15;
	private static final int GRID = 5;
	private static final Map<Integer, ClawMachine> MACHINES = new HashMap<Integer, ClawMachine>();

	private final int rid;
	private final String channel;
	private final ZegoLiveRoom room = new ZegoLiveRoom();
	private final List<JsonObject> queue = new ArrayList<JsonObject>();
	private final Map<String, String> sessions = new HashMap<String, String>();
	private JsonObject current;
	private boolean playing;
	/** counts the turns given, so a confirm timeout only ends the turn it was set for */
	private int turns;
	private boolean confirmed;
	private int seq = 1000;
	private int sessionCounter;
	private int clawX, clawY;
	/** Where the prize lies; the claw starts at (0, 0). */
	public int prizeX = 2, prizeY = 1;

	private ClawMachine(int rid) {
		this.rid = rid;
		this.channel = "doll_" + rid;
	}

	/** Starts (once) the machine of room rid; call on the main thread of the app's sandbox. */
	public static synchronized ClawMachine start(int rid) {
		ClawMachine m = MACHINES.get(rid);
		if (m == null) {
			m = new ClawMachine(rid);
			m.join();
			MACHINES.put(rid, m);
		}
		return m;
	}

	public static synchronized void stopAll() {
		for (ClawMachine m : MACHINES.values()) {
			m.room.logoutRoom();
		}
		MACHINES.clear();
	}

	private void join() {
		ZegoLiveRoom.setUser("wwjs_" + rid, "WWJS_" + rid);
		room.initSDK(0, new byte[0]);
		room.setZegoRoomCallback(new IZegoRoomCallback() {
			@Override
			public void onKickOut(int reason, String roomID) {
			}

			@Override
			public void onDisconnect(int errorCode, String roomID) {
			}

			@Override
			public void onReconnect(int errorCode, String roomID) {
			}

			@Override
			public void onTempBroken(int errorCode, String roomID) {
			}

			@Override
			public void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID) {
			}

			@Override
			public void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID) {
			}

			@Override
			public void onRecvCustomCommand(String fromUserID, String fromUserName, String content, String roomID) {
				onCommand(fromUserID, content);
			}
		});
		room.loginRoom(channel, 1, new IZegoLoginCompletionCallback() {
			@Override
			public void onLoginCompletion(int result, ZegoStreamInfo[] streams) {
			}
		});
		room.startPublishing(channel, "front", 0);
		room.startPublishing(channel + "_2", "side", 0);
	}

	public boolean isPlaying() {
		return playing;
	}

	public int queueSize() {
		return queue.size();
	}

	private static synchronized ClawMachine of(int rid) {
		return MACHINES.get(rid);
	}

	/** The id of the player who has the turn on room rid's machine (given it, paying or playing), or null. */
	public static String turnOf(int rid) {
		ClawMachine m = of(rid);
		if (m == null) return null;
		synchronized (m) {
			return m.current == null ? null : id(m.current);
		}
	}

	/** The players in line on room rid's machine: the one who has the turn, then the queue (ids). */
	public static List<String> lineOf(int rid) {
		List<String> line = new ArrayList<String>();
		ClawMachine m = of(rid);
		if (m == null) return line;
		synchronized (m) {
			if (m.current != null) line.add(id(m.current));
			for (JsonObject p : m.queue) line.add(id(p));
		}
		return line;
	}

	private synchronized void onCommand(String from, String content) {
		JsonObject json;
		try {
			json = new JsonParser().parse(content).getAsJsonObject();
		} catch (RuntimeException e) {
			return;
		}
		int cmd = json.get("cmd").getAsInt();
		int reqSeq = json.get("seq").getAsInt();
		JsonObject data = json.has("data") ? json.getAsJsonObject("data") : new JsonObject();
		JsonObject player = data.has("player") ? data.getAsJsonObject("player") : null;
		String pid = player == null ? "" : player.get("id").getAsString();
		String sid = json.has("session_id") ? json.get("session_id").getAsString() : "";
		switch (cmd) {
			case 516: {
				JsonObject d = new JsonObject();
				d.addProperty("game_time", GAME_TIME);
				send(from, 275, reqSeq, "", d);
				break;
			}
			case 513: {
				if (player == null) {
					return;
				}
				String session = sessions.get(pid);
				if (session == null) {
					session = channel + "_s" + (++sessionCounter);
					sessions.put(pid, session);
				}
				if (indexOf(pid) < 0 && !(current != null && pid.equals(id(current)) && playing)) {
					queue.add(player);
				}
				JsonObject d = new JsonObject();
				d.add("player", player);
				d.addProperty("result", 0);
				d.addProperty("session_id", session);
				send(from, 272, reqSeq, session, d);
				broadcastQueue();
				nextTurn();
				break;
			}
			case 515: {
				int i = indexOf(pid);
				if (i >= 0) {
					queue.remove(i);
				}
				if (current != null && pid.equals(id(current)) && !playing) {
					current = null;
				}
				JsonObject d = new JsonObject();
				d.addProperty("result", 0);
				send(from, 274, reqSeq, sid, d);
				broadcastQueue();
				nextTurn();
				break;
			}
			case 514: {
				if (current == null || !pid.equals(id(current))) {
					return;
				}
				if (data.has("confirm") && data.get("confirm").getAsInt() == 1) {
					playing = true;
					confirmed = true;
					clawX = 0;
					clawY = 0;
					JsonObject d = new JsonObject();
					d.addProperty("result", 0);
					d.add("player", player);
					send(from, 273, reqSeq, sid, d);
				} else {
					endTurn();
				}
				break;
			}
			case 528:
			case 529:
			case 530:
			case 531:
				if (playing && current != null && pid.equals(id(current))) {
					if (cmd == 528) clawX = Math.max(0, clawX - 1);
					if (cmd == 529) clawX = Math.min(GRID - 1, clawX + 1);
					if (cmd == 530) clawY = Math.min(GRID - 1, clawY + 1);
					if (cmd == 531) clawY = Math.max(0, clawY - 1);
				}
				break;
			case 532: {
				if (!playing || current == null || !pid.equals(id(current))) {
					return;
				}
				playing = false;
				int result = (clawX == prizeX && clawY == prizeY) ? 1 : 0;
				JsonObject d = new JsonObject();
				d.add("player", player);
				d.addProperty("result", result);
				d.addProperty("encrypted_result", sign(sid + ":" + result));
				send(from, 260, ++seq, sid, d);
				break;
			}
			case 517: {
				if (current != null && pid.equals(id(current))) {
					boolean again = data.has("continue") && data.get("continue").getAsInt() == 1;
					if (again) {
						// keeps the place: the "apply again" that follows makes the player the head again
						queue.add(0, current);
						current = null;
						playing = false;
					} else {
						endTurn();
					}
				}
				break;
			}
			default:
				break;
		}
	}

	private void endTurn() {
		if (current != null) {
			sessions.remove(id(current));
		}
		current = null;
		playing = false;
		broadcastQueue();
		nextTurn();
	}

	/** The head of the queue gets "your turn" while the machine is free. */
	private void nextTurn() {
		if (current != null || queue.isEmpty()) {
			return;
		}
		current = queue.remove(0);
		String pid = id(current);
		JsonObject d = new JsonObject();
		d.add("player", current);
		send(pid, 258, ++seq, sessions.get(pid), d);
		broadcastQueue();
		// a player who doesn't take the turn in time (left the room) loses it
		confirmed = false;
		final int turn = ++turns;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				synchronized (ClawMachine.this) {
					if (turn == turns && current != null && !confirmed) endTurn();
				}
			}
		}, CONFIRM_SECONDS * 1000L);
	}

	private void broadcastQueue() {
		JsonObject d = new JsonObject();
		JsonObject p = new JsonObject();
		p.addProperty("id", current == null ? "" : id(current));
		p.addProperty("name", current == null || !current.has("name") ? "" : current.get("name").getAsString());
		d.add("player", p);
		JsonArray q = new JsonArray();
		for (JsonObject o : queue) {
			q.add(o);
		}
		d.add("queue", q);
		send(null, 257, ++seq, "", d);
	}

	private void send(String to, int cmd, int cmdSeq, String session, JsonObject data) {
		final JsonObject json = new JsonObject();
		json.addProperty("seq", cmdSeq);
		json.addProperty("cmd", cmd);
		json.addProperty("session_id", session == null ? "" : session);
		json.add("data", data);
		ZegoUser[] users = null;
		if (to != null) {
			ZegoUser u = new ZegoUser();
			u.userID = to;
			users = new ZegoUser[]{u};
		}
		final ZegoUser[] target = users;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				room.sendCustomCommand(target, json.toString(), null);
			}
		});
	}

	private int indexOf(String pid) {
		for (int i = 0; i < queue.size(); i++) {
			if (pid.equals(id(queue.get(i)))) {
				return i;
			}
		}
		return -1;
	}

	private static String id(JsonObject player) {
		return player.get("id").getAsString();
	}

	private static String sign(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder sb = new StringBuilder();
			for (byte b : md.digest(s.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return s;
		}
	}
}
