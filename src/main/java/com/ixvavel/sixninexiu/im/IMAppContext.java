/*
 * Wraps the RongCloud IM client for the whole app as one lazily built instance on the application
 * context. initMsg registers the custom message types, the user info provider, the listeners and
 * NSExtensionModule only once, and then sets the current user. The connect callback retries a
 * rejected token once and reports a connection to IMUserInfoManager. Every received message passes
 * through onMessage, which either drops it or lets it through, raising a status bar notice for
 * private chats. A separate stack records the pages opened around a chat so that popAllActivity
 * can close them together.
 */
package com.ixvavel.sixninexiu.im;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.im.message.AddFriendMessage;
import com.ixvavel.sixninexiu.im.message.AnchorNoticMessage;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtensionManager;
import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;
import io.rong.message.ContactNotificationMessage;
import io.rong.message.TextMessage;

/**
 * The app's IM context: sets the RongCloud IM up once (the app's message types, the user info
 * provider, the receive and connection listeners, the NSExtensionModule input plugins), answers
 * the connect callback, applies the stranger and notice settings to incoming messages, and keeps
 * the stack of pages opened around a chat so that they can be closed together.
 */
public class IMAppContext {

	/**
	 * Channel id for the private-message notices; on Android 8 and later it is created before each
	 * notice.
	 */
	private static final String NOTIFY_CHANNEL = "im_messages";
	private static final int NOTIFY_ID = 0x1a00;

	/**
	 * Built on the first getInstance call; the constructor initialises RongIM, so that happens
	 * once per process.
	 */
	private static IMAppContext instance;

	private final Context context;
	/**
	 * Pages in the order they were pushed, guarded by this object's lock.
	 */
	private final LinkedList<Activity> activities = new LinkedList<Activity>();
	private boolean initialised;
	/**
	 * Starts from the stored stranger setting; setReciveStrangers changes only this copy.
	 */
	private boolean reciveStrangers;
	/**
	 * Allows one token refresh per failed connect; a successful connect resets it, so a later
	 * rejection can retry again.
	 */
	private boolean tokenRetried;
	private final RongIMClient.ConnectCallback connectCallback = new RongIMClient.ConnectCallback() {
		@Override
		public void onTokenIncorrect() {
			LogUtil2.i("IM token incorrect");
			// A stale token: forget it and ask the backend once for a new one.
			if (ZalvoTiaApplication.mUserBase != null && !tokenRetried) {
				tokenRetried = true;
				// The token is stored under the uid as its key, so blanking it before asking for a
				// new one keeps the rejected token from being reused.
				UserConfig.getInstance().setString("" + ZalvoTiaApplication.mUserBase.getUid(), "");
				IMUserInfoManager.getInstans().getRongyunToken();
			}
		}

		@Override
		public void onSuccess(String userId) {
			LogUtil2.i("IM connected: " + userId);
			tokenRetried = false;
			setCurrentUser();
			IMUserInfoManager.getInstans().onConnected();
		}

		@Override
		public void onError(RongIMClient.ErrorCode e) {
			LogUtil2.i("IM connect error: " + e);
		}
	};

	private IMAppContext(Context context) {
		this.context = context;
		RongIM.init(context);
		reciveStrangers = UserConfig.getInstance().isReceiveStranger();
	}

	public static synchronized IMAppContext getInstance() {
		if (instance == null) {
			instance = new IMAppContext(ZalvoTiaApplication.applicationContext);
		}
		return instance;
	}

	public RongIMClient.ConnectCallback getConnectCallback() {
		return connectCallback;
	}

	/**
	 * Sets the IM up (once) and tells it who the current user is; when already connected, the
	 * friend cache is reloaded.
	 */
	public synchronized void initMsg() {
		if (!initialised) {
			RongIM.registerMessageType(AddFriendMessage.class);
			RongIM.registerMessageType(AnchorNoticMessage.class);
			// The true flag asks RongIM to cache the info the provider returns for each user id.
			RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
				@Override
				public UserInfo getUserInfo(String userId) {
					return IMUserInfoManager.getInstans().getUserInfo(userId);
				}
			}, true);
			RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
				@Override
				public boolean onReceived(Message message, int left) {
					return onMessage(message);
				}
			});
			RongIM.setConnectionStatusListener(new RongIMClient.ConnectionStatusListener() {
				@Override
				public void onChanged(ConnectionStatus status) {
					if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
						ToastUtils.showToast(context, "您的账号已在其他设备登录");
					}
				}
			});
			// The app's module replaces the default one: it chooses the plugins per conversation type.
			List<IExtensionModule> defaults = new ArrayList<IExtensionModule>();
			// The default modules are gathered first and removed in a second loop, so the module
			// collection is not changed while it is being walked.
			for (IExtensionModule m : RongExtensionManager.getInstance().getExtensionModules()) {
				if (m instanceof DefaultExtensionModule) {
					defaults.add(m);
				}
			}
			for (IExtensionModule m : defaults) {
				RongExtensionManager.getInstance().unregisterExtensionModule(m);
			}
			RongExtensionManager.getInstance().registerExtensionModule(new NSExtensionModule());
			initialised = true;
		}
		// Runs on every call, not just the first, so a user who logs in after setup is passed to
		// RongIM.
		setCurrentUser();
		// The friend cache is reloaded here only when a user is logged in and the connection is
		// open.
		if (ZalvoTiaApplication.mUserBase != null && RongIM.getInstance().getCurrentConnectionStatus()
				== RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
			IMUserInfoManager.getInstans().refreshFriends();
		}
	}

	/** Whether private messages from people who are not friends are kept (else dropped on arrival). */
	public void setReciveStrangers(boolean recive) {
		reciveStrangers = recive;
	}

	private void setCurrentUser() {
		if (ZalvoTiaApplication.mUserBase == null) {
			return;
		}
		String avatar = ZalvoTiaApplication.mUserBase.getAvatarUrl120();
		// The uid becomes the RongIM user id as a string; an empty avatar URL gives a null
		// portrait.
		RongIM.getInstance().setCurrentUserInfo(new UserInfo("" + ZalvoTiaApplication.mUserBase.getUid(),
				ZalvoTiaApplication.mUserBase.getNickname(), TextUtils.isEmpty(avatar) ? null : Uri.parse(avatar)));
		// Makes RongIM carry this user info with the messages it sends.
		RongIM.getInstance().setMessageAttachedUserInfo(true);
	}

	/** True when the message was consumed (dropped) here. */
	boolean onMessage(Message message) {
		MessageContent content = message.getContent();
		String sender = message.getSenderUserId();
		// Anchor notices only raise the unread counter and then go on to RongIM.
		if (content instanceof AnchorNoticMessage) {
			ZalvoTiaApplication.unreadAnchors++;
			return false;
		}
		if (content instanceof ContactNotificationMessage) {
			// A request was answered: the friend list changed on the backend.
			IMUserInfoManager.getInstans().refreshFriends();
			return false;
		}
		// Other conversation types, and messages without a sender, pass through with no notice.
		if (message.getConversationType() != Conversation.ConversationType.PRIVATE || TextUtils.isEmpty(sender)) {
			return false;
		}
		// Friend requests are notified under the friends setting, since friend is passed as true.
		if (content instanceof AddFriendMessage || IMUserInfoManager.FRIEND_REQUEST_ID.equals(message.getTargetId())) {
			notifyMessage(message, true);
			return false;
		}
		// A stranger's message is deleted from the local store and reported as consumed; when
		// strangers are allowed, it is notified under the stranger setting instead.
		boolean friend = IMUserInfoManager.getInstans().hasFriend(sender);
		if (!friend && !reciveStrangers) {
			RongIM.getInstance().deleteMessages(new int[]{message.getMessageId()}, null);
			return true;
		}
		notifyMessage(message, friend);
		return false;
	}

	/** A status bar notice for a private message, as the notice settings allow. */
	private void notifyMessage(Message message, boolean friend) {
		UserConfig config = UserConfig.getInstance();
		// Nothing is shown when notices are off or any quiet hours are returned.
		if (!config.isMsgNotice() || RongIMClient.getInstance().getNotificationQuietHoursSync() != null) {
			return;
		}
		if (friend ? !config.isFriendsMsgNotice() : !config.isStrangerMsgNotice()) {
			return;
		}
		UserInfo user = RongIM.getInstance().getUserInfo(message.getTargetId());
		String title = user != null && !TextUtils.isEmpty(user.getName()) ? user.getName() : message.getTargetId();
		String text = "你收到了一条新消息";
		// Without show-all, the text stays generic; with it, only text and friend-request messages
		// show their body, and other types keep the generic line.
		if (config.isMsgShowAll()) {
			MessageContent content = message.getContent();
			if (content instanceof TextMessage) {
				text = ((TextMessage) content).getContent();
			} else if (content instanceof AddFriendMessage) {
				text = ((AddFriendMessage) content).getContent();
			}
		}
		Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
				.appendPath("conversation").appendPath(message.getConversationType().getName())
				.appendQueryParameter("targetId", message.getTargetId()).build();
		Intent open = new Intent(Intent.ACTION_VIEW, uri);
		open.setPackage(context.getPackageName());
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(NOTIFY_CHANNEL, "私信", NotificationManager.IMPORTANCE_DEFAULT));
		}
		// The target's hash code is the request code, so each conversation has its own
		// PendingIntent, and FLAG_UPDATE_CURRENT refreshes it on a later message.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFY_CHANNEL)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, message.getTargetId().hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
		// NOTIFY_ID is offset by the target's hash modulo 1000 (between -999 and 999), so a newer
		// message from the same target replaces its earlier notice.
		manager.notify(NOTIFY_ID + message.getTargetId().hashCode() % 1000, builder.build());
	}

	// ------------------------------------------------------------------ pages around a chat

	public synchronized void pushActivity(Activity activity) {
		// Null and an already pushed page are ignored, so each page appears only once.
		if (activity != null && !activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public synchronized void popActivity(Activity activity) {
		activities.remove(activity);
	}

	/** Closes every page on the stack (newest first) and empties it. */
	public void popAllActivity() {
		List<Activity> open;
		synchronized (this) {
			// The stack is copied and cleared under the lock, and the pages are finished outside
			// it, so popActivity calls from closing pages find nothing left to remove.
			open = new ArrayList<Activity>(activities);
			activities.clear();
		}
		// Walking the copy backwards finishes the most recently pushed page first; pages already
		// finishing are skipped.
		for (int i = open.size() - 1; i >= 0; i--) {
			Activity a = open.get(i);
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}
}
