package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.view.ViewStub;

/**
 * The chat input bar of the anchor's own live screen: {@link ChatInputPanel} with the member names
 * that screen uses.
 */
public class ChatInputManager extends ChatInputPanel {

	public ChatInputManager(Activity activity, ViewStub inputStub, LiveRoomHost host, InputHideCallback hideCallback) {
		super(activity, inputStub, host, hideCallback);
	}

	/** shows the bar (broadcast: open in loudspeaker mode; keepKeyboard: don't focus/raise the keyboard) */
	public void showInput(boolean broadcast, boolean keepKeyboard) {
		showInputWithFocus(broadcast, keepKeyboard);
	}

	/** "say to NAME" hint of the input */
	public void setTargetName(String name) {
		updateHint(name);
	}
}
