package com.ixvavel.sixninexiu.view.txugc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The coloured marks of the effects laid on the timeline: one band per effect, from the time its
 * button was pressed to the time it was released, in the effect's colour. A mark is opened with
 * startMark and grows with the video time until endMark. The view spans the whole strip
 * ({@link VideoProgressController#getDisplayWidth()}) and is moved with it by the controller.
 */
public class ColorfulProgress extends View {

	/** One effect band. */
	public static class MotionMark {
		public long startTimeMs;
		public long endTimeMs;
		public int color;
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<MotionMark> marks = new ArrayList<MotionMark>();
	private MotionMark openMark;
	private VideoProgressController controller;
	private int viewWidth;
	private int viewHeight;

	public ColorfulProgress(Context context) {
		super(context);
		paint.setStyle(Paint.Style.FILL);
	}

	void setVideoProgressController(VideoProgressController controller) {
		this.controller = controller;
	}

	/** The size of the band area: the strip's length and the timeline's height. */
	public void setWidthHeight(int width, int height) {
		this.viewWidth = width;
		this.viewHeight = height;
		ViewGroup.LayoutParams lp = getLayoutParams();
		if (lp != null) {
			lp.width = width;
			lp.height = height;
			setLayoutParams(lp);
		}
		invalidate();
	}

	int getViewHeight() {
		return viewHeight;
	}

	/** Opens a mark in this colour at the current time. */
	public void startMark(int color) {
		MotionMark mark = new MotionMark();
		mark.color = color;
		mark.startTimeMs = currentTime();
		mark.endTimeMs = mark.startTimeMs;
		marks.add(mark);
		openMark = mark;
		invalidate();
	}

	/** Closes the open mark at the current time. */
	public void endMark() {
		if (openMark != null) {
			openMark.endTimeMs = Math.max(openMark.startTimeMs, currentTime());
			openMark = null;
			invalidate();
		}
	}

	public int getMarkListSize() {
		return marks.size();
	}

	/** Removes the newest mark and returns it, or null when there is none. */
	public MotionMark deleteLastMark() {
		if (marks.isEmpty()) {
			return null;
		}
		MotionMark mark = marks.remove(marks.size() - 1);
		if (mark == openMark) {
			openMark = null;
		}
		invalidate();
		return mark;
	}

	/** Called by the controller when the time moves; an open mark grows up to it. */
	void updateCurrentTime(long timeMs) {
		if (openMark != null && timeMs >= openMark.startTimeMs) {
			openMark.endTimeMs = timeMs;
			invalidate();
		}
	}

	private long currentTime() {
		return controller != null ? controller.getCurrentTimeMs() : 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (controller == null) {
			return;
		}
		int width = viewWidth > 0 ? viewWidth : getWidth();
		long total = controller.getTotalDurationMs();
		float h = getHeight();
		for (MotionMark mark : marks) {
			float left = width * (float) mark.startTimeMs / total;
			float right = width * (float) mark.endTimeMs / total;
			paint.setColor(mark.color);
			canvas.drawRect(left, 0, Math.max(right, left + 1), h, paint);
		}
	}
}
