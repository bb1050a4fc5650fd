package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The root of a screen with a text input (window soft input mode adjustResize). When the soft
 * keyboard opens the window shrinks this layout, and when it closes the layout grows back; the
 * layout turns those height changes into keyboard show/hide calls on its listener.
 * <p>
 * A shrink of more than a quarter of the screen height is taken as the keyboard (the height lost
 * is the keyboard's height); smaller changes are ordinary layout changes.
 */
public class ResizeLayout extends RelativeLayout {

	/**
	 * Told about the keyboard. Screens override the callbacks they need; each event is sent under
	 * every name the screens use (e.g. onKeyboardShow(int), onKeyboardShown(int), onKeyboardShow()).
	 */
	public static abstract class KeyboardListener {
		/** Keyboard opened; h is its height in pixels. */
		public void onKeyboardShow(int h) {
		}

		public void onKeyboardShown(int keyboardHeight) {
		}

		public void onKeyboardShow() {
		}

		public void onKeyboardHeight(int height) {
		}

		/** The keyboard's height changed (opened, or resized while open); 0 when it closed. */
		public void onKeyboardChanged(int height) {
		}

		public void onKeyboardChanged() {
		}

		/** Keyboard closed. */
		public void onKeyboardHide() {
		}

		public void onKeyboardHidden() {
		}

		/** The layout changed size without the keyboard opening or closing. */
		public void onKeyboardIdle() {
		}

		/** Any size change of the layout. */
		public void onLayoutChanged() {
		}
	}

	/** Another name of {@link KeyboardListener}. */
	public static abstract class OnKeyboardShowListener extends KeyboardListener {
	}

	private KeyboardListener listener;
	/** Listener calls run after the layout pass that reported the change. */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean keyboardShown;
	private int keyboardHeight;
	/** The tallest height seen, i.e. the height without the keyboard. */
	private int fullHeight;

	public ResizeLayout(Context context) {
		super(context);
	}

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnKeyboardShowListener(KeyboardListener listener) {
		this.listener = listener;
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	public int getKeyboardHeight() {
		return keyboardHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (h > fullHeight || w != oldw) {
			// First layout, rotation or a taller window: this is the height without keyboard.
			fullHeight = h;
		}
		if (oldh == 0 || listener == null) {
			if (listener != null) {
				listener.onLayoutChanged();
			}
			return;
		}
		final KeyboardListener l = listener;
		int threshold = getResources().getDisplayMetrics().heightPixels / 4;
		int lost = fullHeight - h;
		if (lost > threshold) {
			boolean wasShown = keyboardShown;
			keyboardShown = true;
			keyboardHeight = lost;
			final int height = lost;
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onKeyboardChanged(height);
					l.onKeyboardChanged();
					l.onKeyboardHeight(height);
				}
			});
			if (!wasShown) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						l.onKeyboardShow(height);
						l.onKeyboardShown(height);
						l.onKeyboardShow();
					}
				});
			}
		} else if (keyboardShown) {
			keyboardShown = false;
			keyboardHeight = 0;
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onKeyboardChanged(0);
					l.onKeyboardChanged();
					l.onKeyboardHide();
					l.onKeyboardHidden();
				}
			});
		} else {
			handler.post(new Runnable() {
				@Override
				public void run() {
					l.onKeyboardIdle();
				}
			});
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				l.onLayoutChanged();
			}
		});
	}
}
