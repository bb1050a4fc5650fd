// Stand-in for the Qiniu Android upload SDK (com.qiniu.android.storage / http): uploads the file by HTTP POST
// (multipart: file, key, token, x: params) to the upload URL given by the system property "qiniu.upload.url"
// (the backend stand-in's /qiniu/upload) and hands its JSON answer to the completion handler on the main thread.
package com.qiniu.android.storage;

/** Upload settings; only the upload URL matters to the stand-in. */
public final class Configuration {
	public static final String UPLOAD_URL_PROPERTY = "qiniu.upload.url";

	final String uploadUrl;
	final int connectTimeout;
	final int responseTimeout;

	private Configuration(Builder b) {
		this.uploadUrl = b.uploadUrl;
		this.connectTimeout = b.connectTimeout;
		this.responseTimeout = b.responseTimeout;
	}

	public static class Builder {
		private String uploadUrl;
		private int connectTimeout = 10;
		private int responseTimeout = 60;

		public Builder uploadUrl(String url) {
			this.uploadUrl = url;
			return this;
		}

		public Builder connectTimeout(int seconds) {
			this.connectTimeout = seconds;
			return this;
		}

		public Builder responseTimeout(int seconds) {
			this.responseTimeout = seconds;
			return this;
		}

		public Configuration build() {
			return new Configuration(this);
		}
	}

	/** The configured URL, else the system property, else null. */
	String resolveUploadUrl() {
		if (uploadUrl != null && uploadUrl.length() > 0) {
			return uploadUrl;
		}
		String p = System.getProperty(UPLOAD_URL_PROPERTY);
		return p == null || p.length() == 0 ? null : p;
	}
}
