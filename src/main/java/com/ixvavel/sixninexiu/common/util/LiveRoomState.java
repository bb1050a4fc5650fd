package com.ixvavel.sixninexiu.common.util;

/**
 * Process-wide state of the live room screens.
 */
public class LiveRoomState {

	/** true while a live room screen is open (set on create, cleared on destroy) */
	public static boolean inRoom = false;
}
