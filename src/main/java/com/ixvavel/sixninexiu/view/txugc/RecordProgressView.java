package com.ixvavel.sixninexiu.view.txugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording bar: how much of the maximum length has been recorded, as one segment per
 * recorded part with a gap between parts, and a tick at the minimum length. The part being
 * recorded grows with setProgress (total recorded ms); clipComplete ends it. selectLast marks the
 * last part for deletion (drawn in another colour) and deleteLast removes it.
 */
public class RecordProgressView extends View {

	private static final int COLOR_BG = Color.parseColor("#66000000");
	private static final int COLOR_PART = Color.parseColor("#FF2F58");
	private static final int COLOR_SELECTED = Color.parseColor("#FFB400");
	private static final int COLOR_MIN_TICK = Color.WHITE;

	private final Paint paint = new Paint();
	/** End time (total ms) of every finished part, in order. */
	private final List<Integer> partEnds = new ArrayList<Integer>();
	/** Total ms recorded, including the part being recorded. */
	private int progress;
	private boolean recording;
	private boolean lastSelected;
	private int minDuration = 5 * 1000;
	private int maxDuration = 60 * 1000;

	public RecordProgressView(Context context) {
		super(context);
	}

	public RecordProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMinDuration(int ms) {
		minDuration = ms;
		invalidate();
	}

	public void setMaxDuration(int ms) {
		if (ms > 0) {
			maxDuration = ms;
			invalidate();
		}
	}

	/** The total recorded time so far, in ms. */
	public void setProgress(int totalMs) {
		progress = Math.min(totalMs, maxDuration);
		recording = progress > lastEnd();
		lastSelected = false;
		invalidate();
	}

	/** The part being recorded has ended. */
	public void clipComplete() {
		if (progress > lastEnd()) {
			partEnds.add(progress);
		}
		recording = false;
		invalidate();
	}

	/** The number of recorded parts, the one being recorded included. */
	public int getProgressTimes() {
		return partEnds.size() + (recording ? 1 : 0);
	}

	/** Marks the last part as about to be deleted. */
	public void selectLast() {
		if (getProgressTimes() > 0) {
			lastSelected = true;
			invalidate();
		}
	}

	/** Removes the last part. */
	public void deleteLast() {
		if (recording) {
			recording = false;
		} else if (!partEnds.isEmpty()) {
			partEnds.remove(partEnds.size() - 1);
		}
		progress = lastEnd();
		lastSelected = false;
		invalidate();
	}

	public void release() {
		partEnds.clear();
		progress = 0;
		recording = false;
		lastSelected = false;
	}

	private int lastEnd() {
		return partEnds.isEmpty() ? 0 : partEnds.get(partEnds.size() - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		paint.setColor(COLOR_BG);
		canvas.drawRect(0, 0, w, h, paint);

		float gap = Math.max(1f, getResources().getDisplayMetrics().density);
		int start = 0;
		int parts = getProgressTimes();
		for (int i = 0; i < parts; i++) {
			int end = i < partEnds.size() ? partEnds.get(i) : progress;
			float left = w * (float) start / maxDuration;
			float right = w * (float) end / maxDuration - (i < partEnds.size() ? gap : 0);
			paint.setColor(lastSelected && i == parts - 1 ? COLOR_SELECTED : COLOR_PART);
			if (right > left) {
				canvas.drawRect(left, 0, right, h, paint);
			}
			start = end;
		}

		if (minDuration > 0 && minDuration < maxDuration) {
			float x = w * (float) minDuration / maxDuration;
			paint.setColor(COLOR_MIN_TICK);
			canvas.drawRect(x, 0, x + gap * 2, h, paint);
		}
	}
}
