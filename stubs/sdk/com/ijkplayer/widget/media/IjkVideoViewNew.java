// Stand-in for the ijkplayer sample video widget (com.ijkplayer.widget.media), the newer one: the
// IjkVideoView stand-in under this class name.
package com.ijkplayer.widget.media;

import android.content.Context;
import android.util.AttributeSet;

public class IjkVideoViewNew extends IjkVideoView {

	public IjkVideoViewNew(Context context) {
		super(context);
	}

	public IjkVideoViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IjkVideoViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
