// Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage / http): uploads the file by HTTP POST
// (multipart: file, key, token, x: params) to the upload URL given by the system property "qiniu.upload.url"
// (the backend stand-in's /qiniu/upload) and hands its JSON answer to the completion handler on the main thread.
package com.qiniu.android.storage;

import java.util.HashMap;
import java.util.Map;

public final class UploadOptions {
	/** Custom variables; only keys starting with "x:" are sent, as the SDK does. */
	final Map<String, String> params;
	final String mimeType;
	final boolean checkCrc;
	final UpProgressHandler progressHandler;
	final UpCancellationSignal cancellationSignal;

	public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
			UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
		Map<String, String> kept = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getKey() != null && e.getKey().startsWith("x:") && e.getValue() != null && e.getValue().length() > 0) {
					kept.put(e.getKey(), e.getValue());
				}
			}
		}
		this.params = kept;
		this.mimeType = mimeType == null || mimeType.length() == 0 ? "application/octet-stream" : mimeType;
		this.checkCrc = checkCrc;
		this.progressHandler = progressHandler;
		this.cancellationSignal = cancellationSignal;
	}

	static UploadOptions defaultOptions() {
		return new UploadOptions(null, null, false, null, null);
	}
}
