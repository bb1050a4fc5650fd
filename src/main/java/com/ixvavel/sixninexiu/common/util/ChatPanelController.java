package com.ixvavel.sixninexiu.common.util;

import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * What the recent private-chat list ({@link LatelyUserPanel}) asks of the room screen that shows it.
 */
public interface ChatPanelController {

	/** the private chat of the room, which loads a user's conversation before it is opened */
	MessageManager getMessageManager();

	/** opens the private chat with the user (the list hides itself first) */
	void openPrivateChat(UserBase user);

	/**
	 * Called when the list's back or close is tapped: the room closes the list and restores its
	 * chat view. Returns whether a shown list was closed.
	 */
	boolean isFullScreen();

	/** keeps the private conversations of the room */
	interface MessageManager {
		/** makes the user's conversation the current one */
		void loadMessages(UserBase user);
	}
}
