// Stand-in for the Qiniu PLDroidMediaStreaming SDK (camera push streaming; a device here: no camera, no encoder, no network).
package com.qiniu.pili.droid.streaming;

public class MicrophoneStreamingSetting {
	private boolean bluetoothSCOEnabled;

	public MicrophoneStreamingSetting setBluetoothSCOEnabled(boolean enabled) {
		this.bluetoothSCOEnabled = enabled;
		return this;
	}

	public boolean isBluetoothSCOEnabled() {
		return bluetoothSCOEnabled;
	}
}
