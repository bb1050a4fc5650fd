// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

/** The SDK's usage statistics: counted in memory, sent nowhere. */
public final class StatsReporter {
	private static StatsReporter instance;

	private final Map<String, Integer> features = new LinkedHashMap<String, Integer>();
	private final Map<Integer, Integer> errors = new LinkedHashMap<Integer, Integer>();
	private String type;
	private long beginMs;

	private StatsReporter() {
	}

	public static synchronized StatsReporter getInstance(Context context) {
		if (instance == null) {
			instance = new StatsReporter();
		}
		return instance;
	}

	public synchronized void setType(String type) {
		this.type = type;
	}

	public synchronized void begin() {
		beginMs = System.currentTimeMillis();
	}

	public synchronized void reportFeature(String feature) {
		Integer n = features.get(feature);
		features.put(feature, n == null ? 1 : n + 1);
	}

	public synchronized void reportError(int code) {
		Integer n = errors.get(code);
		errors.put(code, n == null ? 1 : n + 1);
	}
}
