// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;

import com.qiniu.pili.droid.shortvideo.PLRecordSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoEncodeSetting;
import com.qiniu.pili.droid.shortvideo.PLVideoSaveListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recorded sections (their durations, from start to stop) and reports them to its listener;
 * it writes no media.
 */
public class SectionMuxer {
	public interface Listener {
		void onDurationTooShort();

		void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

		void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

		void onRecordCompleted();
	}

	private final PLRecordSetting recordSetting;
	private final List<Long> sections = new ArrayList<Long>();
	private Listener listener;
	private MediaFormat videoFormat;
	private MediaFormat audioFormat;
	private long sectionStartMs = -1;
	private long totalMs;
	private volatile boolean concatCancelled;

	public SectionMuxer(Context context, PLRecordSetting recordSetting, PLVideoEncodeSetting videoSetting) {
		this.recordSetting = recordSetting;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setVideoFormat(MediaFormat format) {
		this.videoFormat = format;
	}

	public void setAudioFormat(MediaFormat format) {
		this.audioFormat = format;
	}

	public synchronized void startSection() {
		sectionStartMs = SystemClock.elapsedRealtime();
	}

	public void writeVideoData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
	}

	public void writeAudioData(ByteBuffer buffer, MediaCodec.BufferInfo info) {
	}

	public synchronized void stopSection() {
		if (sectionStartMs < 0) {
			return;
		}
		long duration = SystemClock.elapsedRealtime() - sectionStartMs;
		sectionStartMs = -1;
		if (duration <= 0) {
			if (listener != null) {
				listener.onDurationTooShort();
			}
			return;
		}
		sections.add(duration);
		totalMs += duration;
		if (listener != null) {
			listener.onSectionIncreased(duration, totalMs, sections.size());
			if (recordSetting != null && totalMs >= recordSetting.getMaxRecordDuration()) {
				listener.onRecordCompleted();
			}
		}
	}

	public synchronized boolean deleteLastSection() {
		if (sections.isEmpty()) {
			return false;
		}
		long duration = sections.remove(sections.size() - 1);
		totalMs -= duration;
		if (listener != null) {
			listener.onSectionDecreased(duration, totalMs, sections.size());
		}
		return true;
	}

	/** Joins the sections into the setting's file path; with no sections it fails (code 0). */
	public void concatSections(PLVideoSaveListener saveListener) {
		concatCancelled = false;
		if (saveListener == null) {
			return;
		}
		if (sections.isEmpty()) {
			saveListener.onSaveVideoFailed(0);
			return;
		}
		if (concatCancelled) {
			saveListener.onSaveVideoCanceled();
			return;
		}
		saveListener.onProgressUpdate(1.0f);
		saveListener.onSaveVideoSuccess(recordSetting == null ? null : recordSetting.getVideoFilepath());
	}

	public void cancelConcat() {
		concatCancelled = true;
	}

	public synchronized void destroy() {
		sections.clear();
		totalMs = 0;
		sectionStartMs = -1;
	}
}
