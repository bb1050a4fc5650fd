/*
 * Clips the canvas to the largest circle that fits the view, fills it from the bottom with a shape
 * whose top edge is a sine wave at the height set by progress, then strokes the rim outside the
 * clip. While the fill is partial and the view is shown, onDraw schedules its own redraw every 40
 * ms and shifts the phase, so the water moves.
 */
package com.ixvavel.sixninexiu.view.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle that fills with moving water up to the progress percent (0..100).
 */
public class WaveView extends View {

	private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path wavePath = new Path();
	private final Path clipPath = new Path();
	private int progress;
	/** Horizontal phase of the wave, advanced on every frame while the view is shown. */
	private float phase;

	public WaveView(Context context) {
		super(context);
		init();
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		wavePaint.setStyle(Paint.Style.FILL);
		wavePaint.setColor(Color.parseColor("#CCFF2F58"));
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(2f);
		borderPaint.setColor(Color.parseColor("#FF2F58"));
	}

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
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float radius = Math.min(w, h) / 2f;
		float cx = w / 2f;
		float cy = h / 2f;

		canvas.save();
		clipPath.reset();
		clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.clipPath(clipPath);

		if (progress > 0) {
			// The level falls from the circle's bottom (cy + radius) to its top as progress rises:
			// with radius 100, cy 100 and progress 25, level = 100 + 100 - 50 = 150.
			float level = cy + radius - 2 * radius * progress / 100f;
			// At 100 the surface is flat, so a full circle shows no wave edge.
			float amplitude = progress >= 100 ? 0 : radius / 10f;
			wavePath.reset();
			wavePath.moveTo(0, h);
			// One full wavelength spans the width, sampled every 2 px; lineTo(w, h) afterwards
			// closes the shape down the right edge even when w is odd.
			for (int x = 0; x <= w; x += 2) {
				float y = level + (float) (amplitude * Math.sin(2 * Math.PI * x / w + phase));
				wavePath.lineTo(x, y);
			}
			wavePath.lineTo(w, h);
			wavePath.close();
			canvas.drawPath(wavePath, wavePaint);
		}
		canvas.restore();
		canvas.drawCircle(cx, cy, radius - 1, borderPaint);

		// Outside this range the redraw loop stops; the next setProgress call starts it again
		// through invalidate.
		if (progress > 0 && progress < 100 && isShown()) {
			phase += 0.15f;
			postInvalidateDelayed(40);
		}
	}
}
