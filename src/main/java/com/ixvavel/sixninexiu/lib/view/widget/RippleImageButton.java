/*
 * ImageButton drawing a press ripple. On an enabled ACTION_DOWN, startRipple records the point and
 * runs a 300 ms animator. The animator grows the radius to the farthest corner and fades the alpha
 * from 90 to 0. onDraw paints that circle over the image.
 */
package com.ixvavel.sixninexiu.lib.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * An ImageButton that shows a ripple (a fading circle spreading from the touch point) when pressed.
 */
public class RippleImageButton extends ImageButton {

	private final Paint mRipplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float mRippleX;
	private float mRippleY;
	private float mRippleRadius;
	private int mRippleAlpha;
	private ValueAnimator mAnimator;

	public RippleImageButton(Context context) {
		this(context, null);
	}

	public RippleImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRipplePaint.setStyle(Paint.Style.FILL);
		mRipplePaint.setColor(0xFF888888);
		// Removes the default background.
		setBackgroundDrawable(null);
	}

	public void setRippleColor(int color) {
		mRipplePaint.setColor(color);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEnabled() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// The event is still passed to ImageButton, so clicks work as before.
			startRipple(event.getX(), event.getY());
		}
		return super.onTouchEvent(event);
	}

	private void startRipple(float x, float y) {
		mRippleX = x;
		mRippleY = y;
		// Distance to the farthest corner, so the full circle covers the view. A 100×60 view
		// touched at (20,10) gives hypot(80,50) ≈ 94.3.
		final float maxRadius = (float) Math.hypot(Math.max(x, getWidth() - x), Math.max(y, getHeight() - y));
		if (mAnimator != null) {
			// A new press restarts the ripple from zero.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(300);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				mRippleRadius = maxRadius * f;
				// Alpha runs from 90 to 0, out of 255.
				mRippleAlpha = (int) (90 * (1f - f));
				invalidate();
			}
		});
		mAnimator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mRippleAlpha > 0 && mRippleRadius > 0) {
			// Set on each draw, so a colour set through setRippleColor cannot bring back its own
			// alpha.
			mRipplePaint.setAlpha(mRippleAlpha);
			canvas.drawCircle(mRippleX, mRippleY, mRippleRadius, mRipplePaint);
		}
	}
}
