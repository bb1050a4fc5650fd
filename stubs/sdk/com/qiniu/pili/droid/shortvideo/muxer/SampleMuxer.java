// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/** The MP4 muxer: counts the samples it is given; writes no file. */
public class SampleMuxer {
	private boolean started;
	private int samples;
	private int videoTrack = -1;
	private int audioTrack = -1;

	public void start(String outputPath, MediaFormat videoFormat, MediaFormat audioFormat, int rotation) {
		int next = 0;
		videoTrack = videoFormat != null ? next++ : -1;
		audioTrack = audioFormat != null ? next : -1;
		samples = 0;
		started = true;
	}

	public int getVideoTrackIndex() {
		return videoTrack;
	}

	public int getAudioTrackIndex() {
		return audioTrack;
	}

	public void writeSampleData(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
		if (started && track >= 0) {
			samples++;
		}
	}

	/** True when a started muxer got at least one sample. */
	public boolean stop() {
		boolean ok = started && samples > 0;
		started = false;
		return ok;
	}
}
