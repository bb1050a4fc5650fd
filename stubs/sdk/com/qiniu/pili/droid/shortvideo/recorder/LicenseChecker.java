// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

/**
 * The SDK licence check. The stand-in has no licence to check against, so it never authorizes: joining
 * recorded sections reports error 8 (unauthorized), as the SDK does without a licence.
 */
public final class LicenseChecker {
	private static final LicenseChecker INSTANCE = new LicenseChecker();

	private LicenseChecker() {
	}

	public static LicenseChecker getInstance() {
		return INSTANCE;
	}

	public boolean isAuthorized() {
		return false;
	}
}
