// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib.model;

public class Conversation {
	public enum ConversationType {
		NONE(0, "none"),
		PRIVATE(1, "private"),
		DISCUSSION(2, "discussion"),
		GROUP(3, "group"),
		CHATROOM(4, "chatroom"),
		CUSTOMER_SERVICE(5, "customer_service"),
		SYSTEM(6, "system"),
		APP_PUBLIC_SERVICE(7, "app_public_service"),
		PUBLIC_SERVICE(8, "public_service"),
		PUSH_SERVICE(9, "push_service");

		private final int value;
		private final String name;

		ConversationType(int value, String name) {
			this.value = value;
			this.name = name;
		}

		public int getValue() {
			return value;
		}

		public String getName() {
			return name;
		}

		public static ConversationType setValue(int code) {
			for (ConversationType t : values()) {
				if (t.value == code) {
					return t;
				}
			}
			return PRIVATE;
		}

		/** The type of a URI path segment ("private", "system"...), or null. */
		public static ConversationType fromName(String name) {
			for (ConversationType t : values()) {
				if (t.name.equalsIgnoreCase(name) || t.name().equalsIgnoreCase(name)) {
					return t;
				}
			}
			return null;
		}
	}

	private ConversationType conversationType;
	private String targetId;
	private String conversationTitle;
	private int unreadMessageCount;
	private MessageContent latestMessage;
	private int latestMessageId;
	private String senderUserId;
	private long sentTime;
	private long receivedTime;
	private boolean top;

	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getConversationTitle() {
		return conversationTitle;
	}

	public void setConversationTitle(String conversationTitle) {
		this.conversationTitle = conversationTitle;
	}

	public int getUnreadMessageCount() {
		return unreadMessageCount;
	}

	public void setUnreadMessageCount(int unreadMessageCount) {
		this.unreadMessageCount = unreadMessageCount;
	}

	public MessageContent getLatestMessage() {
		return latestMessage;
	}

	public void setLatestMessage(MessageContent latestMessage) {
		this.latestMessage = latestMessage;
	}

	public int getLatestMessageId() {
		return latestMessageId;
	}

	public void setLatestMessageId(int latestMessageId) {
		this.latestMessageId = latestMessageId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public long getSentTime() {
		return sentTime;
	}

	public void setSentTime(long sentTime) {
		this.sentTime = sentTime;
	}

	public long getReceivedTime() {
		return receivedTime;
	}

	public void setReceivedTime(long receivedTime) {
		this.receivedTime = receivedTime;
	}

	public boolean isTop() {
		return top;
	}

	public void setTop(boolean top) {
		this.top = top;
	}
}
