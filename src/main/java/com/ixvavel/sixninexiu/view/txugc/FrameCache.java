package com.ixvavel.sixninexiu.view.txugc;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The video frames taken out of the video being edited or trimmed, in time order, shared by the
 * editing screens and their frame strips. Filled by {@link PreprocessManager}; cleared when a
 * screen starts or ends.
 */
public class FrameCache {

	/** One frame: its picture and its time in the video (ms). */
	public static class FrameItem {
		public Bitmap bitmap;
		public long time;

		public FrameItem(Bitmap bitmap, long time) {
			this.bitmap = bitmap;
			this.time = time;
		}
	}

	private static FrameCache instance;

	private final List<FrameItem> frames = new ArrayList<FrameItem>();

	private FrameCache() {
	}

	public static synchronized FrameCache getInstance() {
		if (instance == null) {
			instance = new FrameCache();
		}
		return instance;
	}

	/** Adds a frame; frames are kept ordered by time. */
	public synchronized void add(FrameItem item) {
		int i = frames.size();
		while (i > 0 && frames.get(i - 1).time > item.time) {
			i--;
		}
		frames.add(i, item);
	}

	/** A copy of the frames taken so far, in time order. */
	public synchronized List<FrameItem> getFrameList() {
		return new ArrayList<FrameItem>(frames);
	}

	/** Same as {@link #getFrameList()}. */
	public synchronized List<FrameItem> getFrames() {
		return getFrameList();
	}

	/** The pictures of the frames, in time order. */
	public synchronized List<Bitmap> getThumbnailList() {
		List<Bitmap> list = new ArrayList<Bitmap>(frames.size());
		for (FrameItem item : frames) {
			list.add(item.bitmap);
		}
		return list;
	}

	public synchronized int size() {
		return frames.size();
	}

	public synchronized void clear() {
		frames.clear();
	}
}
