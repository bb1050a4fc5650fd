package com.ixvavel.sixninexiu.common.callback;

/** Told about the scroll position of a page and the page picked. */
public interface IndexListener {

	void onIndexChanged(int index, int pos);

	void onIndexSelected(int index);
}
