package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round thumb. A tap flips it and reports the
 * new state to its listener; setStatus/setGiftStatus set the state from code without reporting.
 * The flip happens in performClick, so a click listener set on the button does not stop it.
 */
public class MyToggleButton extends View {

	/**
	 * Told when a tap flips the switch. The callers' listeners use either of the two method names,
	 * so both are offered and both are called.
	 */
	public static abstract class OnToggleStateChangeListener {
		public void onToggleStateChange(boolean open) {
		}

		public void onToggleStateChanged(boolean open) {
		}
	}

	private static final int ON_COLOR = Color.parseColor("#FF2F58");
	private static final int OFF_COLOR = Color.parseColor("#D8D8D8");

	private boolean status;
	private OnToggleStateChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();

	public MyToggleButton(Context context) {
		super(context);
		init();
	}

	public MyToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	/** Sets the state without telling the listener. */
	public void setStatus(boolean status) {
		if (this.status != status) {
			this.status = status;
			invalidate();
		}
	}

	/** Same as {@link #setStatus(boolean)}. */
	public void setGiftStatus(boolean status) {
		setStatus(status);
	}

	public boolean getStatus() {
		return status;
	}

	public void setOnToggleStateChangeListener(OnToggleStateChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		status = !status;
		invalidate();
		if (listener != null) {
			listener.onToggleStateChange(status);
			listener.onToggleStateChanged(status);
		}
		return super.performClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			setPressed(true);
			return true;
		case MotionEvent.ACTION_UP:
			if (isPressed()) {
				setPressed(false);
				performClick();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		int w = resolveSize((int) (48 * density + 0.5f), widthMeasureSpec);
		int h = resolveSize((int) (26 * density + 0.5f), heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		if (w <= 0 || h <= 0) {
			return;
		}
		float left = getPaddingLeft();
		float top = getPaddingTop();
		float radius = h / 2f;
		track.set(left, top, left + w, top + h);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(status ? ON_COLOR : OFF_COLOR);
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = Math.max(2f, h / 12f);
		float thumbRadius = radius - inset;
		float cx = status ? left + w - radius : left + radius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(cx, top + radius, thumbRadius, paint);
	}
}
