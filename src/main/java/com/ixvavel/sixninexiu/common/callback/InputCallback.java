package com.ixvavel.sixninexiu.common.callback;

/** Answer of an input dialog. */
public interface InputCallback {

	void onConfirm(String text);

	void onCancel();
}
