// Stand-in for the Tencent LiteAV SDK base (com.tencent.rtmp.TXLiveBase): reports the stand-in's version.
package com.tencent.rtmp;

public final class TXLiveBase {
	private TXLiveBase() {
	}

	public static String getSDKVersionStr() {
		return "0.0.0-standin";
	}
}
