// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit.model;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;

/** A row of the conversation list. */
public class UIConversation {
	public enum UnreadRemindType {
		NO_REMIND, REMIND_ONLY, REMIND_WITH_COUNTING
	}

	private final Conversation conversation;
	private String title;
	private UnreadRemindType unreadType = UnreadRemindType.REMIND_WITH_COUNTING;

	public UIConversation(Conversation conversation, String title) {
		this.conversation = conversation;
		this.title = title;
	}

	public static UIConversation obtain(Conversation conversation, String title) {
		return new UIConversation(conversation, title);
	}

	public Conversation.ConversationType getConversationType() {
		return conversation.getConversationType();
	}

	public String getConversationTargetId() {
		return conversation.getTargetId();
	}

	public String getUIConversationTitle() {
		return title;
	}

	public void setUIConversationTitle(String title) {
		this.title = title;
	}

	public int getUnReadMessageCount() {
		return conversation.getUnreadMessageCount();
	}

	public MessageContent getMessageContent() {
		return conversation.getLatestMessage();
	}

	public long getUIConversationTime() {
		return Math.max(conversation.getSentTime(), conversation.getReceivedTime());
	}

	public UnreadRemindType getUnReadType() {
		return unreadType;
	}

	public void setUnreadType(UnreadRemindType type) {
		this.unreadType = type;
	}
}
