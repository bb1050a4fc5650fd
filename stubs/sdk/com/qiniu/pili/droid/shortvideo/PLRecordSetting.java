// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLRecordSetting {
	private long maxRecordDuration = 10 * 1000;
	private String videoCacheDir;
	private String videoFilepath;
	private PLDisplayMode displayMode = PLDisplayMode.FULL;

	public PLRecordSetting setMaxRecordDuration(long durationMs) {
		this.maxRecordDuration = durationMs;
		return this;
	}

	public long getMaxRecordDuration() {
		return maxRecordDuration;
	}

	public PLRecordSetting setVideoCacheDir(String dir) {
		this.videoCacheDir = dir;
		return this;
	}

	public String getVideoCacheDir() {
		return videoCacheDir;
	}

	public PLRecordSetting setVideoFilepath(String path) {
		this.videoFilepath = path;
		return this;
	}

	public String getVideoFilepath() {
		return videoFilepath;
	}

	public PLRecordSetting setDisplayMode(PLDisplayMode mode) {
		this.displayMode = mode;
		return this;
	}

	public PLDisplayMode getDisplayMode() {
		return displayMode;
	}
}
