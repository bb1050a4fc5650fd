package com.ixvavel.sixninexiu.common.callback;

/** Answer of an input dialog. */
public interface InputConfirmCallback {

	void onConfirm(String content);

	void onCancel();
}
