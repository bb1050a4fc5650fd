package com.ixvavel.sixninexiu.lib.jazzypager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.FrameLayout;

/**
 * Frame around one page of a {@link JazzyViewPager}; draws a thin outline while the page is
 * being moved by a transition, when outlines are on.
 */
public class OutlineContainer extends FrameLayout {

	private final Paint mOutlinePaint = new Paint();
	private boolean mOutlineEnabled;

	public OutlineContainer(Context context) {
		super(context);
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		mOutlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	public void setOutlineEnabled(boolean enabled) {
		mOutlineEnabled = enabled;
		invalidate();
	}

	public void setOutlineColor(int color) {
		mOutlinePaint.setColor(color);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOutlineEnabled) {
			float w = mOutlinePaint.getStrokeWidth() / 2;
			canvas.drawRect(w, w, getWidth() - w, getHeight() - w, mOutlinePaint);
		}
	}
}
