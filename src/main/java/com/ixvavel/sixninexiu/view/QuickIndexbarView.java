package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The A-Z letter bar beside the city list. Touching or sliding over a letter reports it; the bar
 * reports when a touch starts (shown) and ends (hidden), so the screen can give it a background.
 * The letter of the list's current section is drawn highlighted.
 */
public class QuickIndexbarView extends View {

	public interface IndexBarListener {
		void onLetterSelected(String letter);

		void onShowChanged(boolean isShow);
	}

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private IndexBarListener listener;
	/** The letter under the finger, -1 when not touched. */
	private int touchIndex = -1;
	/** The highlighted letter (current section of the list). */
	private int changeIndex = -1;

	public QuickIndexbarView(Context context) {
		super(context);
		init();
	}

	public QuickIndexbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setmTouchIndexListener(IndexBarListener listener) {
		this.listener = listener;
	}

	/** Highlights the letter at this index (0 = A). */
	public void setChangeIndex(int index) {
		if (index != changeIndex) {
			changeIndex = index;
			invalidate();
		}
	}

	public int getChangeIndex() {
		return changeIndex;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) LETTERS.length;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cellHeight();
		if (cell <= 0) {
			return;
		}
		float x = getWidth() / 2f;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == changeIndex || i == touchIndex ? Color.parseColor("#FF2F58") : Color.parseColor("#666666"));
			float y = getPaddingTop() + cell * i + cell / 2f - (paint.descent() + paint.ascent()) / 2f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float cell = cellHeight();
		int index = cell > 0 ? (int) ((event.getY() - getPaddingTop()) / cell) : -1;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onShowChanged(true);
			}
			selectIndex(index);
			return true;
		case MotionEvent.ACTION_MOVE:
			selectIndex(index);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touchIndex = -1;
			invalidate();
			if (listener != null) {
				listener.onShowChanged(false);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void selectIndex(int index) {
		if (index < 0 || index >= LETTERS.length || index == touchIndex) {
			return;
		}
		touchIndex = index;
		changeIndex = index;
		invalidate();
		if (listener != null) {
			listener.onLetterSelected(LETTERS[index]);
		}
	}
}
