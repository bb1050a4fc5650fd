/*
 * Builds and shows a status-bar notification announcing that an anchor is live, from the extras of
 * each intent handed to this IntentService. onHandleIntent runs on the worker thread, so it can
 * fetch the anchor's host image over HTTP with getImageStream. It falls back to a bundled default
 * image, scales it to the screen width and places it in a custom expanded layout. Clicking
 * broadcasts the original extras to NotificationClickReceiver, sound and vibration follow
 * NotificationConfig and the notifysound extra, and any exception drops that notification.
 */
package com.ixvavel.sixninexiu.service;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RemoteViews;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.Anchor;
import com.ixvavel.sixninexiu.bean.AnchorNotification;
import com.ixvavel.sixninexiu.common.util.BitmapUtil;
import com.ixvavel.sixninexiu.config.NotificationConfig;
import com.ixvavel.sixninexiu.receiver.NotificationClickReceiver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class NotificationIconService extends IntentService {

    public NotificationIconService() {
        super("NotificationIconService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.e("NotificationIconService", "NotificationIconService启动");
        //获取窗口管理服务
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        //获取状态栏管理服务的对象
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Any failure below, including a missing extra or a failed image fetch, lands in the catch
        // at the end, and no notification is posted.
        try {
            Anchor anchor = (Anchor) intent.getSerializableExtra("data");
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            String pushAppstatus = intent.getStringExtra("pushAppstatus");
            String sn = intent.getStringExtra("sn");
            // notifysound defaults to true, so sound and vibration follow NotificationConfig
            // unless the sender turns them off.
            boolean notifysound = intent.getBooleanExtra("notifysound", true);
            AnchorNotification notification2 = (AnchorNotification) intent.getSerializableExtra("notification");
            Log.e("NotificationIconService", "推送主播信息" + "  主播名称：" + notification2.getName() + "  房间id:" + notification2.getRoomid());

            // Android 4.1 及以上才加载大图
            Bitmap b = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The image height is 13/20 of the screen width, so a 1080-pixel-wide screen gives
                // a 1080 x 702 bitmap.
                int newbitmapheight = wm.getDefaultDisplay().getWidth() * 13 / 20;
                int newbitmapwidth = wm.getDefaultDisplay().getWidth();
                // 下载图片
                Bitmap bm = null;
                // Falls back to the bundled default image when the URL is empty, when the server
                // answers with something other than 200, or when decoding yields null.
                if (TextUtils.isEmpty(anchor.getHostImage())) {
                    bm = BitmapUtil.decodeResource(NotificationIconService.this, R.drawable.pushanchor_default);
                } else {
                    InputStream is = getImageStream(anchor.getHostImage());
                    if (is == null) {
                        bm = BitmapUtil.decodeResource(NotificationIconService.this, R.drawable.pushanchor_default);
                    } else {
                        bm = BitmapUtil.decodeStream(NotificationIconService.this, is);
                    }
                }
                if (bm == null) {
                    bm = BitmapUtil.decodeResource(NotificationIconService.this, R.drawable.pushanchor_default);
                }
                bm = BitmapUtil.scale(bm, newbitmapwidth, newbitmapheight);
                b = bm;
            }

            NotificationConfig mNotificationConfig = new NotificationConfig(getApplicationContext());
            // 延迟的意图
            Intent delayIntent = new Intent(getApplicationContext(), NotificationClickReceiver.class);
            delayIntent.putExtra("pushAppstatus", pushAppstatus);
            delayIntent.putExtra("notification", notification2);
            delayIntent.putExtra("data", anchor);
            delayIntent.putExtra("sn", sn);
            delayIntent.setAction("notification_clicked");
            // The request code is the current time modulo 1 000 000. Notifications posted at
            // different milliseconds within that window get separate PendingIntents, so
            // FLAG_UPDATE_CURRENT does not overwrite an earlier one's extras.
            PendingIntent piIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) (System.currentTimeMillis() % 1000000), delayIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Notification n;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // The custom layout becomes bigContentView, the expanded form; the collapsed form
                // uses the builder's title and text.
                RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.ns_notification_item);
                remoteViews.setImageViewBitmap(R.id.anthor_poster_icon, b);

                remoteViews.setTextViewText(R.id.anthor_name, title);
                remoteViews.setTextViewText(R.id.anthor_describe, body);
                remoteViews.setTextViewText(R.id.anthor_isplay, "正在开播");
                remoteViews.setTextViewText(R.id.anthor_time, showTime(anchor.getTime()));

                n = new NotificationCompat.Builder(this).setTicker("主播开播").setSmallIcon(R.drawable.ns_logo_push)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setPriority(2).build();
                n.bigContentView = remoteViews;
                n.contentIntent = piIntent;


            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB) {
                // On API 11 and below no notification is shown at all.
                return;
            } else {
                // API 12 to 15 use the platform builder without the big picture.
                n = new Notification.Builder(this).setTicker("主播开播").setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setContentIntent(piIntent)
                        .setSmallIcon(R.drawable.logo)
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true).getNotification();
                // This assignment replaces all flags, including the ongoing flag set by
                // setOngoing, which leaves only auto-cancel.
                n.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除
            }

            if (mNotificationConfig.isSoundEnabled() && notifysound) { // 是否有声音

                // Sound plays only when both the user setting and the notifysound extra allow it;
                // the Uri names a resource of this package by numeric id.
                n.sound = Uri.parse("android.resource://com.ixvavel.sixninexiu/2131427328");
            } else {
                n.sound = null;
            }
            // Vibration is cleared if either the setting or the extra turns it off.
            if (!mNotificationConfig.isVibrateEnabled() || !notifysound) {// 是否震动
                n.vibrate = null;
            }
            long time2 = System.currentTimeMillis();

            // The id uses the same modulo-of-time scheme as the request code; a time ending in
            // ...123456 ms gives id 123456. A new id for each post keeps earlier notifications on
            // screen.
            int offset2 = (int) (time2 % 1000000);
            manager.notify(offset2, n);// 发出通知(如果 ID 相同，则每次发出的通知不会重叠)

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("NotificationIconService", "TryCatch_NotificationIconService_bitmaperror");
        }

    }

    /**
     * Formats seconds as H:MM, with the hour shifted by eight and wrapped at 24: 3600 gives 9:00
     * and 57900 gives 0:05. A null time throws on unboxing.
     */
    public String showTime(Long time) {
        long seconds = time;
        long hours = (seconds / 60 / 60 + 8) % 24;
        long mins = seconds / 60 % 60;
        if (mins < 10) {
            return hours + ":0" + mins;
        }
        return hours + ":" + mins;
    }

    /**
     * Returns the open response stream only on HTTP 200 and null otherwise; statuses of 400 and
     * above make getInputStream throw first, which the caller's catch absorbs. The caller owns the
     * returned stream.
     */
    public InputStream getImageStream(String path) throws Exception {

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return inputStream;
        }
        return null;
    }

    /**
     * Makes the same request as getImageStream but reads the whole body into a byte array through
     * readStream.
     */
    public byte[] getImage(String path) throws Exception {

        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5 * 1000);
        conn.setRequestMethod("GET");
        InputStream inputStream = conn.getInputStream();
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            return readStream(inputStream);
        }
        return null;
    }

    /**
     * Copies the stream into memory in 1 KB chunks, closes it, and returns the whole body as one
     * array.
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {

        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];
        int len = 0;

        while ((len = inputStream.read(buffer)) != -1) {

            bout.write(buffer, 0, len);
        }
        bout.close();
        inputStream.close();
        return bout.toByteArray();

    }

}
