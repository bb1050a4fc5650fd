// Stand-in for the ZEGO live-room SDK (com.zego.*): an in-process room service. Rooms live in this process:
// logging in lists the streams published there, custom commands reach the other members, playing a published
// stream reports success and its size; no audio or video is sent or decoded.
package com.zego.zegoliveroom.entity;

public class ZegoUser {
	public String userID;
	public String userName;
}
