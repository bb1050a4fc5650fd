// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.utils;

import android.util.Log;

/** The SDK's log channels; each writes to logcat under "PLDroidShortVideo" + its name. */
public final class Logger {
	public static final Logger RECORDER = new Logger("Recorder");
	public static final Logger TRIMMER = new Logger("Trimmer");
	public static final Logger ENCODER = new Logger("Encoder");
	public static final Logger MUXER = new Logger("Muxer");
	public static final Logger VIDEO = new Logger("Video");
	public static final Logger AUTH = new Logger("Auth");
	public static final Logger FRAME = new Logger("Frame");

	private final String channel;

	private Logger(String channel) {
		this.channel = "PLDroidShortVideo-" + channel;
	}

	private String text(String tag, String msg) {
		return tag == null ? String.valueOf(msg) : tag + ": " + msg;
	}

	public void verbose(String tag, String msg) {
		Log.v(channel, text(tag, msg));
	}

	public void debug(String tag, String msg) {
		Log.d(channel, text(tag, msg));
	}

	public void info(String tag, String msg) {
		Log.i(channel, text(tag, msg));
	}

	public void info(String msg) {
		info(null, msg);
	}

	public void warn(String tag, String msg) {
		Log.w(channel, text(tag, msg));
	}

	public void error(String tag, String msg) {
		Log.e(channel, text(tag, msg));
	}

	public void log(String msg) {
		info(null, msg);
	}
}
