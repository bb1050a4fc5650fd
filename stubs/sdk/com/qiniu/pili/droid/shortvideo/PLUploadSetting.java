// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLUploadSetting {
	private String uploadUrl;

	/** The upload URL; by default the upload SDK's own setting (system property "qiniu.upload.url"). */
	public PLUploadSetting setUploadUrl(String url) {
		this.uploadUrl = url;
		return this;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}
}
