// Stand-in for the ZEGO live-room SDK (com.zego.*): an in-process room service. Rooms live in this process:
// logging in lists the streams published there, custom commands reach the other members, playing a published
// stream reports success and its size; no audio or video is sent or decoded.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface IZegoRoomCallback {
	void onKickOut(int reason, String roomID);

	void onDisconnect(int errorCode, String roomID);

	void onReconnect(int errorCode, String roomID);

	void onTempBroken(int errorCode, String roomID);

	void onStreamUpdated(int type, ZegoStreamInfo[] streamList, String roomID);

	void onStreamExtraInfoUpdated(ZegoStreamInfo[] streamList, String roomID);

	void onRecvCustomCommand(String fromUserID, String fromUserName, String content, String roomID);
}
