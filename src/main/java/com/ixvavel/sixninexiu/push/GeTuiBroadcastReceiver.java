/*
 * Receives push SDK events and turns transmitted payloads into stored messages and system
 * notifications. onReceiveMessageData parses each payload as JSON, reports its sn to StatsTracker,
 * and branches on msgtype. Type 2 (live notice) is passed to NotificationIconService for logged-in
 * users. Type 3 (activity) is posted as a notification here, and is first saved to the message
 * center when an account user exists. The static firstTime throttles sound between pushes.
 * Application-wide unread counters and lists are updated in step with NotificationStore, followed
 * by a refresh event. The client id is saved both on the application and in UserConfig.
 */
package com.ixvavel.sixninexiu.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AdvertiseActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.bean.ActivityNotification;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.config.NotificationConfig;
import com.ixvavel.sixninexiu.db.NotificationStore;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.service.NotificationIconService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGexinSdk接口
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class GeTuiBroadcastReceiver extends GTIntentService {

    /**
     * After the first handled payload this holds the time of the previous push, not the start
     * time. It is set at class load, so a push within 10 s of loading is also silent.
     */
    public static long firstTime = System.currentTimeMillis(); // 启动时当前的时间

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.i("GTIntentService", "onReceiveServicePid -> pid = " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.i("GTIntentService", "onReceiveServicePid -> msg = " + msg);

        byte[] payload = msg.getPayload();
        String payloadString = null;
        if (payload != null) {
            // Decoded with the platform default charset. A payload that is not a JSON object
            // throws JSONException, and the message is dropped after the stack trace.
            payloadString = new String(payload);
            try {
                JSONObject object = new JSONObject(payloadString);
                Log.i("GTIntentService", "object = " + object);

                // optInt gives 0 for a missing or non-numeric msgtype. Types other than 2 and 3
                // match no case, so only the stats report and the firstTime update take effect.
                int type = object.optInt("msgtype");
                /**
                 * 2 直播数据通知 3 活动通知
                 */
                Log.i("GTIntentService", "type = " + type);

                String title = object.optString("title");
                String body = object.optString("body");
                String sn = object.optString("sn");
                // Reported before any switch or login filter, so every parsed payload is counted
                // even when nothing is shown.
                StatsTracker.getInstance().reportPushStat(0, sn);

                boolean shouldSound = true; // 声音与震动是否执行，距上次推送不足10秒时不执行
                long currentTime = System.currentTimeMillis();
                // Example: previous push at 1000 ms and this one at 8000 ms gives 7000, which is
                // under 10000, so it is silent; at 12000 ms it gives 11000 and sound is allowed.
                // firstTime is updated unconditionally, so pushes arriving every 5 s stay silent
                // indefinitely.
                if (currentTime - firstTime < 10000) {
                    shouldSound = false;
                }
                firstTime = System.currentTimeMillis();

                // 登录与否，游客模式不弹出主播开播通知
                boolean isLogin = false;
                boolean shouldStartService = false;
                // Both flags stay false when mAccountManager is null, so type 2 is dropped and
                // type 3 takes the no-user branch.
                if (ZalvoTiaApplication.mAccountManager != null) {
                    isLogin = ZalvoTiaApplication.mAccountManager.isLoggedIn();
                    shouldStartService = ZalvoTiaApplication.mAccountManager.hasUser();
                }

                switch (type) {
                    case 2:
                        // 开播通知开关
                        NotificationConfig notificationConfig = new NotificationConfig(context);
                        // With live notices switched off, type 2 ends here, before any parsing or
                        // storage.
                        if (!notificationConfig.isLiveNotifyEnabled()) {
                            break;
                        }

                        // Guests get nothing for type 2. The display itself is built by
                        // NotificationIconService, which receives the parsed data below.
                        if (isLogin) {
                            AnchorNotification data = parseAnchorNotification(object);
                            Anchor aData = parseAnchor(object);

                            String pushAppstatus;
                            // Logged in but without a user object: the notice is not stored or
                            // counted, and the service is told the app status is "offline".
                            if (!shouldStartService) {
                                Log.i("GeTuiBroadcastReceiver","ZalvoTiaApplication.mUserBase==NULL");
                                pushAppstatus = "offline";
                            } else {
                                // The unread flag, unread counter, database row and in-memory list
                                // are updated together so the message center and its badge agree.
                                // The event then asks listeners to redraw the count.
                                data.setClicked("false");
                                ZalvoTiaApplication.unreadAnchors += 1;
                                NotificationStore store = NotificationStore.getInstance(context);
                                store.insert(data);
                                ZalvoTiaApplication.anchorNotifications.add(data);

                                // 更新未读条数
                                EventBus.getInstance().post(
                                        "action_refersh_message_center",
                                        EventBus.DEFAULT_CODE,
                                        null);

                                pushAppstatus = "online";
                            }
                            // shouldSound is passed on, so the service can apply the same
                            // 10-second throttle to the live notice.
                            startService(context, aData, title, body, data,pushAppstatus, sn, shouldSound);
                        }
                        break;
                    case 3:
                        // 通知开关
                        NotificationConfig notificationConfig_a = new NotificationConfig(context);

                        NotificationManager mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
                        ActivityNotification notification;
                        PendingIntent pendingIntent;
                        // 判断是否登录
                        Notification notificationPush;

                        // No account user: the activity is neither stored nor counted, and tapping
                        // it opens MainTabActivity.
                        if (!shouldStartService) {
                            // 启动app
                            notification = initNotificationManager(context, title, object);

                            pendingIntent = getPendingIntent(context,
                                    new Intent(context, MainTabActivity.class), true, -1, sn, object, title, notification);
                            // The builder is chosen by API level. The first branch covers 16 and
                            // above, the second covers 12 to 15, and nothing is posted below that.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                notificationPush = new NotificationCompat.Builder(context)
                                        .setTicker("活动通知")
                                        .setSmallIcon(R.drawable.logo)
                                        .setContentTitle(title)
                                        .setContentText(body)
                                        .setAutoCancel(true)
                                        .setPriority(2).build();
                                // contentIntent is assigned after build() because this builder
                                // chain sets no content intent.
                                notificationPush.contentIntent = pendingIntent;

                                // Sound needs both the user's setting and the throttle to allow
                                // it; otherwise any sound is cleared.
                                if(notificationConfig_a.isSoundEnabled() && shouldSound){
                                    notificationPush.defaults |= Notification.DEFAULT_SOUND;
                                } else {
                                    notificationPush.sound = null;
                                }
                                // The vibrate pattern is cleared when vibration is off in settings
                                // or the push falls inside the 10-second window.
                                if(!notificationConfig_a.isVibrateEnabled() || !shouldSound){
                                    notificationPush.vibrate = null;
                                }
                                // The fixed id 2 means each new activity notification replaces the
                                // one still shown, and this id is shared with the other branches.
                                mNotificationManager.notify(2, notificationPush);
                            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                notificationPush = new Notification.Builder(this)
                                        .setTicker("活动通知")
                                        .setAutoCancel(true).setContentTitle(title)
                                        .setContentText(body)
                                        .setContentIntent(pendingIntent)
                                        .setSmallIcon(R.drawable.logo)
                                        .setWhen(System.currentTimeMillis()).getNotification();

                                // Assigning flags replaces any flags the builder set with
                                // FLAG_AUTO_CANCEL alone.
                                notificationPush.flags = Notification.FLAG_AUTO_CANCEL;
                                // 是否声音、震动
                                if(notificationConfig_a.isSoundEnabled() && shouldSound){
                                    notificationPush.defaults |= Notification.DEFAULT_SOUND;
                                } else {
                                    notificationPush.sound = null;
                                }
                                if(!notificationConfig_a.isVibrateEnabled() || !shouldSound){
                                    notificationPush.vibrate = null;
                                }
                                mNotificationManager.notify(2, notificationPush);
                            }
                        } else {
                            // With a user present, the activity record gets its body, unread state
                            // and time string before storage. It is then counted and listed the
                            // same way as a type 2 notice.
                            notification = initNotificationManager(context, title, object);
                            notification.setBody(body);
                            notification.setClicked("false");
                            notification.setTime(object.optString("time"));

                            ZalvoTiaApplication.unreadActivities += 1;
                            NotificationStore store = NotificationStore.getInstance(context);
                            store.insert(notification);
                            ZalvoTiaApplication.activityNotifications.add(notification);
                            EventBus.getInstance().post("action_refersh_message_center",
                                    EventBus.DEFAULT_CODE, null);

                            // Tapping a stored activity opens AdvertiseActivity with the record in
                            // the bundle.
                            pendingIntent = getPendingIntent(context,
                                    new Intent(context, AdvertiseActivity.class), false, 1, sn, object, title, notification);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                notificationPush = new NotificationCompat.Builder(context).setTicker("活动通知").setSmallIcon(R.drawable.logo)
                                        .setContentTitle(title)
                                        .setContentText(body)
                                        .setAutoCancel(true)
                                        .setPriority(2).build();

                                notificationPush.contentIntent = pendingIntent;
                                // The 10-second throttle is not applied in this branch; sound and
                                // vibration follow only the user's settings.
                                if(notificationConfig_a.isSoundEnabled()){
                                    notificationPush.defaults |= Notification.DEFAULT_SOUND;
                                } else {
                                    notificationPush.sound = null;
                                }
                                // Vibration is added to defaults here, unlike the no-user branch,
                                // which can only clear it.
                                if(notificationConfig_a.isVibrateEnabled()){
                                    notificationPush.defaults |= Notification.DEFAULT_VIBRATE;
                                } else {
                                    notificationPush.vibrate = null;
                                }
                                mNotificationManager.notify(2, notificationPush);
                            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                                notificationPush = new Notification.Builder(this)
                                        .setTicker("活动通知")
                                        .setAutoCancel(true).setContentTitle(title)
                                        .setContentText(body)
                                        .setContentIntent(pendingIntent)
                                        .setSmallIcon(R.drawable.logo)
                                        .setWhen(System.currentTimeMillis()).getNotification();

                                if(notificationConfig_a.isSoundEnabled()){
                                    notificationPush.defaults |= Notification.DEFAULT_SOUND;
                                } else {
                                    notificationPush.sound = null;
                                }
                                if(notificationConfig_a.isVibrateEnabled()){
                                    notificationPush.defaults |= Notification.DEFAULT_VIBRATE;
                                } else {
                                    notificationPush.vibrate = null;
                                }
                                mNotificationManager.notify(2, notificationPush);
                            }
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.i("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // Kept both in a static field for immediate use and in UserConfig so it persists.
        ZalvoTiaApplication.cid = clientid;
        UserConfig.getInstance().setCid(clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.i("GTIntentService", "onReceiveOnlineState -> online = " + online);
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        Log.i("GTIntentService", "onReceiveCommandResult -> cmdMessage = "
                + cmdMessage.toString());
    }

    /**
     * Passes everything to NotificationIconService as intent extras. Anchor and AnchorNotification
     * must therefore be Serializable or Parcelable to match a putExtra overload.
     */
    private void startService(Context context,Anchor data, String title,
                              String body, AnchorNotification notification, String pushAppstatus,
                              String sn, boolean shouldSound) {
        Intent intent = new Intent(context, NotificationIconService.class);
        intent.putExtra("data", data);
        intent.putExtra("title", title);
        intent.putExtra("body", body);
        intent.putExtra("notification", notification);
        intent.putExtra("pushAppstatus", pushAppstatus);
        intent.putExtra("sn", sn);
        intent.putExtra("notifysound", shouldSound);
        context.startService(intent);
    }

    /**
     * Missing string keys become empty strings through optString, and a missing time becomes 0.
     */
    private Anchor parseAnchor(JSONObject object) {
        Anchor data = new Anchor();
        data.setNickName(object.optString("nickname"));
        data.setRoomId(object.optString("rid"));
        data.setIsPlay(object.optString("status"));
        data.setAvatar120(object.optString("headimage120"));
        data.setWeath(object.optString("wealth"));
        data.setAudice(object.optString("usercount"));
        data.setHostImage(object.optString("phonehallposter"));
        data.setRoomTag(object.optString("video_line"));
        data.setUid(object.optString("uid"));
        data.setTime(object.optLong("time"));
        return data;
    }

    /**
     * Unlike parseAnchor, this reads the avatar from "headimage", keeps time as a string, and adds
     * title, body and room_type (0 when absent).
     */
    private AnchorNotification parseAnchorNotification(JSONObject object) {
        AnchorNotification data = new AnchorNotification();
        data.setName(object.optString("nickname"));
        data.setRoomid(object.optString("rid"));
        data.setStatus(object.optString("status"));
        data.setAvatar(object.optString("headimage"));
        data.setWealth(object.optString("wealth"));
        data.setAudice(object.optString("usercount"));
        data.setHostimage(object.optString("phonehallposter"));
        data.setRoomtag(object.optString("video_line"));
        data.setUid(object.optString("uid"));

        data.setTime(object.optString("time"));
        data.setTitle(object.optString("title"));
        data.setBody(object.optString("body"));
        // 直播间类型
        data.setRoom_type(object.optInt("room_type"));
        return data;
    }

    /**
     * Builds an ActivityNotification record from title, imageUrl and url; it does not use the
     * context or any NotificationManager.
     */
    private ActivityNotification initNotificationManager(Context context, String title,
                                                         JSONObject object) {
        ActivityNotification data = new ActivityNotification();
        data.setTitle(title);
        data.setImageUrl(object.optString("imageUrl"));
        data.setUrl(object.optString("url"));
        return data;
    }

    /**
     * The bundle carries pushOutActivity true and notificationtype -1, plus sn, url, title and the
     * record, under one "bundle" extra.
     */
    private PendingIntent getPendingIntent(Context context, Intent intent, boolean pushOutActivity, int type,
                                           String sn, JSONObject object, String title, ActivityNotification notification) {
        Bundle bundle = new Bundle();
        bundle.putString("sn", sn);
        bundle.putString("url", object.optString("url"));
        bundle.putString("title", title);
        bundle.putBoolean("pushOutActivity", true);
        bundle.putInt("notificationtype", -1);
        bundle.putSerializable("notification", notification);
        bundle.putBoolean("isPush", true);
        intent.putExtra("bundle", bundle);
        // Request code 0 with FLAG_UPDATE_CURRENT makes intents for the same activity share one
        // PendingIntent. Its extras are overwritten by the latest push, so an older notification
        // opens with the newest data.
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
