package com.ixvavel.sixninexiu.thridfunc.wwjsupport;

import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.thridfunc.wwjsupport.util.BoardState;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.entity.ZegoUser;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the player's side of one claw-machine round and talks to the machine. The machine is the ZEGO room
 * member whose name starts with "WWJS" (the anchor); requests go to it as custom commands
 * {"seq":n,"cmd":c,"session_id":s,"data":{"player":{"id":uid,"name":nick},...}} and its replies (CMD 257..275,
 * read by DollRoomFragment) carry the seq of the request they answer.
 */
public class GameBoardManager {

	/** Requests to the machine; the machine answers apply with 272, confirm with 273, cancel with 274, info with 275. */
	public static final int CMD_APPLY = 513;
	public static final int CMD_CONFIRM_BOARD = 514;
	public static final int CMD_CANCEL_APPLY = 515;
	public static final int CMD_GAME_INFO = 516;
	public static final int CMD_GAME_RESULT_ACK = 517;
	/** Claw moves while on board; CMD_GRAB drops the claw and ends the control time. */
	public static final int CMD_MOVE_LEFT = 528;
	public static final int CMD_MOVE_RIGHT = 529;
	public static final int CMD_MOVE_FORWARD = 530;
	public static final int CMD_MOVE_BACKWARD = 531;
	public static final int CMD_GRAB = 532;

	private static final int MAX_LOG_LINES = 200;

	public interface FailListener {
		void onFail();
	}

	private static GameBoardManager instance;

	private BoardState state = BoardState.Ended;
	private int seq = 0;
	private String sessionId;
	private ZegoUser anchorUser;
	private int gameTime = 30;
	private boolean continuing;
	private final List<String> logs = new ArrayList<String>();

	public static synchronized GameBoardManager getInstance() {
		if (instance == null) {
			instance = new GameBoardManager();
		}
		return instance;
	}

	public void log(String msg) {
		LogUtil2.d("GameBoard", msg);
		synchronized (logs) {
			logs.add(msg);
			if (logs.size() > MAX_LOG_LINES) {
				logs.remove(0);
			}
		}
	}

	public List<String> getLogs() {
		synchronized (logs) {
			return new ArrayList<String>(logs);
		}
	}

	public BoardState getState() {
		return state;
	}

	public BoardState getBoardState() {
		return state;
	}

	public void setState(BoardState state) {
		log("state " + this.state + " -> " + state);
		this.state = state;
	}

	public int getSeq() {
		return seq;
	}

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public int getGameTime() {
		return gameTime;
	}

	public void setGameTime(int gameTime) {
		this.gameTime = gameTime;
	}

	public void setAnchorUser(ZegoUser user) {
		this.anchorUser = user;
	}

	public boolean isAnchorUser(String userId) {
		return anchorUser != null && !TextUtils.isEmpty(userId) && userId.equals(anchorUser.userID);
	}

	/** After joining the ZEGO room: asks the machine for its game info (control time). */
	public void onLoginSuccess() {
		log("[onLoginSuccess] anchor " + (anchorUser == null ? "none" : anchorUser.userID));
		if (anchorUser != null) {
			send(CMD_GAME_INFO, new JSONObject(), null);
		}
	}

	/** Asks the machine for a place in the queue (again=true after "play again"). */
	public void applyOpt(boolean again, FailListener listener) {
		if (state != BoardState.Ended && state != BoardState.Applying) {
			log("[applyOpt] ignored in state " + state);
			return;
		}
		continuing = again;
		setState(BoardState.Applying);
		JSONObject data = new JSONObject();
		try {
			data.put("continue", again ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		send(CMD_APPLY, data, listener);
	}

	/** Leaves the queue; the machine's reply (274) resets the round. */
	public void cancelOpt(FailListener listener) {
		if (state != BoardState.WaitingBoard && state != BoardState.Applying) {
			log("[cancelOpt] ignored in state " + state);
			if (listener != null) {
				listener.onFail();
			}
			return;
		}
		send(CMD_CANCEL_APPLY, new JSONObject(), listener);
	}

	/**
	 * Answers the machine's "your turn": pay=true with the config and time stamp the backend's payGame gave,
	 * which moves the round to ConfirmBoard; pay=false gives the turn up and ends the round.
	 */
	public void confirmPay(boolean pay, String config, long timeStamp, FailListener listener) {
		JSONObject data = new JSONObject();
		try {
			data.put("confirm", pay ? 1 : 0);
			data.put("config", config == null ? "" : config);
			data.put("time_stamp", timeStamp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (pay) {
			setState(BoardState.ConfirmBoard);
		} else {
			setState(BoardState.Ended);
		}
		send(CMD_CONFIRM_BOARD, data, listener);
	}

	public boolean canBoard() {
		return state == BoardState.ConfirmBoard;
	}

	/** Moves the claw; only while on board. */
	public boolean move(int cmd) {
		if (state != BoardState.Boarding) {
			return false;
		}
		return send(cmd, new JSONObject(), null);
	}

	/** Drops the claw and waits for the result. */
	public boolean grab() {
		if (state != BoardState.Boarding) {
			return false;
		}
		setState(BoardState.WaitingGameResult);
		return send(CMD_GRAB, new JSONObject(), new FailListener() {
			@Override
			public void onFail() {
				if (state == BoardState.WaitingGameResult) {
					setState(BoardState.Boarding);
				}
			}
		});
	}

	/** The control time ran out without a grab: the claw drops by itself. */
	public void onCountdownTimeout() {
		log("[onCountdownTimeout]");
		grab();
	}

	/** Acknowledges the machine's result (seq of the result), telling it whether the player plays again. */
	public void reportResult(int resultSeq, boolean again) {
		JSONObject data = new JSONObject();
		try {
			data.put("continue", again ? 1 : 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sendWithSeq(CMD_GAME_RESULT_ACK, resultSeq, data, null);
		if (state == BoardState.WaitingGameResult) {
			setState(BoardState.Ended);
		}
	}

	/** Before applying again after a round: the round is over but the session is kept for the new apply. */
	public void prepareContinue() {
		continuing = true;
		setState(BoardState.Ended);
	}

	public boolean isContinuing() {
		return continuing;
	}

	/** The player left the result without playing again. */
	public void quitGame() {
		log("[quitGame]");
		reset();
	}

	public void reset() {
		state = BoardState.Ended;
		sessionId = null;
		continuing = false;
	}

	public void release() {
		reset();
		anchorUser = null;
	}

	private boolean send(int cmd, JSONObject data, FailListener listener) {
		seq++;
		return sendWithSeq(cmd, seq, data, listener);
	}

	private boolean sendWithSeq(int cmd, int cmdSeq, JSONObject data, final FailListener listener) {
		ZegoLiveRoom room = ZegoLiveManager.getInstance().getLiveRoom();
		if (room == null || anchorUser == null || ZalvoTiaApplication.mUserBase == null) {
			log("[send] cmd " + cmd + " failed: " + (room == null ? "no room" : anchorUser == null ? "no machine" : "not logged in"));
			if (listener != null) {
				listener.onFail();
			}
			return false;
		}
		String content;
		try {
			JSONObject player = new JSONObject();
			player.put("id", "" + ZalvoTiaApplication.mUserBase.getUid());
			String nick = ZalvoTiaApplication.mUserBase.getNickname();
			player.put("name", nick == null ? "" : nick);
			data.put("player", player);
			JSONObject json = new JSONObject();
			json.put("seq", cmdSeq);
			json.put("cmd", cmd);
			json.put("session_id", sessionId == null ? "" : sessionId);
			json.put("data", data);
			content = json.toString();
		} catch (JSONException e) {
			if (listener != null) {
				listener.onFail();
			}
			return false;
		}
		log("[send] " + content);
		boolean sent = room.sendCustomCommand(new ZegoUser[]{anchorUser}, content, new IZegoCustomCommandCallback() {
			@Override
			public void onSendCustomCommand(int errorCode, String roomID) {
				if (errorCode != 0) {
					log("[send] error " + errorCode);
					if (listener != null) {
						listener.onFail();
					}
				}
			}
		});
		if (!sent && listener != null) {
			listener.onFail();
		}
		return sent;
	}
}
