package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The frame strip of the trim screen: {@link AutoLocateHorizontalView} without centring. Seven
 * frames fill the width from the left edge, so the strip lines up with the trim handles drawn over
 * it, and the reported position is the number of frames scrolled out on the left.
 */
public class AutoHorizontalView extends AutoLocateHorizontalView {

	/** Another name of {@link AutoLocateHorizontalView.SelectedPositionListener}. */
	public interface OnSelectedPositionChangedListener extends SelectedPositionListener {
	}

	public AutoHorizontalView(Context context) {
		super(context);
		setCenterSelected(false);
	}

	public AutoHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setCenterSelected(false);
	}
}
