/*
 * Fetches one startup advertisement from a fixed endpoint and keeps its raw JSON in shared
 * preferences and its picture as a single image file under the app storage directory. requestAd
 * posts the request, and parseResponse runs first: a present but empty data list wipes the stored
 * JSON and image. onSuccess compares the raw JSON with the stored copy, and only when it differs
 * does it delete the old image, download the new one on a background thread, and then store the
 * JSON. loadBitmap later decodes whatever image file is on disk, and the single shared instance is
 * created on the first getInstance call.
 */
package com.ixvavel.sixninexiu.common.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AdvertiseMent;
import com.ixvavel.sixninexiu.bean.AdvertiseMentResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;

public class AdvertiseMentManager {
	private AdvertiseMent advertiseData;

	private static final String cacheName = "advertiseMentInfo";
	/**
	 * Appended to ApiConstants.appStorageDir to form the one image location that every download,
	 * delete and load uses, so each new ad overwrites the previous picture.
	 */
	private static String imagePath = "/advertiseMent.jpg";
	private SharedPrefsHelper cache = null;

	private static AdvertiseMentManager instance;

	private AdvertiseMentManager() {
		// Needs ZalvoTiaApplication.applicationContext to be set before the first getInstance
		// call.
		cache = new SharedPrefsHelper(ZalvoTiaApplication.applicationContext, cacheName);
	}

	public static AdvertiseMentManager getInstance() {
		if (instance == null) {
			instance = new AdvertiseMentManager();
		}
		return instance;
	}

	public void requestAd() {
		final NSHttpClient client = NSHttpClient.getInstance();

		final String url = "http://api.live-app.example/channel/mobileartist/openappad";
		client.post(url, new BaseJsonHttpResponseHandler<AdvertiseMentResult>() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AdvertiseMentResult response) {

				// Only the first entry of the data list is used; a non-200 code or an empty or
				// null list leaves the cached JSON and image untouched.
				if (response == null || response.getCode() != 200) return;
				if(response.getData()==null || response.getData().size()<=0) return;

				advertiseData = response.getData().get(0);
				if (TextUtils.equals(loadJson(), rawJsonResponse)) {
					LogUtil2.i("AdvertiseMentManager", "onSuccess= 文件一样不作处理");
				} else {
					// The new JSON is saved only after the background download has written the
					// image file, so a failed download is retried on the next response.
					AdvertiseMentManager.deleteFile(imagePath);
					final String picUrl = advertiseData.getPic_url();
					final String json = rawJsonResponse;
					new Thread(new Runnable() {

						@Override
						public void run() {
							downloadFile(picUrl);
							if (new File(ApiConstants.appStorageDir + imagePath).exists()) {
								saveJson(json);
							}
						}
					}).start();
					LogUtil2.i("AdvertiseMentManager", "onSuccess= 文件不一样重新加载并且覆盖旧数据");
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, String rawJsonData,
					AdvertiseMentResult errorResponse) {
				throwable.printStackTrace();
			}

			// Runs before onSuccess, so returning null here makes onSuccess return at its first
			// check. A null data field is passed through unchanged and does not clear the cache.
			@Override
			protected AdvertiseMentResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				AdvertiseMentResult result = parseAdResponse(rawJsonData);
				if (result != null && (result.getData() != null && result.getData().size() == 0)) {
					saveJson("");
					AdvertiseMentManager.deleteFile(imagePath);
					LogUtil2.i("AdvertiseMentManager", "rawJsonData==null");
					return null;
				}
				return result;
			}
		});
	}
	/**
	 * Starts a download with no completion callback and does not touch the stored JSON.
	 */
	public void downloadImageAsync(final String url) { 
		// 启动线程下载图片
		new Thread(new Runnable() {

			@Override
			public void run() {
				downloadFile(url);
			}
		}).start();
	}

	/**
	 * Returns null for null or empty input; Gson parse exceptions are not caught here and
	 * propagate to the caller.
	 */
	public AdvertiseMentResult parseAdResponse(String rawJsonData) {
		AdvertiseMentResult result = null;
		if (!TextUtils.isEmpty(rawJsonData)) {
			Gson gson = new Gson();
			result = gson.fromJson(rawJsonData, AdvertiseMentResult.class);

		}
		return result;
	}

	/**
	 * Blocking: call it off the main thread. The file is written only on HTTP 200, and any
	 * exception deletes the partial file, so the existence check in requestAd sees only complete
	 * downloads.
	 */
	public void downloadFile(String url) {

		File file = new File(ApiConstants.appStorageDir + imagePath);

		FileOutputStream fos = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			URL urlPath = new URL(url);
			conn = (HttpURLConnection) urlPath.openConnection();
			conn.setConnectTimeout(70000);
			conn.setReadTimeout(50000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// 获得图片的输入流:
				is = conn.getInputStream();
				// Creates the storage directory on first use, before the output stream opens the
				// file.
				file.getParentFile().mkdirs();
				fos = new FileOutputStream(ApiConstants.appStorageDir + imagePath);
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
				}
				Log.i("AdvertiseMentManager", "下载完成");
			}
		} catch (Exception e) {
			file.delete();
			Log.i("AdvertiseMentManager", e.toString());
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The argument is a path relative to ApiConstants.appStorageDir, such as imagePath.
	 */
	public static void deleteFile(String Name) {
		File file = new File(ApiConstants.appStorageDir + Name);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Returns null when external storage is not mounted, when no image has been downloaded, or
	 * when BitmapFactory cannot decode the file.
	 */
	public Bitmap loadBitmap() {
		Bitmap bm = null;
		if (Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File file = new File(ApiConstants.appStorageDir + imagePath);
			if (file.exists()) {
				LogUtil2.i("AdvertiseMentManager", "SD卡存在！！！");
				bm = BitmapFactory.decodeFile(file.getPath());
			}
		}
		return bm;
	}

	public void saveJson(String rawJsonData) {
		// Stored under the key "jsonStr", the same key loadJson reads.
		cache.putString2("jsonStr", rawJsonData);
	}
	
	public String loadJson() {
		return cache.getString("jsonStr", "");
	}


}
