// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLBuiltinFilter {
	private final String name;
	private final String assetFilePath;

	public PLBuiltinFilter(String name, String assetFilePath) {
		this.name = name;
		this.assetFilePath = assetFilePath;
	}

	public String getName() {
		return name;
	}

	public String getAssetFilePath() {
		return assetFilePath;
	}
}
