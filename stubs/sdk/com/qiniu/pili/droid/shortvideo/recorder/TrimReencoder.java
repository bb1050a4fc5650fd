// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;

import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

/** The accurate (re-encoding) trimmer: no encoder here, so it reports failure (code 0) unless cancelled. */
public class TrimReencoder {
	private final String sourcePath;
	private final String outputPath;
	private long startUs;
	private long endUs;
	private volatile boolean cancelled;

	public TrimReencoder(Context context, String sourcePath, String outputPath) {
		this.sourcePath = sourcePath;
		this.outputPath = outputPath;
	}

	public void setTrimRange(long startUs, long endUs) {
		this.startUs = startUs;
		this.endUs = endUs;
	}

	public void save(PLVideoSaveListener listener) {
		cancelled = false;
		if (listener == null) {
			return;
		}
		if (cancelled) {
			listener.onSaveVideoCanceled();
		} else {
			listener.onSaveVideoFailed(0);
		}
	}

	public void cancel() {
		cancelled = true;
	}
}
