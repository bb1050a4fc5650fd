// Stand-in for the ZEGO live-room SDK (com.zego.*): an in-process room service. Rooms live in this process:
// logging in lists the streams published there, custom commands reach the other members, playing a published
// stream reports success and its size; no audio or video is sent or decoded.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.ZegoStreamQuality;

public interface IZegoLivePlayerCallback {
	void onPlayStateUpdate(int stateCode, String streamID);

	void onPlayQualityUpdate(String streamID, ZegoStreamQuality quality);

	void onInviteJoinLiveRequest(int seq, String fromUserID, String fromUserName, String roomID);

	void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomID);

	void onVideoSizeChangedTo(String streamID, int width, int height);
}
