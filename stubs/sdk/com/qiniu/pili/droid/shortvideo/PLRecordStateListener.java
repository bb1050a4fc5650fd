// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public interface PLRecordStateListener {
	void onReady();

	void onError(int code);

	void onDurationTooShort();

	void onRecordStarted();

	void onSectionIncreased(long incDuration, long totalDuration, int sectionCount);

	void onSectionDecreased(long decDuration, long totalDuration, int sectionCount);

	void onRecordStopped();

	void onRecordCompleted();
}
