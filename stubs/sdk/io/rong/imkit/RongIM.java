// Stand-in for the RongCloud IM kit (io.rong.imkit): the UI layer over the in-process store of the io.rong.imlib
// stand-in. Conversations open through the app's own screens: an ACTION_VIEW Intent on
// rong://<package>/conversation/<type>?targetId=..&title=.. (lists: /conversationlist, /subconversationlist?type=..).
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

public class RongIM {
	public interface UserInfoProvider {
		UserInfo getUserInfo(String userId);
	}

	private static final RongIM INSTANCE = new RongIM();
	private static Context appContext;
	private static String appKey;

	private final Map<IUnReadMessageObserver, Conversation.ConversationType[]> unreadObservers =
			new HashMap<IUnReadMessageObserver, Conversation.ConversationType[]>();
	private final Map<String, UserInfo> userInfoCache = new HashMap<String, UserInfo>();
	private UserInfoProvider userInfoProvider;
	private boolean cacheUserInfo = true;
	private UserInfo currentUserInfo;
	private boolean attachUserInfo;

	private RongIM() {
		RongIMClient.getInstance().addOnStoreChangedListener(new RongIMClient.OnStoreChangedListener() {
			@Override
			public void onStoreChanged() {
				notifyUnreadObservers();
			}
		});
		RongIMClient.setKitReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
			@Override
			public boolean onReceived(Message message, int left) {
				for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
					m.onReceivedMessage(message);
				}
				return false;
			}
		});
	}

	public static RongIM getInstance() {
		return INSTANCE;
	}

	public static void init(Context context) {
		// Passes a null app key in this stub, whereas the RongCloud kit's init(Context) reads the
		// key from the app's manifest meta-data.
		init(context, null);
	}

	public static void init(Context context, String key) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		appKey = key;
		RongIMClient.init(context, key);
		for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
			m.onInit(key);
		}
	}

	public static void registerMessageType(Class<? extends MessageContent> type) {
		RongIMClient.registerMessageType(type);
	}

	public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
		INSTANCE.userInfoProvider = provider;
		INSTANCE.cacheUserInfo = isCacheUserInfo;
	}

	public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
		RongIMClient.setOnReceiveMessageListener(listener);
	}

	public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
		RongIMClient.setConnectionStatusListener(listener);
	}

	public static RongIMClient connect(final String token, final RongIMClient.ConnectCallback callback) {
		return RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onTokenIncorrect() {
				if (callback != null) {
					callback.onTokenIncorrect();
				}
			}

			@Override
			public void onSuccess(String userId) {
				for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
					m.onConnect(token);
				}
				if (callback != null) {
					callback.onSuccess(userId);
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				if (callback != null) {
					callback.onError(e);
				}
			}
		});
	}

	public RongIMClient.ConnectionStatusListener.ConnectionStatus getCurrentConnectionStatus() {
		return RongIMClient.getInstance().getCurrentConnectionStatus();
	}

	public void disconnect() {
		RongIMClient.getInstance().disconnect();
		for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
			m.onDisconnect();
		}
	}

	public void logout() {
		disconnect();
		RongIMClient.getInstance().logout();
	}

	// ---- user info ----

	public void setCurrentUserInfo(UserInfo info) {
		this.currentUserInfo = info;
		if (info != null) {
			refreshUserInfoCache(info);
		}
	}

	public void setMessageAttachedUserInfo(boolean attach) {
		this.attachUserInfo = attach;
	}

	public void refreshUserInfoCache(UserInfo info) {
		if (info == null || info.getUserId() == null) {
			return;
		}
		synchronized (userInfoCache) {
			userInfoCache.put(info.getUserId(), info);
		}
		notifyUnreadObservers();
	}

	/** From the cache, else from the provider (cached when the provider was set to cache). */
	public UserInfo getUserInfo(String userId) {
		if (userId == null) {
			return null;
		}
		synchronized (userInfoCache) {
			UserInfo u = userInfoCache.get(userId);
			if (u != null) {
				return u;
			}
		}
		UserInfoProvider p = userInfoProvider;
		UserInfo u = p == null ? null : p.getUserInfo(userId);
		if (u != null && cacheUserInfo) {
			synchronized (userInfoCache) {
				userInfoCache.put(userId, u);
			}
		}
		return u;
	}

	// ---- unread counts ----

	public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
		if (observer == null) {
			return;
		}
		synchronized (unreadObservers) {
			unreadObservers.put(observer, types == null ? new Conversation.ConversationType[0] : types.clone());
		}
		observer.onCountChanged(RongIMClient.getInstance().getUnreadCountSync(types));
	}

	public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
		synchronized (unreadObservers) {
			unreadObservers.remove(observer);
		}
	}

	private void notifyUnreadObservers() {
		Map<IUnReadMessageObserver, Conversation.ConversationType[]> copy;
		synchronized (unreadObservers) {
			copy = new HashMap<IUnReadMessageObserver, Conversation.ConversationType[]>(unreadObservers);
		}
		for (Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> e : copy.entrySet()) {
			e.getKey().onCountChanged(RongIMClient.getInstance().getUnreadCountSync(e.getValue()));
		}
	}

	public void getTotalUnreadCount(RongIMClient.ResultCallback<Integer> callback) {
		RongIMClient.getInstance().getTotalUnreadCount(callback);
	}

	public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
		RongIMClient.getInstance().getUnreadCount(callback, types);
	}

	// ---- messages and conversations ----

	public void sendMessage(Message message, String pushContent, String pushData, RongIMClient.ISendMessageCallback callback) {
		if (attachUserInfo && currentUserInfo != null && message != null && message.getContent() != null
				&& message.getContent().getUserInfo() == null) {
			message.getContent().setUserInfo(currentUserInfo);
		}
		RongIMClient.getInstance().sendMessage(message, pushContent, pushData, callback);
	}

	public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
			MessageContent content, long sentTime, RongIMClient.ResultCallback<Message> callback) {
		RongIMClient.getInstance().insertIncomingMessage(type, targetId, senderUserId, content, sentTime, callback);
	}

	public void getConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Conversation> callback) {
		RongIMClient.getInstance().getConversation(type, targetId, callback);
	}

	public void getConversationList(RongIMClient.ResultCallback<List<Conversation>> callback,
			Conversation.ConversationType... types) {
		RongIMClient.getInstance().getConversationList(callback, types);
	}

	public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
			RongIMClient.ResultCallback<List<Message>> callback) {
		RongIMClient.getInstance().getHistoryMessages(type, targetId, oldestMessageId, count, callback);
	}

	public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, callback);
	}

	public void deleteMessages(int[] messageIds, RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().deleteMessages(messageIds, callback);
	}

	public void removeConversation(Conversation.ConversationType type, String targetId,
			RongIMClient.ResultCallback<Boolean> callback) {
		RongIMClient.getInstance().removeConversation(type, targetId, callback);
	}

	public void addToBlacklist(String userId, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().addToBlacklist(userId, callback);
	}

	public void removeFromBlacklist(String userId, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().removeFromBlacklist(userId, callback);
	}

	public void setNotificationQuietHours(String startTime, int spanMinutes, RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().setNotificationQuietHours(startTime, spanMinutes, callback);
	}

	public void removeNotificationQuietHours(RongIMClient.OperationCallback callback) {
		RongIMClient.getInstance().removeNotificationQuietHours(callback);
	}

	// ---- opening screens (the app's own activities handle these Intents) ----

	private static Uri.Builder base(Context context) {
		return Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon();
	}

	private static void open(Context context, Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setPackage(context.getPackageName());
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
		if (context == null || type == null || targetId == null || targetId.length() == 0) {
			throw new IllegalArgumentException("context, type and targetId are needed");
		}
		Uri.Builder b = base(context).appendPath("conversation").appendPath(type.getName())
				.appendQueryParameter("targetId", targetId);
		if (title != null) {
			b.appendQueryParameter("title", title);
		}
		open(context, b.build());
	}

	public void startPrivateChat(Context context, String targetUserId, String title) {
		startConversation(context, Conversation.ConversationType.PRIVATE, targetUserId, title);
	}

	public void startConversationList(Context context) {
		open(context, base(context).appendPath("conversationlist").build());
	}

	public void startSubConversationList(Context context, Conversation.ConversationType type) {
		open(context, base(context).appendPath("subconversationlist").appendQueryParameter("type", type.getName()).build());
	}
}
