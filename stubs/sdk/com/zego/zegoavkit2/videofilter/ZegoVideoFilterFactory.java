// Stand-in for the ZEGO external video filter API (com.zego.zegoavkit2.videofilter): the filter hooks; no frames
// are captured here, so a registered filter is only called when something drives it.
package com.zego.zegoavkit2.videofilter;

public abstract class ZegoVideoFilterFactory {
	protected abstract ZegoVideoFilter create();

	protected abstract void destroy(ZegoVideoFilter filter);
}
