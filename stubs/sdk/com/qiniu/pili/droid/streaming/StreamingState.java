// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

public enum StreamingState {
	UNKNOWN,
	PREPARING,
	READY,
	CONNECTING,
	STREAMING,
	SHUTDOWN,
	IOERROR,
	OPEN_CAMERA_FAIL,
	DISCONNECTED,
	SENDING_BUFFER_EMPTY,
	SENDING_BUFFER_FULL,
	AUDIO_RECORDING_FAIL,
	CAMERA_SWITCHED,
	TORCH_INFO,
	INVALID_STREAMING_URL,
	UNAUTHORIZED_STREAMING_URL,
	DESTROYED
}
