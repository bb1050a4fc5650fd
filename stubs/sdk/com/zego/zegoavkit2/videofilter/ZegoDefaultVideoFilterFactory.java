// Stand-in for the ZEGO external video filter API (com.zego.zegoavkit2.videofilter): the filter hooks; no frames
// are captured here, so a registered filter is only called when something drives it.
package com.zego.zegoavkit2.videofilter;

/** Hands out the one filter set on it. */
public class ZegoDefaultVideoFilterFactory extends ZegoVideoFilterFactory {
	public static final ZegoDefaultVideoFilterFactory sFactory = new ZegoDefaultVideoFilterFactory();

	private ZegoVideoFilter filter;

	public void setZegoVideoFilter(ZegoVideoFilter filter) {
		this.filter = filter;
	}

	@Override
	protected ZegoVideoFilter create() {
		return filter;
	}

	@Override
	protected void destroy(ZegoVideoFilter f) {
	}
}
