/*
 * Each refresh call adds one white music-note TextView at the bottom centre and animates it for
 * two seconds. The note rises by the layout's height, drifts sideways, tilts toward the drift and
 * fades out, and is then removed. Notes rapidly requested overlap, since each has its own animator
 * set and nothing waits for the previous one.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * The "music is playing" corner of the video player: every refresh sends one music note up from
 * the bottom, drifting sideways and fading out, then removes it.
 */
public class SymbolLayout extends FrameLayout {

	private static final String[] SYMBOLS = {"\u266A", "\u266B", "\u2669", "\u266C"};
	private static final long DURATION = 2000;

	private final Random random = new Random();
	private int count;

	public SymbolLayout(Context context) {
		super(context);
	}

	public SymbolLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Adds one rising note. */
	public void refresh() {
		final TextView note = new TextView(getContext());
		// The counter walks the four symbols in turn: calls 1 to 5 show indexes 0, 1, 2, 3, 0.
		note.setText(SYMBOLS[count++ % SYMBOLS.length]);
		note.setTextColor(Color.WHITE);
		// setTextSize with a bare float is in sp, so sizes range from 14 to 19 sp.
		note.setTextSize(14 + random.nextInt(6));
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		addView(note, params);

		// Before the first layout the height is 0, so the note rises 100 dp instead; at density 3
		// that is 300 px.
		float rise = getHeight() > 0 ? getHeight() : 100 * getResources().getDisplayMetrics().density;
		// The offset lies between -0.3 and +0.3 of the width: width 200 with nextFloat 0.9 gives
		// 0.4 * 200 * 0.6 = 48 px to the right.
		float drift = (random.nextFloat() - 0.5f) * Math.max(getWidth(), 1) * 0.6f;
		AnimatorSet set = new AnimatorSet();
		set.playTogether(ObjectAnimator.ofFloat(note, "translationY", 0, -rise),
				ObjectAnimator.ofFloat(note, "translationX", 0, drift),
				ObjectAnimator.ofFloat(note, "alpha", 1f, 0f),
				ObjectAnimator.ofFloat(note, "rotation", 0, drift > 0 ? 30 : -30));
		set.setDuration(DURATION);
		set.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Removing the finished note keeps children from piling up across refreshes.
				removeView(note);
			}
		});
		set.start();
	}
}
