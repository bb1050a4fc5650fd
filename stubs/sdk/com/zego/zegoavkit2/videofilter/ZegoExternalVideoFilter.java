// Stand-in for the ZEGO external video filter API (com.zego.zegoavkit2.videofilter): the filter hooks; no frames
// are captured here, so a registered filter is only called when something drives it.
package com.zego.zegoavkit2.videofilter;

/** Where the SDK keeps the filter factory of each channel. */
public final class ZegoExternalVideoFilter {
	private static final ZegoVideoFilterFactory[] FACTORIES = new ZegoVideoFilterFactory[4];

	private ZegoExternalVideoFilter() {
	}

	public static synchronized boolean setVideoFilterFactory(ZegoVideoFilterFactory factory, int channel) {
		if (channel < 0 || channel >= FACTORIES.length) {
			return false;
		}
		FACTORIES[channel] = factory;
		return true;
	}

	public static synchronized ZegoVideoFilterFactory getVideoFilterFactory(int channel) {
		return channel < 0 || channel >= FACTORIES.length ? null : FACTORIES[channel];
	}
}
