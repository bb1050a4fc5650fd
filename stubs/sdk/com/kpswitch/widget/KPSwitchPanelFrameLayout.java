// Stand-in for JKeyboardPanelSwitch (com.kpswitch.*, the app's repackaged copy): a panel that takes the soft
// keyboard's place below an input.
package com.kpswitch.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class KPSwitchPanelFrameLayout extends FrameLayout {
	private boolean ignoreRecommendHeight;
	private int keyboardHeight;

	public KPSwitchPanelFrameLayout(Context context) {
		super(context);
	}

	public KPSwitchPanelFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** When true the panel keeps its own height instead of the last keyboard height. */
	public void setIgnoreRecommendHeight(boolean ignore) {
		this.ignoreRecommendHeight = ignore;
	}

	/** Called with the keyboard height when it is measured. */
	public void refreshHeight(int height) {
		keyboardHeight = height;
		if (!ignoreRecommendHeight && height > 0 && getLayoutParams() != null && getLayoutParams().height != height) {
			getLayoutParams().height = height;
			requestLayout();
		}
	}
}
