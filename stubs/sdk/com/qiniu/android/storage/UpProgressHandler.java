// Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage / http): uploads the file by HTTP POST
// (multipart: file, key, token, x: params) to the upload URL given by the system property "qiniu.upload.url"
// (the backend stand-in's /qiniu/upload) and hands its JSON answer to the completion handler on the main thread.
package com.qiniu.android.storage;

public interface UpProgressHandler {
	void progress(String key, double percent);
}
