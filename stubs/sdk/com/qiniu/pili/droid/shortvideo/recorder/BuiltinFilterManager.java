// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;

/** The built-in colour filters: a list of names and the one chosen; with no GL the frame passes through. */
public class BuiltinFilterManager {
	private static final String[] NAMES = {"none", "candy", "fresh", "warm", "cool", "mono"};

	private String current;
	private boolean setup;
	private int width;
	private int height;

	public BuiltinFilterManager(Context context) {
	}

	public PLBuiltinFilter[] getBuiltinFilters() {
		PLBuiltinFilter[] out = new PLBuiltinFilter[NAMES.length];
		for (int i = 0; i < NAMES.length; i++) {
			out[i] = new PLBuiltinFilter(NAMES[i], "filters/" + NAMES[i] + ".png");
		}
		return out;
	}

	public void setBuiltinFilter(String name) {
		this.current = name;
	}

	public String getBuiltinFilter() {
		return current;
	}

	public boolean isSetup() {
		return setup;
	}

	public void setup(int width, int height) {
		this.width = width;
		this.height = height;
		setup = true;
	}

	public int drawFrame(int texId) {
		return texId;
	}

	public void release() {
		setup = false;
	}
}
