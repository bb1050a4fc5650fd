// Stand-in for the Tencent LiteAV SDK editor timeline (com.tencent.liteav.videoediter.filter.Timeline): the
// position of the frame being rendered.
package com.tencent.liteav.videoediter.filter;

public class Timeline {
	private long timeUs;

	public long getTimeUs() {
		return timeUs;
	}

	public void setTimeUs(long timeUs) {
		this.timeUs = timeUs;
	}
}
