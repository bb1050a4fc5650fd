package com.ixvavel.sixninexiu.thridfunc.wwjsupport;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * Holds the one ZEGO live room the claw-machine screens play their camera streams through and send the
 * game commands over.
 */
public class ZegoLiveManager {

	/** App id and key the ZEGO account issued for the claw machines. */
	private static final long APP_ID = 1739272706L;
	private static final byte[] SIGN_KEY = new byte[32];

	private static ZegoLiveManager instance;

	private ZegoLiveRoom liveRoom;
	private boolean initialized;

	public static synchronized ZegoLiveManager getInstance() {
		if (instance == null) {
			instance = new ZegoLiveManager();
		}
		return instance;
	}

	/** Signs the current user into the SDK (uid and nickname; a guest id when logged out) and starts it once. */
	public void initialize() {
		String userId;
		String userName;
		if (ZalvoTiaApplication.mUserBase != null) {
			userId = "" + ZalvoTiaApplication.mUserBase.getUid();
			userName = ZalvoTiaApplication.mUserBase.getNickname();
		} else {
			userId = "guest" + System.currentTimeMillis();
			userName = userId;
		}
		ZegoLiveRoom.setUser(userId, userName == null ? userId : userName);
		if (liveRoom == null) {
			liveRoom = new ZegoLiveRoom();
		}
		if (!initialized) {
			initialized = liveRoom.initSDK(APP_ID, SIGN_KEY);
			LogUtil2.d("zego initSDK = " + initialized);
		}
	}

	public ZegoLiveRoom getLiveRoom() {
		return liveRoom;
	}

	public void release() {
		if (liveRoom != null) {
			liveRoom.unInitSDK();
		}
		initialized = false;
		liveRoom = null;
	}
}
