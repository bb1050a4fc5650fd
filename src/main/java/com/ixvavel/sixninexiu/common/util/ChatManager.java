package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.widget.EditText;

import com.ixvavel.sixninexiu.bean.UserBase;

import java.util.ArrayList;

/**
 * The chat controller of the anchor's own live screen (PlayLiveFragment): the room chat of
 * {@link ChatController} with its targets named as that screen calls them.
 */
public class ChatManager extends ChatController {

	/** 禁言: set when the room or the server bans this user from speaking */
	public boolean isBanned = false;

	public ChatManager(Activity activity, ChatConnection connection, LiveRoomHost host, boolean isEnterRoom) {
		super(activity, connection, host, isEnterRoom);
	}

	/** the anchor heads the recent-user list (index 0, which addRecentUser never drops) */
	public void setAnchorUser(UserBase anchor) {
		if (anchor == null) {
			return;
		}
		ArrayList<UserBase> users = getRecentUsers();
		for (int i = users.size() - 1; i >= 0; i--) {
			if (users.get(i).getUid() == anchor.getUid()) {
				users.remove(i);
			}
		}
		users.add(0, anchor);
	}

	/** whom the public chat is said to */
	public void setTargetUser(UserBase user) {
		if (user == null) {
			return;
		}
		setPublicTarget(user);
		addRecentUser(user);
	}

	/** the users this screen chatted with */
	public ArrayList<UserBase> getUserList() {
		return getRecentUsers();
	}

	/** opens a private chat with the user */
	public void selectUser(UserBase user) {
		if (user != null) {
			selectPrivateTarget(user);
		}
	}

	@Override
	public void sendMessage(boolean isPrivate, EditText entry) {
		muted = isBanned;
		super.sendMessage(isPrivate, entry);
	}

	@Override
	public void sendColorBar(int position, boolean isPublic) {
		muted = isBanned;
		super.sendColorBar(position, isPublic);
	}
}
