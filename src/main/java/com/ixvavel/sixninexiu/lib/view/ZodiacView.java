package com.ixvavel.sixninexiu.lib.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

/**
 * The zodiac wheel: an outer and an inner ring of twelve signs under a pointer at the top.
 * {@link #startSpin()} turns both rings; {@link #showResult(int, int)} slows them down until the
 * inner and outer positions given stop under the pointer, then tells the listener.
 */
public class ZodiacView extends View {

	public interface OnZodiacFinishListener {
		void onFinish();
	}

	private static final String[] SIGNS = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
	private static final int[] COLORS = {0xFFE57373, 0xFFFFB74D, 0xFFFFF176, 0xFF81C784, 0xFF4FC3F7, 0xFF9575CD};
	private static final float STEP = 360f / 12;
	private static final float SPIN_SPEED = 0.72f; // degrees per millisecond

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final Path mPointer = new Path();
	private float mOuterAngle;
	private float mInnerAngle;
	private ValueAnimator mAnimator;
	private boolean mSpinning;
	private int mInnerResult = -1;
	private int mOuterResult = -1;
	private OnZodiacFinishListener mListener;

	public ZodiacView(Context context) {
		this(context, null);
	}

	public ZodiacView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setZodiacFinish(OnZodiacFinishListener listener) {
		mListener = listener;
	}

	public boolean isSpinning() {
		return mSpinning;
	}

	/** The position (0..11) under the pointer on the inner ring, when stopped. */
	public int getInnerResult() {
		return mInnerResult;
	}

	/** The position (0..11) under the pointer on the outer ring, when stopped. */
	public int getOuterResult() {
		return mOuterResult;
	}

	/** Starts turning both rings (the outer one clockwise, the inner one the other way). */
	public void startSpin() {
		cancel();
		mSpinning = true;
		mInnerResult = -1;
		mOuterResult = -1;
		final float outerStart = mOuterAngle;
		final float innerStart = mInnerAngle;
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(1000);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.setRepeatCount(ValueAnimator.INFINITE);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float turned = animation.getCurrentPlayTime() * SPIN_SPEED;
				mOuterAngle = normalize(outerStart + turned);
				mInnerAngle = normalize(innerStart - turned);
				invalidate();
			}
		});
		mAnimator.start();
	}

	/** Stops the rings with inner position {@code inner} and outer position {@code outer} at the top. */
	public void showResult(final int inner, final int outer) {
		cancel();
		mSpinning = true;
		final float outerStart = mOuterAngle;
		final float innerStart = mInnerAngle;
		// the ring angle that puts a position under the pointer is -position * STEP
		final float outerEnd = outerStart + 720f + positive(-outer * STEP - outerStart);
		final float innerEnd = innerStart - 720f - positive(innerStart + inner * STEP);
		mAnimator = ValueAnimator.ofFloat(0f, 1f);
		mAnimator.setDuration(3000);
		mAnimator.setInterpolator(new DecelerateInterpolator(2f));
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float f = (Float) animation.getAnimatedValue();
				mOuterAngle = outerStart + (outerEnd - outerStart) * f;
				mInnerAngle = innerStart + (innerEnd - innerStart) * f;
				invalidate();
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mOuterAngle = normalize(-outer * STEP);
				mInnerAngle = normalize(-inner * STEP);
				mSpinning = false;
				mInnerResult = ((inner % 12) + 12) % 12;
				mOuterResult = ((outer % 12) + 12) % 12;
				mAnimator = null;
				invalidate();
				if (mListener != null) {
					mListener.onFinish();
				}
			}
		});
		mAnimator.start();
	}

	private void cancel() {
		if (mAnimator != null) {
			ValueAnimator animator = mAnimator;
			mAnimator = null;
			animator.removeAllListeners();
			animator.cancel();
		}
	}

	private static float normalize(float angle) {
		float a = angle % 360f;
		return a < 0 ? a + 360f : a;
	}

	private static float positive(float angle) {
		return normalize(angle);
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mAnimator != null) {
			mAnimator.end();
		}
		cancel();
		mSpinning = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float outerR = size / 2f * 0.92f;
		float innerR = outerR * 0.6f;
		drawRing(canvas, cx, cy, outerR, mOuterAngle, 0);
		drawRing(canvas, cx, cy, innerR, mInnerAngle, 3);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, innerR * 0.35f, mPaint);
		// pointer at the top
		mPointer.reset();
		mPointer.moveTo(cx - size * 0.04f, cy - size / 2f);
		mPointer.lineTo(cx + size * 0.04f, cy - size / 2f);
		mPointer.lineTo(cx, cy - outerR + size * 0.06f);
		mPointer.close();
		mPaint.setColor(Color.RED);
		canvas.drawPath(mPointer, mPaint);
	}

	private void drawRing(Canvas canvas, float cx, float cy, float radius, float angle, int colorShift) {
		mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
		mTextPaint.setTextSize(radius * 0.16f);
		for (int i = 0; i < 12; i++) {
			// position i is centred at the top (-90 degrees) when angle == -i * STEP
			float center = -90f + angle + i * STEP;
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(COLORS[(i + colorShift) % COLORS.length]);
			canvas.drawArc(mRect, center - STEP / 2, STEP, true, mPaint);
			double rad = Math.toRadians(center);
			float tx = cx + (float) (Math.cos(rad) * radius * 0.78f);
			float ty = cy + (float) (Math.sin(rad) * radius * 0.78f) + mTextPaint.getTextSize() / 3;
			canvas.drawText(SIGNS[i], tx, ty, mTextPaint);
		}
	}
}
