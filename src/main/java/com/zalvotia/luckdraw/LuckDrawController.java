package com.zalvotia.luckdraw;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * The prize wheel laid over the barrel: eight places round a 3x3 square, lit one after another.
 * setStopRoter(false) starts the light running; setStopPlace tells where it must stop (the
 * server's 1-based place). The light then runs one more full round, slowing down, and stops on
 * that place; then the finish listener is called once and the wheel counts as finished again.
 * reset() stops it at once without calling the listener.
 */
public class LuckDrawController extends View {

	/** Called once when the light has stopped on the place asked for. */
	public static abstract class FinishListener {
		public abstract void onFinish();
	}

	/** Places round the square. */
	public static final int PLACE_COUNT = 8;
	/** Grid cell of each place, clockwise from the top left: {column, row}. */
	private static final int[][] CELLS = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}};
	/** Step time while running at full speed, and the extra time per step while slowing down. */
	private static final int FAST_STEP_MS = 60;
	private static final int SLOW_STEP_MS = 25;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint cellPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint lightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();
	private final int viewWidth;

	private FinishListener finishListener;
	private boolean finished = true;
	private boolean running;
	/** The lit place, -1 for none. */
	private int current = -1;
	/** Steps left before stopping, -1 while no stop place is known. */
	private int stepsLeft = -1;
	private int stopPlace = -1;

	private final Runnable stepRunnable = new Runnable() {
		@Override
		public void run() {
			step();
		}
	};

	public LuckDrawController(Activity activity, int width) {
		super(activity);
		this.viewWidth = width;
		cellPaint.setStyle(Paint.Style.STROKE);
		cellPaint.setStrokeWidth(2f);
		cellPaint.setColor(Color.parseColor("#55FFFFFF"));
		lightPaint.setStyle(Paint.Style.FILL);
		lightPaint.setColor(Color.parseColor("#99FFD200"));
	}

	public void setFinishListener(FinishListener listener) {
		this.finishListener = listener;
	}

	public boolean isFinished() {
		return finished;
	}

	/** The place the light is on, 1-based, or 0 while none is lit. */
	public int getCurrentPlace() {
		return current + 1;
	}

	/** false starts the light running (until a stop place is given); true stops it where it is. */
	public void setStopRoter(boolean stop) {
		if (stop) {
			halt();
			finished = true;
			invalidate();
			return;
		}
		finished = false;
		stopPlace = -1;
		stepsLeft = -1;
		if (!running) {
			running = true;
			if (current < 0) {
				current = 0;
			}
			invalidate();
			handler.postDelayed(stepRunnable, FAST_STEP_MS);
		}
	}

	/**
	 * Where the running light must stop: place 1..8 (other numbers wrap round). If the wheel is not
	 * running it starts now.
	 */
	public void setStopPlace(int place) {
		int target = place >= 1 ? (place - 1) % PLACE_COUNT : (((place - 1) % PLACE_COUNT) + PLACE_COUNT) % PLACE_COUNT;
		if (!running) {
			setStopRoter(false);
		}
		stopPlace = target;
		// One more full round, then on to the target.
		stepsLeft = PLACE_COUNT + ((target - current) % PLACE_COUNT + PLACE_COUNT) % PLACE_COUNT;
	}

	/** Stops at once, puts the light out and forgets the listener and the stop place. */
	public void reset() {
		halt();
		finished = true;
		current = -1;
		stopPlace = -1;
		stepsLeft = -1;
		finishListener = null;
		invalidate();
	}

	private void halt() {
		running = false;
		handler.removeCallbacks(stepRunnable);
	}

	private void step() {
		if (!running) {
			return;
		}
		current = (current + 1) % PLACE_COUNT;
		invalidate();
		if (stepsLeft > 0) {
			stepsLeft--;
		}
		if (stepsLeft == 0 && current == stopPlace) {
			halt();
			finished = true;
			FinishListener listener = finishListener;
			if (listener != null) {
				listener.onFinish();
			}
			return;
		}
		int delay = FAST_STEP_MS;
		if (stepsLeft >= 0 && stepsLeft < PLACE_COUNT) {
			// Slowing down over the last round.
			delay += (PLACE_COUNT - stepsLeft) * SLOW_STEP_MS;
		}
		handler.postDelayed(stepRunnable, delay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(viewWidth, widthMeasureSpec);
		int h = resolveSize(viewWidth / 2, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		halt();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w <= 0 || h <= 0) {
			return;
		}
		float side = Math.min(w * 0.6f, h * 0.8f);
		float cell = side / 3f;
		float left = (w - side) / 2f;
		float top = (h - side) / 2f;
		float inset = cell * 0.08f;
		for (int i = 0; i < PLACE_COUNT; i++) {
			rect.set(left + CELLS[i][0] * cell + inset, top + CELLS[i][1] * cell + inset,
					left + (CELLS[i][0] + 1) * cell - inset, top + (CELLS[i][1] + 1) * cell - inset);
			if (i == current) {
				canvas.drawRoundRect(rect, inset, inset, lightPaint);
			}
			canvas.drawRoundRect(rect, inset, inset, cellPaint);
		}
	}
}
