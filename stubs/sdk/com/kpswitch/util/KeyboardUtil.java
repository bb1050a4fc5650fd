// Stand-in for JKeyboardPanelSwitch (com.kpswitch.*, the app's repackaged copy): a panel that takes the soft
// keyboard's place below an input.
package com.kpswitch.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.kpswitch.widget.KPSwitchPanelFrameLayout;

public final class KeyboardUtil {
	public interface OnKeyboardShowingListener {
		void onKeyboardShowing(boolean isShowing);
	}

	private KeyboardUtil() {
	}

	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		view.clearFocus();
	}

	/**
	 * Watches the activity's visible frame: when it shrinks by more than a fifth of the screen the keyboard is
	 * taken as showing; the listener hears each change (the keyboard starts hidden) and the panel gets the
	 * keyboard's height.
	 */
	public static ViewTreeObserver.OnGlobalLayoutListener attach(final Activity activity, final KPSwitchPanelFrameLayout target,
			final OnKeyboardShowingListener listener) {
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewTreeObserver.OnGlobalLayoutListener l = new ViewTreeObserver.OnGlobalLayoutListener() {
			private boolean showing;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				content.getWindowVisibleDisplayFrame(r);
				int screen = content.getRootView().getHeight();
				int keyboard = screen - r.bottom;
				boolean now = screen > 0 && keyboard > screen / 5;
				if (now && target != null) {
					target.refreshHeight(keyboard);
				}
				if (showing != now) {
					showing = now;
					if (listener != null) {
						listener.onKeyboardShowing(now);
					}
				}
			}
		};
		content.getViewTreeObserver().addOnGlobalLayoutListener(l);
		return l;
	}
}
