/*
 * Downloads a game APK in the background, shows progress in a custom notification and then starts
 * installing it. onStartCommand reads the URL, name and install pattern from the intent, has
 * GameFileUtil create the target file and starts DownLoadThread. That thread streams the HTTP body
 * to the file and reports through handler messages. The handler updates the notification for
 * DOWNING, DOWN_OK and DOWN_ERROR, clears the static isDownloading flag and stops the service on
 * completion or failure. Because that flag is static, a start request that arrives while a
 * download runs is ignored.
 */
package com.ixvavel.sixninexiu.game;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.gamebuttjoint.GameValue;
import com.ixvavel.sixninexiu.gamebuttjoint.InstallApkTask;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UpdateService extends Service {
	private String downUrl; 
	private String gameName;
	/**
	 * From the "installpattern" extra: 0 opens the system installer, while 1 and 2 hand the file
	 * to InstallApkTask, the second form passing an extra 2.
	 */
	private int installPattern;
	private static int appVersion;
	private static final int down_step_custom = 4;
	/**
	 * Used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 25 * 1000;// 超时
	private static final int DOWN_OK = 1;
	private static final int DOWN_ERROR = 0;
	private static final int DOWNING = 2;
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private PendingIntent pendingIntent;
	/**
	 * Static, so every instance shares it and other classes can see it.
	 */
	public static boolean isDownloading=false;
	/**
	 * Request code for the PendingIntents; the notification itself is posted under the layout id
	 * R.layout.notification_item.
	 */
	private static final int NOTIFICATION_ID = 1000;

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_OK:
				Log.i("UpdateService", "下载完成");
				isDownloading=false;
				File mApkFile = new File(GameFileUtil.getApkLocalPath(downUrl));
				if (mApkFile != null && mApkFile.exists()) {
					Log.i("UpdateService", "下载完成   apk文件存在");
					Uri uri = Uri.fromFile(mApkFile);
					Intent installIntent;
					// Pattern 0 gets an installer intent for a tap on the notification; other
					// patterns get an empty intent.
					if(installPattern == 0){
						installIntent = new Intent(Intent.ACTION_VIEW);   
						installIntent.setDataAndType(uri, "application/vnd.android.package-archive");  
					} else{
						installIntent = new Intent();
					}
					pendingIntent = PendingIntent.getActivity(
							UpdateService.this, NOTIFICATION_ID, installIntent, 0);
					// Replacing the flags drops FLAG_ONGOING_EVENT, so the finished notification
					// can be dismissed and clears itself when tapped.
					notification.flags = Notification.FLAG_AUTO_CANCEL;
					notification.contentIntent = pendingIntent;
					contentView.setTextViewText(
							R.id.notificationTitle, gameName + getString(R.string.down_sucess));
					notificationManager.notify(R.layout.notification_item,
							notification);
					GameFileUtil.isApkDownload=true;
					String apkPath = GameFileUtil.getApkLocalPath(downUrl);
					if(installPattern == 0){
						installApk(UpdateService.this, mApkFile);
					}else if(installPattern == 1){
						InstallApkTask installApkTask = new InstallApkTask(ZalvoTiaApplication.getApkOperator(), 
								GameValue.GUODONG_APK_PACKNAME, apkPath);
						installApkTask.execute(); 
					}else if(installPattern == 2){
						InstallApkTask installApkTask = new InstallApkTask(ZalvoTiaApplication.getApkOperator(), 
								GameValue.GUODONG_APK_PACKNAME, apkPath, 2);
						installApkTask.execute(); 
					}
				}else{
					Log.i("UpdateService", "下载完成   apk文件丢失");
					Toast.makeText(getBaseContext(), "文件已丢失，请重新下载!", Toast.LENGTH_SHORT).show(); 
					// A missing file goes through the DOWN_ERROR case, which marks the
					// notification failed and deletes the path.
					Message m = handler.obtainMessage();  
	                m.what = DOWN_ERROR;  
	                handler.sendMessage(m);  
				}
				// Stops the service right after the install starts or the error message is queued.
				stopSelf();
				break;
			case DOWN_ERROR:
				Log.i("UpdateService", "下载失败");
				isDownloading=false;
				notification.flags = Notification.FLAG_AUTO_CANCEL;
				contentView.setTextViewText(
						R.id.notificationTitle, gameName + getString(R.string.down_fail));
				notificationManager.notify(R.layout.notification_item,
						notification);
				// Removes any partial file so a later download starts from an empty path.
				File file = new File(GameFileUtil.getApkLocalPath(downUrl));  
                if (file != null)  
                    file.delete();
				stopSelf();
				break;
			case DOWNING:
				Log.i("UpdateService", "下载进度" + msg.arg1);
				contentView.setTextViewText(
						R.id.notificationPercent, msg.arg1 + "%");
				contentView.setProgressBar(R.id.notificationProgress, 100,
						msg.arg1, false);
				notification.contentView = contentView;
				notificationManager.notify(R.layout.notification_item,
						notification);
				break;
			default:
				break;
			}
		};
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int  onStartCommand(Intent intent, int flags, int startId) {
		// A null intent or a running download leaves the current state untouched.
		if (intent == null || isDownloading) {
			return super.onStartCommand(intent, flags, startId);
		} 
		downUrl = intent.getStringExtra("KeyDownUrl");

		gameName = intent.getStringExtra("KeyGameName");

		installPattern = intent.getIntExtra(
				"installpattern", 0);

		appVersion=intent.getIntExtra(
				"KeyVersion",0);

		// With an empty URL, no file, notification or thread is created.
		if (!TextUtils.isEmpty(downUrl)) {
			GameFileUtil.createFile(downUrl);
			if(GameFileUtil.isCreateFileSucess){
				// createNotification must run before createThread, because it returns early once
				// isDownloading is true and createThread sets that flag.
				createNotification();
				createThread();
			}else{
				Toast.makeText(this, R.string.insert_card, Toast.LENGTH_SHORT).show();
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * FLAG_ACTIVITY_NEW_TASK is needed because the context may be a service rather than an
	 * activity; a missing file only shows a toast.
	 */
	public static void installApk(Context context, File mApkFile){
		if(mApkFile != null && mApkFile.exists()){
			Uri uri = Uri.fromFile(mApkFile);  
			Intent intent = new Intent(Intent.ACTION_VIEW);   
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
			//执行动作   
			intent.setDataAndType(uri,"application/vnd.android.package-archive");  
			//执行的数据类型  
			context.startActivity(intent);  
		}else{
			Toast.makeText(context, "文件已丢失，请重新下载!", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	private class DownLoadThread extends Thread {
		@Override
		public void run() {
			// createThread already sets this before the thread starts; setting it again here holds
			// it true for the whole run.
			isDownloading=true;
			downloadUpdateFile(downUrl,
					GameFileUtil.getApkLocalPath(downUrl));

		}
	}

	public void createThread() {
		 if(isDownloading){
			 return;
		   }
		isDownloading=true;
		new DownLoadThread().start();
	}
	 
	public void createNotification() {
		if(isDownloading){
			 return;
		   }
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.tickerText = gameName + getString(R.string.is_downing);
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		Intent notificationIntent = new Intent();
		notification.contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
				notificationIntent, 0);
		contentView = new RemoteViews(getPackageName(),
				R.layout.notification_item);
        contentView.setTextViewText(
				R.id.notificationTitle, gameName + getString(R.string.is_downing));
		contentView.setTextViewText(
				R.id.notificationPercent, "0%");
		contentView.setProgressBar(R.id.notificationProgress, 100, 0, false);
		notification.contentView = contentView;
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notificationManager.notify(R.layout.notification_item, notification);
	}
	
	/**
	 * Copies the response body to filename in 1024-byte chunks. It posts DOWNING after the first
	 * chunk and whenever progress passes the next 4% step, then posts DOWN_OK. A non-200 status or
	 * any IOException posts DOWN_ERROR instead.
	 */
	public void downloadUpdateFile(String downloadurl, String filename) {

		int down_step = 4;// 提示step 

		int totalSize;// 文件总大小

		int downloadCount = 0;// 已经下载好的大小

		int updateCount = 0;// 已经上传的文件大小

		InputStream inputStream = null;

		OutputStream outputStream = null;

		HttpURLConnection httpURLConnection = null;

		try {

			URL url = new URL(downloadurl);

			httpURLConnection = (HttpURLConnection) url
					.openConnection();

			httpURLConnection.setConnectTimeout(TIMEOUT);

			httpURLConnection.setReadTimeout(TIMEOUT);

			// This is -1 when the server sends no length, and then only the first 4% message is
			// sent.
			totalSize = httpURLConnection.getContentLength();

			if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// 获取下载流

				inputStream = httpURLConnection.getInputStream();

				// false opens the file without appending, so any old content is replaced.
				outputStream = new FileOutputStream(filename, false);// 文件存在则覆盖掉

				byte buffer[] = new byte[1024];

				int readsize = 0;

				while ((readsize = inputStream.read(buffer)) != -1) {

					outputStream.write(buffer, 0, readsize);

					downloadCount += readsize;// 时时获取下载到的大小
					
					/** 每次增张4%* */

					if (updateCount == 0 || (totalSize > 0 && ((long) downloadCount * 100 / totalSize - down_step) >= updateCount)) {

						updateCount += down_step;

						Message m = handler.obtainMessage();

						m.what = DOWNING;

						m.arg1 = updateCount;

						handler.sendMessage(m);

					}

				}
				
				if (httpURLConnection != null) {

					httpURLConnection.disconnect();

				}

				// Closed here, before DOWN_OK is sent, so the file is complete when the handler
				// reads it; the finally block closes them again through closeQuietly.
				inputStream.close();

				outputStream.close();

				Message m = handler.obtainMessage();

				m.what = DOWN_OK;

				handler.sendMessage(m);

			} else {

				Message m = handler.obtainMessage();

				m.what = DOWN_ERROR;

				handler.sendMessage(m);

			}
		} catch (IOException e) {

			Message m = handler.obtainMessage();

			m.what = DOWN_ERROR;

			handler.sendMessage(m);

		} finally {

			closeQuietly(outputStream);

			closeQuietly(inputStream);

			if (httpURLConnection != null) {

				httpURLConnection.disconnect();

			}

		}

	}

	/**
	 * Closes the stream only if it isn't null and discards any IOException, so cleanup in finally
	 * can't change the outcome already reported.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
