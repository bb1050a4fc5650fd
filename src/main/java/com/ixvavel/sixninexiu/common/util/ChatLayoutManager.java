package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.widget.EditText;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

/**
 * The chat controller of the deluxe (multi-mic) room: the room chat of {@link ChatManager} with
 * the @ target (public chat) and the private target named as that room uses them, and a listener
 * told when a muted user tries to send.
 */
public class ChatLayoutManager extends ChatManager {

	public interface OnForbiddenListener {
		/** a send was refused because the user (uid) is muted; time = seconds left (0: unknown) */
		void onForbidden(String uid, int time);
	}

	private OnForbiddenListener forbiddenListener;

	public ChatLayoutManager(Activity activity, ChatConnection connection, DeluxeRoomLiveFragment host, boolean isEnterRoom) {
		super(activity, connection, host, isEnterRoom);
	}

	public void setOnForbiddenListener(OnForbiddenListener listener) {
		this.forbiddenListener = listener;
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
		if (isBanned && forbiddenListener != null && ZalvoTiaApplication.mUserBase != null) {
			forbiddenListener.onForbidden(ZalvoTiaApplication.mUserBase.getUid() + "", 0);
		}
		super.sendMessage(isPrivate, entry);
	}
}
