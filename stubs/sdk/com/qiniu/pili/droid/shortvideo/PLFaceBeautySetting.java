// Stand-in for the Qiniu PLDroidShortVideo SDK (recording, trimming and uploading short videos). Camera, microphone,
// GL renderer and encoders are devices: plain stand-ins that call back as the SDK would and write no media.
package com.qiniu.pili.droid.shortvideo;

public class PLFaceBeautySetting {
	private float beautyLevel;
	private float whiten;
	private float redden;
	private boolean enabled = true;

	public PLFaceBeautySetting(float beautyLevel, float whiten, float redden) {
		this.beautyLevel = beautyLevel;
		this.whiten = whiten;
		this.redden = redden;
	}

	public float getBeautyLevel() {
		return beautyLevel;
	}

	public float getWhiten() {
		return whiten;
	}

	public float getRedden() {
		return redden;
	}

	public void setEnable(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
