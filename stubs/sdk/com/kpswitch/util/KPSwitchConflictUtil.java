// Stand-in for JKeyboardPanelSwitch (com.kpswitch.*, the app's repackaged copy): a panel that takes the soft
// keyboard's place below an input.
package com.kpswitch.util;

import android.view.View;

public final class KPSwitchConflictUtil {
	public interface SwitchClickListener {
		/** switchToPanel: true when the panel was shown, false when the keyboard was. */
		void onClickSwitch(boolean switchToPanel);
	}

	private KPSwitchConflictUtil() {
	}

	/** A tap on the switch view shows the panel in place of the keyboard, or the keyboard in place of the panel. */
	public static void attach(final View panelLayout, View switchPanelKeyboardBtn, final View focusView,
			final SwitchClickListener listener) {
		if (switchPanelKeyboardBtn == null) {
			return;
		}
		switchPanelKeyboardBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean toPanel = panelLayout.getVisibility() != View.VISIBLE;
				if (toPanel) {
					showPanel(panelLayout);
				} else {
					showKeyboard(panelLayout, focusView);
				}
				if (listener != null) {
					listener.onClickSwitch(toPanel);
				}
			}
		});
	}

	public static void showPanel(View panelLayout) {
		panelLayout.setVisibility(View.VISIBLE);
		KeyboardUtil.hideKeyboard(panelLayout);
	}

	public static void showKeyboard(View panelLayout, View focusView) {
		panelLayout.setVisibility(View.GONE);
		if (focusView != null) {
			KeyboardUtil.showKeyboard(focusView);
		}
	}

	public static void hidePanelAndKeyboard(View panelLayout) {
		panelLayout.setVisibility(View.GONE);
		KeyboardUtil.hideKeyboard(panelLayout);
	}
}
