/*
 * show posts a low-importance ongoing notification whose tap reopens the same activity class, and
 * dismiss cancels it; both reach the system NotificationManager through manager() and do nothing
 * when there is no activity.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.bean.AnchorInfo;

/**
 * The "still watching" notification posted when the home key sends a live room to the background:
 * tapping it brings the room back; the room removes it when it resumes.
 */
public class RoomNotification {

	private static final String CHANNEL = "live_room";
	/**
	 * Used as both the notification id and the PendingIntent request code, so a second show
	 * replaces the first.
	 */
	private static final int NOTIFY_ID = 0x2001;

	private final Activity activity;

	public RoomNotification(Activity activity) {
		this.activity = activity;
	}

	public void show(AnchorInfo anchor) {
		NotificationManager manager = manager();
		if (manager == null || anchor == null) {
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// On O and above a channel must exist before notify; creating the same channel id
			// again does not add a second one.
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "直播间", NotificationManager.IMPORTANCE_LOW));
		}
		// brings the task with the room back as it was
		Intent back = new Intent(activity, activity.getClass());
		// These flags bring the running room instance forward instead of starting a fresh one.
		back.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent open = PendingIntent.getActivity(activity, NOTIFY_ID, back,
				PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
		String name = TextUtils.isEmpty(anchor.getNickname()) ? "主播" : anchor.getNickname();
		// Ongoing keeps it from being swiped away, while auto-cancel removes it when tapped.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(activity, CHANNEL)
				.setSmallIcon(activity.getApplicationInfo().icon)
				.setContentTitle(name + "正在直播")
				.setContentText("您正在观看" + name + "的直播，点击返回直播间")
				.setOngoing(true)
				.setAutoCancel(true)
				.setContentIntent(open);
		manager.notify(NOTIFY_ID, builder.build());
	}

	public void dismiss() {
		NotificationManager manager = manager();
		if (manager != null) {
			manager.cancel(NOTIFY_ID);
		}
	}

	private NotificationManager manager() {
		return activity == null ? null : (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
