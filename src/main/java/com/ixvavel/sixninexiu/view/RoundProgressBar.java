/*
 * Keeps progress and max under the instance lock. setProgress clamps against the current max and
 * uses postInvalidate, so it can be called off the UI thread. onDraw paints a faint full circle,
 * then a round-capped arc over it from 12 o'clock, whose sweep is in proportion to progress/max.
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
 * A ring that fills clockwise from the top as the progress (0..max, max 100 by default) grows.
 */
public class RoundProgressBar extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int max = 100;
	private int progress;
	private int ringColor = Color.parseColor("#33FFFFFF");
	private int progressColor = Color.parseColor("#FF2F58");

	public RoundProgressBar(Context context) {
		super(context);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// Clamping uses the max in force at this call, and setMax does not re-clamp, so set max
		// before progress.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}

	public synchronized int getProgress() {
		return progress;
	}

	public synchronized void setMax(int max) {
		// A zero or negative max is ignored, which keeps the division in onDraw from dividing by
		// zero.
		if (max > 0) {
			this.max = max;
		}
	}

	public synchronized int getMax() {
		return max;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		// The stroke is a twelfth of the smaller side, at least 2 px; e.g. a 96 px square gives an
		// 8 px ring.
		float stroke = Math.max(2f, size / 12f);
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		// The radius is pulled in by half the stroke because a stroke is centred on its path; e.g.
		// 96/2 - 4 = 44 keeps the ring inside the view.
		float radius = size / 2f - stroke / 2f;

		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(ringColor);
		canvas.drawCircle(cx, cy, radius, paint);

		oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
		paint.setColor(progressColor);
		paint.setStrokeCap(Paint.Cap.ROUND);
		// A start angle of -90 is the top; e.g. progress 25 of 100 sweeps 90 degrees, to the 3
		// o'clock point.
		canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
	}
}
