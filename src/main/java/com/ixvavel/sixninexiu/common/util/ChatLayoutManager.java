package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.widget.EditText;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

import java.util.ArrayList;

/**
 * The chat controller of the deluxe (multi-mic) room: the room chat of {@link ChatController} with
 * the @ target (public chat), the private target and the mute state named as that room uses them.
 */
public class ChatLayoutManager extends ChatController {

	public interface OnForbiddenListener {
		/** a send was refused because the user (uid) is muted; time = seconds left (0: unknown) */
		void onForbidden(String uid, int time);
	}

	/** 禁言: set when the room or the server mutes this user */
	public boolean forbidden = false;

	private OnForbiddenListener forbiddenListener;

	public ChatLayoutManager(Activity activity, ChatConnection connection, DeluxeRoomLiveFragment host, boolean isEnterRoom) {
		super(activity, connection, host, isEnterRoom);
	}

	public void setOnForbiddenListener(OnForbiddenListener listener) {
		this.forbiddenListener = listener;
	}

	/** the anchor heads the list of users to talk to */
	public void setAnchor(UserBase anchor) {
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

	/** a user picked in the room (card, list, gift target) becomes the one talked to */
	public void showUser(UserBase user) {
		if (user == null) {
			return;
		}
		addRecentUser(user);
		setPublicTarget(user);
	}

	public ArrayList<UserBase> getUserList() {
		return getRecentUsers();
	}

	public UserBase getAtUser() {
		return getPublicTarget();
	}

	public void setAtUser(UserBase user) {
		if (user != null) {
			setPublicTarget(user);
		}
	}

	public UserBase getPrivateUser() {
		return getPrivateTarget();
	}

	public void setPrivateUser(UserBase user) {
		if (user != null) {
			addRecentUser(user);
			setPrivateTarget(user);
		}
	}

	@Override
	public void sendMessage(boolean isPrivate, EditText entry) {
		muted = forbidden;
		if (forbidden && forbiddenListener != null && ZalvoTiaApplication.mUserBase != null) {
			forbiddenListener.onForbidden(ZalvoTiaApplication.mUserBase.getUid() + "", 0);
		}
		super.sendMessage(isPrivate, entry);
	}

	@Override
	public void sendColorBar(int position, boolean isPublic) {
		muted = forbidden;
		super.sendColorBar(position, isPublic);
	}
}
