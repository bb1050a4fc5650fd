package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * The music track of the trim panel: a row of bars standing for the song. Bars between the two
 * trim handles (left..right, in pixels of this view) are bright, the part of the selection that
 * has already played is coloured, and the rest is dim.
 */
public class MusicTrimView extends View {

	private static final int UNSELECTED = Color.parseColor("#66FFFFFF");
	private static final int SELECTED = Color.parseColor("#FFFFFFFF");
	private static final int PLAYED = Color.parseColor("#FF2F58");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Relative bar heights (0.3..1), fixed per view so the track keeps its shape. */
	private float[] bars;
	private int left;
	private int right = -1;
	private int progress;
	private boolean playing;

	public MusicTrimView(Context context) {
		super(context);
	}

	public MusicTrimView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Moves the selection to left..right and the play head to progress (all in pixels). */
	public void updateProgress(int left, int progress, int right) {
		this.left = left;
		this.right = right;
		this.progress = progress;
		invalidate();
	}

	/** Playback of the selection started. */
	public void startPlay() {
		playing = true;
		invalidate();
	}

	/** Same as {@link #startPlay()}. */
	public void start() {
		startPlay();
	}

	/** Playback stopped; the play head goes back to the selection's start. */
	public void resetPlay() {
		playing = false;
		progress = left;
		invalidate();
	}

	/** Same as {@link #resetPlay()}. */
	public void reset() {
		resetPlay();
	}

	public boolean isPlaying() {
		return playing;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float barWidth = 2 * density;
		float gap = 2 * density;
		int count = (int) (w / (barWidth + gap));
		if (bars == null || bars.length != count) {
			Random random = new Random(count);
			bars = new float[count];
			for (int i = 0; i < count; i++) {
				bars[i] = 0.3f + 0.7f * random.nextFloat();
			}
		}
		int selEnd = right < 0 ? w : right;
		for (int i = 0; i < count; i++) {
			float x = i * (barWidth + gap);
			float bh = bars[i] * h;
			float top = (h - bh) / 2f;
			if (x < left || x > selEnd) {
				paint.setColor(UNSELECTED);
			} else if (x <= progress) {
				paint.setColor(PLAYED);
			} else {
				paint.setColor(SELECTED);
			}
			canvas.drawRect(x, top, x + barWidth, top + bh, paint);
		}
	}
}
