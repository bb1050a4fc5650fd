// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

import android.content.Context;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import org.json.JSONObject;

/** Uploads a video file through the served Qiniu upload SDK (com.qiniu.android.storage.UploadManager). */
public class PLShortVideoUploader {
	private final UploadManager uploadManager;
	private PLUploadProgressListener progressListener;
	private PLUploadResultListener resultListener;
	private volatile boolean cancelled;

	public PLShortVideoUploader(Context context, PLUploadSetting setting) {
		Configuration.Builder b = new Configuration.Builder();
		// the upload SDK's setting here: system property qiniu.upload.url makes its host the only up host
		String url = System.getProperty("qiniu.upload.url");
		if (url != null && url.length() > 0) {
			com.qiniu.android.collect.Config.isUpload = false;
			b.useHttps(url.startsWith("https:")).zone(new FixedZone(new String[]{url.substring(url.indexOf("://") + 3)}));
		}
		this.uploadManager = new UploadManager(b.build());
	}

	public void setUploadProgressListener(PLUploadProgressListener listener) {
		this.progressListener = listener;
	}

	public void setUploadResultListener(PLUploadResultListener listener) {
		this.resultListener = listener;
	}

	public void startUpload(String filePath, String key, String token) {
		cancelled = false;
		UploadOptions options = new UploadOptions(null, "video/mp4", false, new UpProgressHandler() {
			@Override
			public void progress(String k, double percent) {
				if (progressListener != null) {
					progressListener.onUploadProgress(k, percent);
				}
			}
		}, new UpCancellationSignal() {
			@Override
			public boolean isCancelled() {
				return cancelled;
			}
		});
		uploadManager.put(filePath, key, token, new UpCompletionHandler() {
			@Override
			public void complete(String k, ResponseInfo info, JSONObject response) {
				if (resultListener == null) {
					return;
				}
				if (info.isOK() && response != null) {
					resultListener.onUploadVideoSuccess(response);
				} else {
					resultListener.onUploadVideoFailed(info.statusCode, info.error);
				}
			}
		}, options);
	}

	public void cancelUpload() {
		cancelled = true;
	}
}
