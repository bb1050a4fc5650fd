// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib.model;

/**
 * Unlike the SDK's Message, this holder is not Parcelable, and its direction and sent-status enums
 * carry no numeric codes to convert to or from; the SDK numbers SENDING to READ as 10 to 50 and
 * also has a DESTROYED state.
 */
public class Message {
	public enum MessageDirection {
		SEND, RECEIVE
	}

	public enum SentStatus {
		SENDING, FAILED, SENT, RECEIVED, READ
	}

	private int messageId;
	private Conversation.ConversationType conversationType;
	private String targetId;
	private String senderUserId;
	private MessageDirection messageDirection;
	private SentStatus sentStatus;
	private boolean read;
	private long sentTime;
	private long receivedTime;
	private MessageContent content;
	private String extra;

	public Message() {
	}

	public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
		Message m = new Message();
		m.targetId = targetId;
		m.conversationType = type;
		m.content = content;
		return m;
	}

	public Message copy() {
		Message m = new Message();
		m.messageId = messageId;
		m.conversationType = conversationType;
		m.targetId = targetId;
		m.senderUserId = senderUserId;
		m.messageDirection = messageDirection;
		m.sentStatus = sentStatus;
		m.read = read;
		m.sentTime = sentTime;
		m.receivedTime = receivedTime;
		m.content = content;
		m.extra = extra;
		return m;
	}

	public int getMessageId() {
		return messageId;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}

	public Conversation.ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(Conversation.ConversationType conversationType) {
		this.conversationType = conversationType;
	}

	public String getTargetId() {
		return targetId;
	}

	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}

	public String getSenderUserId() {
		return senderUserId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public MessageDirection getMessageDirection() {
		return messageDirection;
	}

	public void setMessageDirection(MessageDirection messageDirection) {
		this.messageDirection = messageDirection;
	}

	public SentStatus getSentStatus() {
		return sentStatus;
	}

	public void setSentStatus(SentStatus sentStatus) {
		this.sentStatus = sentStatus;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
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

	public MessageContent getContent() {
		return content;
	}

	public void setContent(MessageContent content) {
		this.content = content;
	}

	public String getObjectName() {
		return content == null ? null : content.getObjectName();
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}
}
