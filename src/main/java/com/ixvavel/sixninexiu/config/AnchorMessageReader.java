package com.ixvavel.sixninexiu.config;

import android.content.Context;

import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.db.NotificationStore;

/** Marks the stored anchor (live-start) notifications as read. */
public class AnchorMessageReader {

	private static AnchorMessageReader instance;

	private final NotificationStore store;

	private AnchorMessageReader(Context context) {
		store = NotificationStore.getInstance(context);
	}

	public static synchronized AnchorMessageReader getInstance(Context context) {
		if (instance == null) {
			instance = new AnchorMessageReader(context);
		}
		return instance;
	}

	/** Sets "clicked" on every stored anchor notification that is not clicked yet. */
	public void markAllRead() {
		for (AnchorNotification notification : store.getAnchorNotifications()) {
			if (!"true".equals(notification.getClicked())) {
				notification.setClicked("true");
				store.updateNotification(notification);
			}
		}
	}
}
