// Stand-in for the Tencent LiteAV SDK editor's animated stickers (com.tencent.liteav.videoediter.filter.AnimatedPasters).
package com.tencent.liteav.videoediter.filter;

import com.tencent.ugc.TXVideoEditConstants;

public class AnimatedPasters {
	public static class AnimatedPasterItem {
		public String path;
		public float rotation;
		public TXVideoEditConstants.TXRect frame;
		public long startTime;
		public long endTime;
	}
}
