/*
 * Animates hearts floating up from the bottom of this layout. addHeart adds a HeartView, centred
 * at the bottom, and gives it its own three-second ValueAnimator. The animator moves the heart
 * along a cubic Bezier curve from its start spot to a random point on the top edge, fading it out.
 * The heart is removed when the animator ends. Hearts share only the Random and the heart size.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Random;

/**
 * Floating hearts: each {@link #addHeart()} sends a coloured heart up from the bottom centre
 * along a random curve, fading out as it rises.
 */
public class PeriscopeLayout extends RelativeLayout {

	/**
	 * One colour is picked at random for each heart.
	 */
	private static final int[] COLORS = {0xFFFF4F6A, 0xFFFFB300, 0xFF7C4DFF, 0xFF00BFA5, 0xFF40C4FF};

	private final Random mRandom = new Random();
	private int mHeartSize;

	public PeriscopeLayout(Context context) {
		this(context, null);
	}

	public PeriscopeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 24 dp in pixels, e.g. 48 at density 2.
		mHeartSize = (int) (24 * context.getResources().getDisplayMetrics().density);
	}

	/** Adds one heart; it removes itself when it reaches the top. */
	public void addHeart() {
		final HeartView heart = new HeartView(getContext(), COLORS[mRandom.nextInt(COLORS.length)]);
		LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
		lp.addRule(ALIGN_PARENT_BOTTOM, TRUE);
		lp.addRule(CENTER_HORIZONTAL, TRUE);
		addView(heart, lp);

		// Before the first layout the size is 0; taking at least the heart size keeps the random
		// ranges positive.
		final int width = Math.max(getWidth(), mHeartSize);
		final int height = Math.max(getHeight(), mHeartSize);
		// The heart's top-left corner at bottom centre, matching the layout rules, so translation
		// is point minus start.
		final PointF start = new PointF((width - mHeartSize) / 2f, height - mHeartSize);
		// Random x on the top edge. Math.max(1, …) is needed because nextInt requires a positive
		// bound.
		final PointF end = new PointF(mRandom.nextInt(Math.max(1, width - mHeartSize)), 0);
		// One control point lies in the lower half and one in the upper half, giving a rising
		// curve.
		final PointF c1 = new PointF(mRandom.nextInt(Math.max(1, width)), mRandom.nextInt(Math.max(1, height / 2)) + height / 2f);
		final PointF c2 = new PointF(mRandom.nextInt(Math.max(1, width)), mRandom.nextInt(Math.max(1, height / 2)));

		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(3000);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float t = (Float) animation.getAnimatedValue();
				float u = 1 - t;
				// Cubic Bezier: t = 0 gives start, t = 1 gives end.
				float x = u * u * u * start.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * end.x;
				float y = u * u * u * start.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * end.y;
				heart.setTranslationX(x - start.x);
				heart.setTranslationY(y - start.y);
				// Fades linearly, e.g. half transparent at t = 0.5.
				heart.setAlpha(1f - t);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				removeView(heart);
			}
		});
		animator.start();
	}

	private static class HeartView extends View {
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Path mPath = new Path();

		HeartView(Context context, int color) {
			super(context);
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.FILL);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			float w = getWidth();
			float h = getHeight();
			mPath.reset();
			// Starts at the bottom tip; the two curves mirror each other about the centre line,
			// meeting at the notch at a quarter height.
			mPath.moveTo(w / 2, h * 0.9f);
			mPath.cubicTo(-w * 0.1f, h * 0.45f, w * 0.2f, -h * 0.05f, w / 2, h * 0.25f);
			mPath.cubicTo(w * 0.8f, -h * 0.05f, w * 1.1f, h * 0.45f, w / 2, h * 0.9f);
			canvas.drawPath(mPath, mPaint);
		}
	}
}
