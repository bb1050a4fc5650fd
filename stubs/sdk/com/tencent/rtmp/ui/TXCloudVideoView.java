// Stand-in for the Tencent LiteAV SDK video view (com.tencent.rtmp.ui): a plain FrameLayout; nothing is rendered.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
	private boolean hardwareDecode;

	public TXCloudVideoView(Context context) {
		super(context);
	}

	public TXCloudVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void enableHardwareDecode(boolean enable) {
		this.hardwareDecode = enable;
	}
}
