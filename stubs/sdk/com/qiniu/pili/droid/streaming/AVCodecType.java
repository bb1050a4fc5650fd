// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

public enum AVCodecType {
	SW_VIDEO_WITH_SW_AUDIO_CODEC,
	HW_VIDEO_WITH_HW_AUDIO_CODEC,
	SW_VIDEO_WITH_HW_AUDIO_CODEC,
	HW_VIDEO_WITH_SW_AUDIO_CODEC,
	SW_VIDEO_CODEC,
	HW_VIDEO_CODEC,
	SW_AUDIO_CODEC,
	HW_AUDIO_CODEC
}
