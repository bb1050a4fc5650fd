package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.ViewStub;

import com.ixvavel.sixninexiu.bean.ChatMessage;
import com.ixvavel.sixninexiu.bean.UserBase;

/**
 * The recent private-chat users of the anchor's own live screen: {@link LatelyUserPanel} with the
 * member names that screen uses. A tapped user opens the host's private chat
 * ({@link LiveRoomHost#updateUser}); the list's close hides it through the host
 * ({@link LiveRoomHost#isMuted}, which the anchor screen implements as closing this list).
 */
public class PrivateChatListManager extends LatelyUserPanel {

	public PrivateChatListManager(Activity activity, String roomId, ViewStub stub, final LiveRoomHost host) {
		super(activity, roomId, stub, new ChatPanelController() {
			private final MessageManager messages = new MessageManager() {
				@Override
				public void loadMessages(UserBase user) {
					// the host's private chat view keeps every conversation of this room in
					// memory and shows the user's one when it opens
				}
			};

			@Override
			public MessageManager getMessageManager() {
				return messages;
			}

			@Override
			public void openPrivateChat(UserBase user) {
				host.updateUser(user);
			}

			@Override
			public boolean isFullScreen() {
				return host.isMuted();
			}
		});
	}

	/** puts the user at the top of the list */
	public void setUser(UserBase user) {
		if (user != null) {
			addRecentUser(user);
		}
	}

	/** a private message to this user arrived: its sender's unread count goes up */
	public void onMessage(ChatMessage message) {
		onNewMessage(message);
	}
}
