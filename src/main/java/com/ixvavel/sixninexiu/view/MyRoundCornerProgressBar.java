/*
 * Draws a rounded track in the padded area, then a second rounded rectangle over it whose width
 * follows the stored percentage. setProgress clamps the value and asks for a redraw, and onDraw
 * reads it on the next frame.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal bar with round ends, filled from the left to progress percent (0..100).
 */
public class MyRoundCornerProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private int progress;
	private int backgroundColor = Color.parseColor("#E5E5E5");
	private int progressColor = Color.parseColor("#FF2F58");

	public MyRoundCornerProgressBar(Context context) {
		super(context);
	}

	public MyRoundCornerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Out-of-range values are clamped rather than rejected, e.g. 150 becomes 100 and -5 becomes 0,
	 * so the fill never runs past the track.
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}
		this.progress = progress;
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		// A corner radius of half the height turns both ends into semicircles.
		float radius = h / 2f;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		rect.set(left, top, left + w, top + h);
		canvas.drawRoundRect(rect, radius, radius, paint);
		if (progress > 0) {
			// A sliver narrower than the bar's height would draw as a squashed circle.
			float filled = Math.max(h, w * progress / 100f);
			paint.setColor(progressColor);
			// Example: w=200, h=20 and progress 5 give 10, which is raised to 20, so a tiny
			// progress shows as a full circle at the left end.
			rect.set(left, top, left + filled, top + h);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
	}
}
