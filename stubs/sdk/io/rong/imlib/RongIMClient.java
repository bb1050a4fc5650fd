// Stand-in for the RongCloud IM SDK (io.rong.imlib): a working in-process message store. connect() takes a token
// (the user id is the token's part before its first ":" if any, else the whole token), messages sent to a user
// are stored in the sender's and the receiver's conversations, unread counts and their observers follow the
// store; nothing leaves the process.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {
	public enum ErrorCode {
		PARAMETER_ERROR(33003, "parameter error"),
		IPC_DISCONNECT(-2, "not connected"),
		RC_CONN_USER_OR_PASSWD_ERROR(31004, "token incorrect"),
		REJECTED_BY_BLACKLIST(405, "rejected by blacklist"),
		NOT_IN_DISCUSSION(21406, "not in discussion"),
		UNKNOWN(-1, "unknown");

		private final int code;
		private final String msg;

		ErrorCode(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public int getValue() {
			return code;
		}

		public String getMessage() {
			return msg;
		}
	}

	public interface ConnectionStatusListener {
		enum ConnectionStatus {
			NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, DISCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT, SERVER_INVALID
		}

		void onChanged(ConnectionStatus status);
	}

	public abstract static class ResultCallback<T> {
		public abstract void onSuccess(T t);

		public abstract void onError(ErrorCode e);
	}

	public abstract static class ConnectCallback extends ResultCallback<String> {
		public abstract void onTokenIncorrect();
	}

	public abstract static class OperationCallback {
		public abstract void onSuccess();

		public abstract void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		boolean onReceived(Message message, int left);
	}

	public interface ISendMessageCallback {
		void onAttached(Message message);

		void onSuccess(Message message);

		void onError(Message message, ErrorCode errorCode);
	}

	/** Told (on the main thread) whenever the current user's store changes. */
	public interface OnStoreChangedListener {
		void onStoreChanged();
	}

	/** One user's messages, blacklist and quiet hours. */
	private static final class Store {
		final List<Message> messages = new ArrayList<Message>();
		final Set<String> blacklist = new HashSet<String>();
		String quietStart;
		int quietSpanMinutes;
	}

	private static final RongIMClient INSTANCE = new RongIMClient();
	private static final Map<String, Store> STORES = new HashMap<String, Store>();
	private static final Set<Class<? extends MessageContent>> MESSAGE_TYPES = new HashSet<Class<? extends MessageContent>>();
	private static int nextMessageId = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnStoreChangedListener> storeListeners = new CopyOnWriteArrayList<OnStoreChangedListener>();
	private volatile String currentUserId;
	private volatile ConnectionStatusListener.ConnectionStatus status = ConnectionStatusListener.ConnectionStatus.DISCONNECTED;
	private OnReceiveMessageListener receiveListener;
	private OnReceiveMessageListener kitListener;
	private ConnectionStatusListener statusListener;
	private String appKey;

	private RongIMClient() {
	}

	public static RongIMClient getInstance() {
		return INSTANCE;
	}

	/**
	 * Only keeps the app key and ignores the context, so connect works without it; in the
	 * RongCloud SDK, init sets the library up for that key, and connect depends on it.
	 */
	public static void init(Context context, String appKey) {
		INSTANCE.appKey = appKey;
	}

	public static void init(Context context) {
		init(context, null);
	}

	public static synchronized void registerMessageType(Class<? extends MessageContent> type) {
		MESSAGE_TYPES.add(type);
	}

	public static synchronized boolean isRegisteredMessageType(Class<? extends MessageContent> type) {
		return MESSAGE_TYPES.contains(type);
	}

	public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		INSTANCE.receiveListener = listener;
	}

	/** The IM kit's own listener, told before the app's. */
	public static void setKitReceiveMessageListener(OnReceiveMessageListener listener) {
		INSTANCE.kitListener = listener;
	}

	public static void setConnectionStatusListener(ConnectionStatusListener listener) {
		INSTANCE.statusListener = listener;
	}

	public void addOnStoreChangedListener(OnStoreChangedListener l) {
		storeListeners.add(l);
	}

	public void removeOnStoreChangedListener(OnStoreChangedListener l) {
		storeListeners.remove(l);
	}

	/** The user id a token stands for: its part before the first ':', else the whole token. */
	public static String userIdOfToken(String token) {
		int colon = token.indexOf(':');
		return colon > 0 ? token.substring(0, colon) : token;
	}

	public static RongIMClient connect(final String token, final ConnectCallback callback) {
		final RongIMClient c = INSTANCE;
		if (token == null || token.trim().length() == 0 || token.indexOf(':') == 0) {
			c.setStatus(ConnectionStatusListener.ConnectionStatus.TOKEN_INCORRECT);
			if (callback != null) {
				c.post(new Runnable() {
					@Override
					public void run() {
						callback.onTokenIncorrect();
					}
				});
			}
			return c;
		}
		final String userId = userIdOfToken(token.trim());
		synchronized (RongIMClient.class) {
			c.currentUserId = userId;
			store(userId);
		}
		// The status goes straight to CONNECTED, with no CONNECTING step before it as the
		// RongCloud SDK reports while it reaches its server.
		c.setStatus(ConnectionStatusListener.ConnectionStatus.CONNECTED);
		c.changed();
		if (callback != null) {
			c.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(userId);
				}
			});
		}
		return c;
	}

	public String getCurrentUserId() {
		return currentUserId;
	}

	public ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return status;
	}

	/** Stays the user (their store is kept) but goes offline. */
	public void disconnect() {
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
	}

	public void logout() {
		currentUserId = null;
		setStatus(ConnectionStatusListener.ConnectionStatus.DISCONNECTED);
		changed();
	}

	private void setStatus(final ConnectionStatusListener.ConnectionStatus s) {
		status = s;
		final ConnectionStatusListener l = statusListener;
		if (l != null) {
			post(new Runnable() {
				@Override
				public void run() {
					l.onChanged(s);
				}
			});
		}
	}

	private void post(Runnable r) {
		handler.post(r);
	}

	private void changed() {
		post(new Runnable() {
			@Override
			public void run() {
				for (OnStoreChangedListener l : storeListeners) {
					l.onStoreChanged();
				}
			}
		});
	}

	private static synchronized Store store(String userId) {
		Store s = STORES.get(userId);
		if (s == null) {
			s = new Store();
			STORES.put(userId, s);
		}
		return s;
	}

	private Store currentStore() {
		String uid = currentUserId;
		return uid == null ? null : store(uid);
	}

	private <T> void fail(final ResultCallback<T> cb, final ErrorCode code) {
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					cb.onError(code);
				}
			});
		}
	}

	private <T> void succeed(final ResultCallback<T> cb, final T value) {
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					cb.onSuccess(value);
				}
			});
		}
	}

	private void done(final OperationCallback cb, final ErrorCode error) {
		if (cb != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (error == null) {
						cb.onSuccess();
					} else {
						cb.onError(error);
					}
				}
			});
		}
	}

	// ---- sending and receiving ----

	public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String pushContent,
			String pushData, ISendMessageCallback callback) {
		sendMessage(Message.obtain(targetId, type, content), pushContent, pushData, callback);
	}

	/**
	 * Stores the message in the sender's conversation and, for a private conversation, delivers a copy to the
	 * receiver's store (refused when the receiver has the sender on their blacklist).
	 */
	public void sendMessage(final Message message, String pushContent, String pushData, final ISendMessageCallback callback) {
		// pushContent and pushData are ignored because nothing is pushed; in the RongCloud SDK
		// they give the text and extra data of the push notification sent to an offline receiver.
		final String me = currentUserId;
		if (message == null || message.getTargetId() == null || message.getConversationType() == null || message.getContent() == null) {
			if (callback != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onError(message, ErrorCode.PARAMETER_ERROR);
					}
				});
			}
			return;
		}
		if (me == null || status != ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			if (callback != null) {
				post(new Runnable() {
					@Override
					public void run() {
						callback.onError(message, ErrorCode.IPC_DISCONNECT);
					}
				});
			}
			return;
		}
		final int flag = message.getContent().getFlag();
		boolean rejected;
		final Message received;
		synchronized (RongIMClient.class) {
			message.setSenderUserId(me);
			message.setMessageDirection(Message.MessageDirection.SEND);
			message.setSentTime(System.currentTimeMillis());
			message.setRead(true);
			String target = message.getTargetId();
			rejected = message.getConversationType() == Conversation.ConversationType.PRIVATE
					&& STORES.containsKey(target) && store(target).blacklist.contains(me);
			message.setSentStatus(rejected ? Message.SentStatus.FAILED : Message.SentStatus.SENT);
			if ((flag & MessageTag.ISPERSISTED) != 0) {
				message.setMessageId(nextMessageId++);
				store(me).messages.add(message);
			}
			if (!rejected && message.getConversationType() == Conversation.ConversationType.PRIVATE && !target.equals(me)) {
				received = message.copy();
				received.setTargetId(me);
				received.setMessageDirection(Message.MessageDirection.RECEIVE);
				received.setReceivedTime(System.currentTimeMillis());
				received.setRead((flag & 2) == 0);
				received.setSentStatus(Message.SentStatus.RECEIVED);
				if ((flag & MessageTag.ISPERSISTED) != 0) {
					received.setMessageId(nextMessageId++);
					store(target).messages.add(received);
				}
			} else {
				received = null;
			}
		}
		changed();
		final boolean failed = rejected;
		if (callback != null) {
			post(new Runnable() {
				@Override
				public void run() {
					callback.onAttached(message);
					if (failed) {
						callback.onError(message, ErrorCode.REJECTED_BY_BLACKLIST);
					} else {
						callback.onSuccess(message);
					}
				}
			});
		}
	}

	/** A message that arrives for the current user (from the push stand-in, a server or a test). */
	public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content, long sentTime, ResultCallback<Message> callback) {
		String me = currentUserId;
		if (me == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		if (type == null || targetId == null || content == null) {
			fail(callback, ErrorCode.PARAMETER_ERROR);
			return;
		}
		int flag = content.getFlag();
		Message m = Message.obtain(targetId, type, content);
		m.setSenderUserId(senderUserId);
		m.setMessageDirection(Message.MessageDirection.RECEIVE);
		m.setSentTime(sentTime > 0 ? sentTime : System.currentTimeMillis());
		m.setReceivedTime(System.currentTimeMillis());
		m.setSentStatus(Message.SentStatus.RECEIVED);
		m.setRead((flag & 2) == 0);
		synchronized (RongIMClient.class) {
			if (type == Conversation.ConversationType.PRIVATE && store(me).blacklist.contains(senderUserId)) {
				fail(callback, ErrorCode.REJECTED_BY_BLACKLIST);
				return;
			}
			if ((flag & MessageTag.ISPERSISTED) != 0) {
				m.setMessageId(nextMessageId++);
				store(me).messages.add(m);
			}
		}
		changed();
		final Message msg = m;
		final OnReceiveMessageListener l = receiveListener;
		final OnReceiveMessageListener k = kitListener;
		// Both receive listeners are told of an inserted message here, unlike the RongCloud SDK,
		// whose insert calls only write the local store and fire no receive listener.
		post(new Runnable() {
			@Override
			public void run() {
				if (k != null) {
					k.onReceived(msg, 0);
				}
				if (l != null) {
					l.onReceived(msg, 0);
				}
			}
		});
		succeed(callback, m);
	}

	/**
	 * A message from outside the app (the backend stand-in sends friend requests and go-live notices this way)
	 * for any user id: kept in that user's store; for the current user it arrives as insertIncomingMessage.
	 */
	public static void deliver(String userId, Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content) {
		if (userId == null || type == null || targetId == null || content == null) {
			return;
		}
		if (userId.equals(INSTANCE.currentUserId)) {
			INSTANCE.insertIncomingMessage(type, targetId, senderUserId, content, 0, null);
			return;
		}
		int flag = content.getFlag();
		if ((flag & MessageTag.ISPERSISTED) == 0) {
			return;
		}
		Message m = Message.obtain(targetId, type, content);
		m.setSenderUserId(senderUserId);
		m.setMessageDirection(Message.MessageDirection.RECEIVE);
		m.setSentTime(System.currentTimeMillis());
		m.setReceivedTime(System.currentTimeMillis());
		m.setSentStatus(Message.SentStatus.RECEIVED);
		m.setRead((flag & 2) == 0);
		synchronized (RongIMClient.class) {
			Store s = store(userId);
			if (type == Conversation.ConversationType.PRIVATE && s.blacklist.contains(senderUserId)) {
				return;
			}
			m.setMessageId(nextMessageId++);
			s.messages.add(m);
		}
	}

	// ---- reading ----

	private static boolean same(Message m, Conversation.ConversationType type, String targetId) {
		return m.getConversationType() == type && targetId.equals(m.getTargetId());
	}

	/** The conversations of the current user of the given types (all when none are given), newest first. */
	public List<Conversation> getConversationListSync(Conversation.ConversationType... types) {
		Store s = currentStore();
		List<Conversation> out = new ArrayList<Conversation>();
		if (s == null) {
			return out;
		}
		Set<Conversation.ConversationType> wanted = types == null || types.length == 0 ? null
				: new HashSet<Conversation.ConversationType>(Arrays.asList(types));
		Map<String, Conversation> byKey = new LinkedHashMap<String, Conversation>();
		synchronized (RongIMClient.class) {
			for (Message m : s.messages) {
				if (wanted != null && !wanted.contains(m.getConversationType())) {
					continue;
				}
				String key = m.getConversationType().name() + "/" + m.getTargetId();
				Conversation c = byKey.get(key);
				if (c == null) {
					c = new Conversation();
					c.setConversationType(m.getConversationType());
					c.setTargetId(m.getTargetId());
					byKey.put(key, c);
				}
				c.setLatestMessage(m.getContent());
				c.setLatestMessageId(m.getMessageId());
				c.setSenderUserId(m.getSenderUserId());
				c.setSentTime(m.getSentTime());
				c.setReceivedTime(m.getReceivedTime());
				if (!m.isRead()) {
					c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
				}
			}
		}
		out.addAll(byKey.values());
		Collections.sort(out, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return a.getLatestMessageId() == b.getLatestMessageId() ? 0 : a.getLatestMessageId() > b.getLatestMessageId() ? -1 : 1;
			}
		});
		return out;
	}

	public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
		if (currentUserId == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		succeed(callback, getConversationListSync(types));
	}

	/** The conversation, or null (success) when it has no messages. */
	public void getConversation(Conversation.ConversationType type, String targetId, ResultCallback<Conversation> callback) {
		if (currentUserId == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		Conversation found = null;
		for (Conversation c : getConversationListSync(type)) {
			if (c.getTargetId().equals(targetId)) {
				found = c;
			}
		}
		succeed(callback, found);
	}

	/**
	 * Up to count messages of the conversation older than oldestMessageId (-1: from the newest), newest first.
	 */
	public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
			ResultCallback<List<Message>> callback) {
		Store s = currentStore();
		if (s == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		if (type == null || targetId == null || count <= 0) {
			fail(callback, ErrorCode.PARAMETER_ERROR);
			return;
		}
		List<Message> out = new ArrayList<Message>();
		synchronized (RongIMClient.class) {
			for (int i = s.messages.size() - 1; i >= 0 && out.size() < count; i--) {
				Message m = s.messages.get(i);
				if (same(m, type, targetId) && (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) {
					out.add(m);
				}
			}
		}
		succeed(callback, out);
	}

	public int getUnreadCountSync(Conversation.ConversationType... types) {
		int n = 0;
		for (Conversation c : getConversationListSync(types)) {
			n += c.getUnreadMessageCount();
		}
		return n;
	}

	public void getTotalUnreadCount(ResultCallback<Integer> callback) {
		if (currentUserId == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		succeed(callback, getUnreadCountSync());
	}

	public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
		if (currentUserId == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		succeed(callback, getUnreadCountSync(types));
	}

	public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
		Store s = currentStore();
		if (s == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		int n = 0;
		synchronized (RongIMClient.class) {
			for (Message m : s.messages) {
				if (same(m, type, targetId) && !m.isRead()) {
					n++;
				}
			}
		}
		succeed(callback, n);
	}

	// ---- changing ----

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		Store s = currentStore();
		if (s == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		synchronized (RongIMClient.class) {
			for (Message m : s.messages) {
				if (same(m, type, targetId)) {
					m.setRead(true);
				}
			}
		}
		changed();
		succeed(callback, Boolean.TRUE);
	}

	/** Deletes the current user's messages with these ids; true when any was there. */
	public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
		Store s = currentStore();
		if (s == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		if (messageIds == null || messageIds.length == 0) {
			fail(callback, ErrorCode.PARAMETER_ERROR);
			return;
		}
		Set<Integer> ids = new HashSet<Integer>();
		for (int id : messageIds) {
			ids.add(id);
		}
		boolean any = false;
		synchronized (RongIMClient.class) {
			for (int i = s.messages.size() - 1; i >= 0; i--) {
				if (ids.contains(s.messages.get(i).getMessageId())) {
					s.messages.remove(i);
					any = true;
				}
			}
		}
		changed();
		succeed(callback, any);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId, ResultCallback<Boolean> callback) {
		Store s = currentStore();
		if (s == null) {
			fail(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		boolean any = false;
		synchronized (RongIMClient.class) {
			for (int i = s.messages.size() - 1; i >= 0; i--) {
				if (same(s.messages.get(i), type, targetId)) {
					s.messages.remove(i);
					any = true;
				}
			}
		}
		changed();
		succeed(callback, any);
	}

	public void addToBlacklist(String userId, OperationCallback callback) {
		Store s = currentStore();
		if (s == null) {
			done(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		if (userId == null || userId.length() == 0) {
			done(callback, ErrorCode.PARAMETER_ERROR);
			return;
		}
		synchronized (RongIMClient.class) {
			s.blacklist.add(userId);
		}
		done(callback, null);
	}

	public void removeFromBlacklist(String userId, OperationCallback callback) {
		Store s = currentStore();
		if (s == null) {
			done(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		synchronized (RongIMClient.class) {
			s.blacklist.remove(userId);
		}
		done(callback, null);
	}

	public boolean isInBlacklist(String userId) {
		Store s = currentStore();
		synchronized (RongIMClient.class) {
			return s != null && s.blacklist.contains(userId);
		}
	}

	/** Quiet hours from startTime ("HH:MM:SS") for spanMinutes (1..1439). */
	public void setNotificationQuietHours(String startTime, int spanMinutes, OperationCallback callback) {
		Store s = currentStore();
		if (s == null) {
			done(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		if (startTime == null || !startTime.matches("\\d{2}:\\d{2}:\\d{2}") || spanMinutes <= 0 || spanMinutes >= 1440) {
			done(callback, ErrorCode.PARAMETER_ERROR);
			return;
		}
		synchronized (RongIMClient.class) {
			s.quietStart = startTime;
			s.quietSpanMinutes = spanMinutes;
		}
		done(callback, null);
	}

	public void removeNotificationQuietHours(OperationCallback callback) {
		Store s = currentStore();
		if (s == null) {
			done(callback, ErrorCode.IPC_DISCONNECT);
			return;
		}
		synchronized (RongIMClient.class) {
			s.quietStart = null;
			s.quietSpanMinutes = 0;
		}
		done(callback, null);
	}

	/** The quiet hours as {startTime, spanMinutes}, or null when none are set. */
	public Object[] getNotificationQuietHoursSync() {
		Store s = currentStore();
		synchronized (RongIMClient.class) {
			return s == null || s.quietStart == null ? null : new Object[]{s.quietStart, s.quietSpanMinutes};
		}
	}
}
