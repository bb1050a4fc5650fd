// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo.recorder;

/**
 * The SDK authorization check. The stand-in has no licence to check against, so it never authorizes:
 * trimming reports error 8 (unauthorized), as the SDK does without a licence.
 */
public final class AuthChecker {
	private static final AuthChecker INSTANCE = new AuthChecker();

	private AuthChecker() {
	}

	public static AuthChecker getInstance() {
		return INSTANCE;
	}

	public boolean isAuthorized() {
		return false;
	}
}
