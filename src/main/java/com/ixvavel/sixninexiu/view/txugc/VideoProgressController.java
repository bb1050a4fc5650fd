package com.ixvavel.sixninexiu.view.txugc;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Ties the effects timeline ({@link VideoProgressView}) to the video's time. Setting a time
 * scrolls the strip so that time sits under the middle line; a drag of the strip by the user
 * turns into seek calls with the time under the line, and a seek-finish call when the drag ends.
 * Effect marks added with {@link #addColorfulProgress(ColorfulProgress)} scroll with the strip and
 * grow with the time while a mark is open.
 */
public class VideoProgressController {

	public interface ProgressSeekListener {
		/** The user dragged the strip; currentTimeMs is now under the middle line. */
		void onVideoProgressSeek(long currentTimeMs);

		/** The user let go of the strip. */
		void onVideoProgressSeekFinish(long currentTimeMs);
	}

	private final long totalDurationMs;
	private VideoProgressView progressView;
	private ProgressSeekListener seekListener;
	private final List<ColorfulProgress> colorfulProgresses = new ArrayList<ColorfulProgress>();
	private int viewWidth;
	private long currentTimeMs;
	/** Pixels the strip is scrolled from time 0. */
	private int scrolledX;
	private boolean userDragging;
	/** True while the strip scrolls because setCurrentTimeMs asked it to. */
	private boolean scrollingByCode;

	public VideoProgressController(long totalDurationMs) {
		this.totalDurationMs = Math.max(1, totalDurationMs);
	}

	public void setVideoProgressView(VideoProgressView view) {
		this.progressView = view;
		RecyclerView recycler = view.getRecyclerView();
		recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					userDragging = true;
				} else if (newState == RecyclerView.SCROLL_STATE_IDLE && userDragging) {
					userDragging = false;
					if (seekListener != null) {
						seekListener.onVideoProgressSeekFinish(currentTimeMs);
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				scrolledX += dx;
				moveMarks();
				if (scrollingByCode) {
					return;
				}
				currentTimeMs = timeForOffset(scrolledX);
				updateOpenMarks();
				if (seekListener != null) {
					seekListener.onVideoProgressSeek(currentTimeMs);
				}
			}
		});
	}

	public void setVideoProgressSeekListener(ProgressSeekListener listener) {
		this.seekListener = listener;
	}

	public void setViewWidth(int width) {
		this.viewWidth = width;
	}

	/** The length of the whole strip in pixels (what a mark view must span). */
	public int getDisplayWidth() {
		if (progressView != null) {
			int w = progressView.getThumbnailDisplayWidth();
			if (w > 0) {
				return w;
			}
		}
		return viewWidth;
	}

	public long getTotalDurationMs() {
		return totalDurationMs;
	}

	public long getCurrentTimeMs() {
		return currentTimeMs;
	}

	/** Moves the strip so that this time is under the middle line. */
	public void setCurrentTimeMs(long timeMs) {
		currentTimeMs = Math.max(0, Math.min(totalDurationMs, timeMs));
		updateOpenMarks();
		if (progressView == null) {
			return;
		}
		int target = offsetForTime(currentTimeMs);
		int dx = target - scrolledX;
		if (dx != 0) {
			scrollingByCode = true;
			progressView.getRecyclerView().scrollBy(dx, 0);
			scrollingByCode = false;
		}
	}

	public void addColorfulProgress(ColorfulProgress progress) {
		progress.setVideoProgressController(this);
		colorfulProgresses.add(progress);
		if (progressView != null) {
			progressView.addOverlay(progress, getDisplayWidth(), progress.getViewHeight());
		}
		moveMarks();
	}

	int offsetForTime(long timeMs) {
		return (int) (getDisplayWidth() * timeMs / totalDurationMs);
	}

	long timeForOffset(int offset) {
		int width = getDisplayWidth();
		if (width <= 0) {
			return 0;
		}
		long t = totalDurationMs * offset / width;
		return Math.max(0, Math.min(totalDurationMs, t));
	}

	/** Keeps the marks over the strip: time 0 is at the middle line when nothing is scrolled. */
	private void moveMarks() {
		if (progressView == null) {
			return;
		}
		float x = progressView.getViewWidth() / 2f - scrolledX;
		for (ColorfulProgress p : colorfulProgresses) {
			p.setTranslationX(x);
		}
	}

	private void updateOpenMarks() {
		for (ColorfulProgress p : colorfulProgresses) {
			p.updateCurrentTime(currentTimeMs);
		}
	}
}
