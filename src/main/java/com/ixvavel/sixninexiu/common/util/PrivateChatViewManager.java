package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.ViewStub;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * The in-room private chat view of the anchor's own live screen: {@link PrivateChatPanel} with the
 * member names that screen uses.
 */
public class PrivateChatViewManager extends PrivateChatPanel {

	public PrivateChatViewManager(Activity activity, ViewStub stub, LiveRoomHost host) {
		super(activity, stub, host);
	}

	/** a private message arrived (stored under its peer; shown if that chat is open) */
	public void onMessage(ChatMessage message) {
		addMessage(message);
	}

	public void openChat(UserBase user) {
		show(user);
	}

	public void close() {
		hide();
	}
}
