package com.ixvavel.sixninexiu.common.callback;

/** Answer of an input/confirm dialog. */
public interface ConfirmCallback {

	void onConfirm(String text);

	void onCancel();
}
