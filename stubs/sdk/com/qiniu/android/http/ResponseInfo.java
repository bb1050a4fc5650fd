// Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage / http): uploads the file by HTTP POST
// (multipart: file, key, token, x: params) to the upload URL given by the system property "qiniu.upload.url"
// (the backend stand-in's /qiniu/upload) and hands its JSON answer to the completion handler on the main thread.
package com.qiniu.android.http;

public final class ResponseInfo {
	public static final int NetworkError = -1;
	public static final int InvalidArgument = -4;
	public static final int InvalidFile = -3;
	public static final int Cancelled = -2;

	public final int statusCode;
	public final String reqId;
	public final String host;
	public final String error;
	public final double duration;

	public ResponseInfo(int statusCode, String reqId, String host, String error, double duration) {
		this.statusCode = statusCode;
		this.reqId = reqId;
		this.host = host;
		this.error = error;
		this.duration = duration;
	}

	public boolean isOK() {
		return statusCode == 200 && error == null;
	}

	public boolean isCancelled() {
		return statusCode == Cancelled;
	}

	public boolean isNetworkBroken() {
		return statusCode == NetworkError;
	}

	@Override
	public String toString() {
		return "{ResponseInfo:status:" + statusCode + ", reqId:" + reqId + ", host:" + host + ", duration:"
				+ duration + " s, error:" + error + "}";
	}
}
