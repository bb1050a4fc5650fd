/*
 * Downloads music files into MusicCacheConfig.cacheDir on a five-thread pool and reports their
 * state through the shared MusicDownloadState collections and "record_music_download" events. Each
 * start command carrying a musicId and a musicUrl raises a running count and queues one
 * MusicDownloadThread. The worker sends start, progress, success or failure messages to mHandler,
 * which updates the state and posts the event with the music id. When the last counted download
 * ends in success or failure, the service stops itself, and onDestroy shuts the pool down.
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
import android.util.Log;

import com.ixvavel.sixninexiu.music.MusicDownloadState;
import com.ixvavel.sixninexiu.common.util.FileUtils;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.view.txugc.MusicCacheConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownLoadMusicServer extends Service {

    /**
     * Progress is reported in increments of this many percent.
     */
    private static final int down_step_custom = 2;
    /**
     * Used as both the connect timeout and the read timeout, in milliseconds.
     */
    private static final int TIMEOUT = 10 * 1000;// 超时
    private static final int download_progress = 10;
    private static final int download_success = 11;
    private static final int download_failed = 12;
    private static final int download_start = 13;
    /**
     * Created on the thread that builds the service, so the changes below to running and
     * MusicDownloadState happen on that thread, not on the pool threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // The count drops before the switch, so stopSelf is requested while this last message
            // is still being handled, and its event below is still posted; start and progress
            // messages never change the count.
            if ((msg.what == download_success || msg.what == download_failed) && --running == 0) {
                stopSelf();
            }
            Bundle bundle = new Bundle();
            switch (msg.what) {
                case download_start:
                    Log.e(TAG, "开始下载  音乐id = " + (String) msg.obj);
                    // A value of 0 in downloadProgress marks a download that has started.
                    MusicDownloadState.downloadProgress.put((String) msg.obj,0); // 0代表开始下载
                    bundle.putString("musicId", (String) msg.obj);
                    EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_progress:
                    Log.e(TAG, "更新下载进度 音乐id = " + (String) msg.obj + "  下载进度 = " + msg.arg1 );
                    MusicDownloadState.downloadProgress.put((String) msg.obj, msg.arg1);
                    bundle.putString("musicId", (String) msg.obj);
                    EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_success:
                    Log.e(TAG, "下载成功 音乐id = " + (String) msg.obj);
                    MusicDownloadState.downloadProgress.remove((String) msg.obj);
                    // The contains check keeps downloadedIds free of duplicates when the same id
                    // is downloaded again.
                    if (!MusicDownloadState.downloadedIds.contains(msg.obj)) {
                        MusicDownloadState.downloadedIds.add((String) msg.obj);
                    }
                    bundle.putString("musicId", (String) msg.obj);
                    EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, bundle);
                    break;
                case download_failed:
                    Log.e(TAG, "下载失败 音乐id = " + (String) msg.obj);
                    // The failure payload is "musicId,savePath". If it does not split into exactly
                    // two parts, nothing is cleaned up and no event is posted.
                    String temp[] = ((String) msg.obj).split(",");
                    if (temp.length == 2) {
                        MusicDownloadState.downloadProgress.remove(temp[0]); // 下载失败则算作全部都没下载。。。同样从下载列表里清除
                        File tempfile = new File(temp[1]);
                        tempfile.delete(); // 下载失败则删除该音乐文件
                        bundle.putString("musicId", temp[0]);
                        EventBus.getInstance().post("record_music_download", EventBus.DEFAULT_CODE, bundle);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private static String TAG = "DownLoadMusicServer";
    /**
     * At most five downloads run at once; further ones wait in the pool's queue.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(5);

    /** Downloads started and not yet ended; the service stops itself when this drops to 0. */
    private int running;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();
        // A command without both extras starts nothing and leaves the count unchanged.
        if (bundle == null || TextUtils.isEmpty(bundle.getString("musicId")) || TextUtils.isEmpty(bundle.getString("musicUrl"))){
            return super.onStartCommand(intent, flags, startId);
        }
        // The count rises before the work is queued, so it covers queued downloads as well as
        // running ones.
        running++;
        executorService.execute(new MusicDownloadThread(bundle.getString("musicId"), bundle.getString("musicUrl")));
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        executorService.shutdown();
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class MusicDownloadThread extends Thread {
        private String musicId;
        private String url;

        public MusicDownloadThread(String musicId, String url) {
            this.url = url;
            this.musicId = musicId;
        }

        @Override
        public void run() {
            // 这里把音乐id拼到名字上这样就不怕重名了。
            String path = musicId + "_" + url.substring(url.lastIndexOf("/") + 1);
            // For id "7" and a url ending in "/song.mp3", the file is saved as
            // cacheDir/7_song.mp3.
            String savepath = MusicCacheConfig.cacheDir + "/" + path;
            try {
                Message msg = mHandler.obtainMessage();
                msg.what = download_start;
                msg.obj = musicId;
                mHandler.sendMessage(msg);
                downloadFile(url, savepath);
            } catch (Exception e) {
                // Any exception from downloadFile, including the 404 case or a stream error, is
                // reported as a failure, so the handler lowers the count and deletes the partial
                // file.
                Message msg2 = mHandler.obtainMessage();
                msg2.what = download_failed;
                msg2.obj = musicId + "," + savepath; // 当失败时，前半部分是音乐id，后半部分是保存的音频文件的路径
                mHandler.sendMessage(msg2);
                e.printStackTrace();
            }
        }

        /*-----------------------------------------下载文件--------start------------------------------------------
         * 下载文件
         *
         * @param fileUrl
         *            文件的完整url地址
         * @param savePath
         *            要保存的地址(完整路径，包括文件名和文件后缀)
         * @return 下载成功返回100
         * @throws Exception
         */
        public long downloadFile(String fileUrl, String savePath) throws Exception {
            Log.e(TAG, "开始下载  下载地址 = " + fileUrl + "  保存文件路径  == " + savePath);
            int fileSize = 0;
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // getContentLength gives -1 when the server sends no length; in that case only the
            // first chunk reports progress.
            fileSize = conn.getContentLength();
            // Only a 404 is rejected before reading; any other response code goes on to open the
            // stream.
            int responesCode = conn.getResponseCode();
            // 访问失败
            if (responesCode == 404) {
                conn.disconnect();
                throw new Exception("fail!");
            }
            InputStream is = null;
            OutputStream os = null;
            try {
                is = conn.getInputStream();
                FileUtils.createFile(savePath);
                // The file is opened without append, so a repeated download overwrites the earlier
                // file.
                os = new FileOutputStream(savePath, false);
                byte buf[] = new byte[1024];
                int readLength = 0;
                int length = 0;
                int down_step = 0;
                while ((length = is.read(buf)) != -1) {
                    os.write(buf, 0, length);
                    readLength += length;
                    // 计算进度条的比例
                    if (down_step == 0 || (fileSize > 0 && (int) (readLength * 100L / fileSize) - down_step_custom >= down_step)) {
                        // With fileSize 10240, the first 1024-byte chunk reports 2; after the
                        // second chunk readLength is 2048, which is 20 percent, and 20 - 2 >= 2
                        // moves the step to 4; each chunk raises the step by at most 2, so the
                        // reported progress can lag behind the bytes read.
                        down_step += down_step_custom;
                        Message msg = mHandler.obtainMessage();
                        msg.what = download_progress;
                        msg.arg1 = down_step;
                        msg.obj = musicId;
                        //发送给handler刷新ui
                        mHandler.sendMessage(msg);
                    }
                }
            } finally {
                // The streams are closed before success is reported; an exception while reading
                // skips the success message and reaches the failure branch in run.
                conn.disconnect();
                if (os != null) {
                    os.close();
                }
                if (is != null) {
                    is.close();
                }
            }
            Message msg = mHandler.obtainMessage();
            msg.what = download_success;
            msg.obj = musicId;
            //发送给handler刷新ui
            mHandler.sendMessage(msg);
            //返回下载成功标记,100
            return 100;
        }
        /*-----------------------------------------下载文件---------end-----------------------------------------*/
    }
}
