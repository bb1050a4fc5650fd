/*
 * Downloads short videos in the background on a five-thread pool and reports progress through a
 * main-thread Handler. onStartCommand checks the videoUrl and videoId extras, increments running
 * and queues a DownloadVideoTask. The task streams the file into the video cache directory and
 * posts start, progress, success or failed messages. mHandler applies each message to the shared
 * VideoDownloadState collections, posts a matching EventBus event, and stops the service when
 * running falls back to zero.
 */
package com.ixvavel.sixninexiu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.config.VideoDownloadState;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadVideoService extends Service {

    private static String TAG = "DownLoadVideoService";

    /**
     * Used for both the connect and the read timeout, in milliseconds, so each is 10 000 ms.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时

    /**
     * Message codes for mHandler. A failed message carries "videoId,path" in obj, and the others
     * carry only videoId; a progress message also carries its percentage in arg1.
     */
    private static final int download_progress = 10;
    private static final int download_success = 11;
    private static final int download_failed = 12;
    private static final int download_start = 13;

    /**
     * Percentage step between progress messages; each message raises the reported value by exactly
     * this much.
     */
    private static final int down_step_custom = 2;

    /**
     * At most five downloads run at once; further tasks wait in the pool's queue.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(5);

    /** Downloads started and not yet ended; the service stops itself when this drops to 0. */
    private int running;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no extras, so nothing is queued.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        final Bundle extras = intent.getExtras();
        // Both extras must be non-empty; otherwise the task would build a path from an empty URL
        // and report under an empty id.
        if (extras == null || TextUtils.isEmpty(extras.getString("videoUrl"))
                || TextUtils.isEmpty(extras.getString("videoId"))) {
            return super.onStartCommand(intent, flags, startId);
        }
        // Incremented here on the main thread and decremented only in mHandler, also on the main
        // thread, so the counter needs no locking.
        running++;
        executorService.execute(new DownloadVideoTask(extras.getString("videoUrl"), extras.getString("videoId")));
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutdown lets queued and running tasks finish but accepts no new ones.
        executorService.shutdown();
    }

    /**
     * Submitted to the pool as a plain Runnable, so run executes on a pool thread; the Thread
     * object itself is never started.
     */
    class DownloadVideoTask extends Thread {
        private String url;

        private String videoId;

        public DownloadVideoTask(String url, String videoId) {
            this.url = url;
            this.videoId = videoId;
        }

        @Override
        public void run() {
            // The file name is the text after the last slash, so a/b/clip.mp4 gives clip.mp4; two
            // URLs with the same last segment share one cache file.
            String name = url.substring(url.lastIndexOf("/") + 1);
            String fullPath = MusicCacheConfig.videoCacheDir + "/" + name;
            // Start is posted before any network work, so the progress entry exists at 0 right
            // away.
            Message startMessage = mHandler.obtainMessage();
            startMessage.what = download_start;
            startMessage.obj = videoId;
            mHandler.sendMessage(startMessage);
            try {
                downloadFile(url, fullPath);
            } catch (Exception e) {
                e.printStackTrace();
                Message message = mHandler.obtainMessage();
                message.what = download_failed;
                message.obj = videoId + "," + fullPath;
                mHandler.sendMessage(message);
            }
            // Thread.run with no target does nothing here.
            super.run();
        }

        /**
         * Returns 0 on a 404 and 100 on completion; other failures reach run as exceptions.
         */
        public long downloadFile(String url, String saveFullPath) throws Exception {
            LogUtil2.d(TAG, "开始下载  下载地址 = " + url + "  保存文件路径  == " + saveFullPath);
            long fileSize = 0;// 文件总大小

            URL u = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) u.openConnection();
            InputStream inputStream = null;
            OutputStream os = null;
            int total_progress = 100;
            try {
                conn.setConnectTimeout(TIMEOUT);// 设置连接最大超时
                conn.setReadTimeout(TIMEOUT);// 设置读取最大超时
                // getContentLength opens the connection implicitly and is -1 when the server sends
                // no length.
                fileSize = conn.getContentLength();// 连接打开后取得的文件总大小
                // Only 404 is handled here; a status of 400 or above makes getInputStream throw,
                // which run turns into a failure message.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    Message message = mHandler.obtainMessage();
                    message.what = download_failed;
                    message.obj = videoId + "," + saveFullPath;
                    mHandler.sendMessage(message);
                    // Returning early skips the success message, so only one ending message
                    // reaches mHandler for this download.
                    return 0;
                }
                inputStream = conn.getInputStream();// 获取服务器连接的数据流

                byte[] buffer = new byte[1024];
                int length;

                FileUtils.createFile(saveFullPath);
                // Passing false truncates any earlier file with the same name.
                os = new FileOutputStream(saveFullPath, false);
                int count = 0;
                int now_progress = 0;
                int progress = 0;
                // Reads in 1 KB chunks; the percentage multiplies as a long so count * 100 cannot
                // overflow an int once count passes about 21 MB.
                while ((length = inputStream.read(buffer)) != -1) {
                    os.write(buffer, 0, length);
                    count += length;// 累加读取数据
                    // 计算当前下载百分比
                    now_progress = (int) ((long) count * total_progress / fileSize);
                    // 防止进度反复刷新消耗过多资源
                    if ((progress == 0 || (now_progress - down_step_custom) >= progress)) {
                        // 记录当前进度
                        progress += down_step_custom;
                        // The message carries progress, the stepped counter, not now_progress.
                        // With fileSize 1000, after 10 bytes (now 1) the first message reports 2,
                        // and after 40 bytes (now 4, and 4 - 2 >= 2) the next reports 4; a jump
                        // from 4 to 50 still advances it only to 6.
                        Message message1 = mHandler.obtainMessage();
                        message1.what = download_progress;
                        message1.arg1 = progress;
                        message1.obj = videoId;
                        mHandler.sendMessage(message1);
                    }
                }
            } finally {
                // The streams and the connection are released on normal exit and on exception,
                // before any success message is sent.
                if (os != null) {
                    os.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Reached only when the copy loop finished without throwing.
            Message message = mHandler.obtainMessage();
            message.what = download_success;
            message.obj = videoId;
            mHandler.sendMessage(message);
            return total_progress;
        }
    }

    /**
     * The handler is built while the service is constructed on the main thread, so every message
     * is handled there and the shared state is updated from one thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Ending messages decrement running before the switch, so a failure message that
            // returns early below still counts toward stopping the service.
            if ((msg.what == download_success || msg.what == download_failed) && --running == 0) {
                stopSelf();
            }
            Bundle bundle = new Bundle();
            switch (msg.what) {
                case download_progress:
                    LogUtil2.d(TAG, "更新下载进度 视频id = " + (String) msg.obj + "  下载进度 = " + msg.arg1);
                    // The bundle carries only the id, so the percentage is kept only in this map.
                    VideoDownloadState.downloadProgress.put((String) msg.obj, msg.arg1);
                    bundle.putString("videoId", (String) msg.obj);
                    EventBus.getInstance().post("short_video_download", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_success:
                    LogUtil2.d(TAG, "下载成功  视频id = " + (String) msg.obj);
                    // A finished id leaves the progress map and joins downloadedIds once; the
                    // contains check keeps duplicates out of the list.
                    VideoDownloadState.downloadProgress.remove((String) msg.obj);
                    if (!VideoDownloadState.downloadedIds.contains(msg.obj)) {
                        VideoDownloadState.downloadedIds.add((String) msg.obj);
                    }

                    bundle.putString("videoId", (String) msg.obj);
                    EventBus.getInstance().post("short_video_download_success", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_failed:
                    LogUtil2.d(TAG, "下载失败 视频id = " + (String) msg.obj);
                    // Splits "videoId,path"; anything other than exactly two parts is dropped
                    // without an event.
                    String[] attr = ((String) msg.obj).split(",");
                    if (attr.length != 2) {
                        return;
                    }
                    // Removes the id from downloadingVideos and deletes whatever partial file was
                    // written.
                    VideoDownloadState.downloadingVideos.remove(attr[0]);
                    File file = new File(attr[1]);
                    file.delete();

                    bundle.putString("videoId", attr[0]);
                    EventBus.getInstance().post("short_video_download_failed", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_start:
                    LogUtil2.d(TAG, "开始下载  视频id = " + (String) msg.obj);
                    // Seeds the progress map with 0, so the id counts as in progress before the
                    // first chunk arrives.
                    VideoDownloadState.downloadProgress.put((String) msg.obj, 0);

                    bundle.putString("videoId", (String) msg.obj);
                    EventBus.getInstance().post("short_video_download", EventBus.DEFAULT_CODE, bundle);
                    break;
                default:
                    break;
            }
        }
    };
}
