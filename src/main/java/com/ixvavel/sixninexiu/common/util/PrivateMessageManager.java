package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.fragment.DeluxeRoomLiveFragment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/**
 * 私信控制 of the deluxe room: load() reads how many private letters (IM private conversations)
 * the signed-in user has not read and tells them in the room.
 */
public class PrivateMessageManager {

	private final DeluxeRoomLiveFragment host;
	private int unreadCount;

	public PrivateMessageManager(DeluxeRoomLiveFragment host) {
		this.host = host;
	}

	public void load() {
		if (ZalvoTiaApplication.mUserBase == null || RongIM.getInstance() == null) {
			return;
		}
		RongIM.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
			@Override
			public void onSuccess(Integer count) {
				unreadCount = count == null ? 0 : count;
				Activity activity = host.getActivity();
				if (unreadCount > 0 && activity != null && !activity.isFinishing()) {
					ToastUtils.showToast(activity, "您有" + unreadCount + "条未读私信");
				}
			}

			@Override
			public void onError(RongIMClient.ErrorCode e) {
				unreadCount = 0;
			}
		}, Conversation.ConversationType.PRIVATE);
	}
}
