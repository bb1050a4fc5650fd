/*
 * Holds one vertical LinearLayout as the ScrollView's only child. Each message becomes a white 12
 * sp TextView appended to it, the oldest lines are dropped once the count passes the limit, and a
 * posted task then scrolls to the bottom.
 */
package com.zalvotia.luckdraw;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The prize messages under the wheel: one line per draw, newest at the bottom, scrolled so the
 * newest is in view. Only the latest {@link #MAX_MESSAGES} are kept.
 */
public class LuckDrawMessageScrollView extends ScrollView {

	public static final int MAX_MESSAGES = 50;

	private LinearLayout container;

	public LuckDrawMessageScrollView(Context context) {
		super(context);
		init(context);
	}

	public LuckDrawMessageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		setVerticalScrollBarEnabled(false);
	}

	public void addMessage(String message) {
		// Null or empty messages add no line.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		TextView line = new TextView(getContext());
		line.setText(message);
		line.setTextColor(Color.WHITE);
		line.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		container.addView(line, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Removes from the top: at 51 lines, index 0 goes and 50 remain.
		while (container.getChildCount() > MAX_MESSAGES) {
			container.removeViewAt(0);
		}
		// Posted so the scroll runs after the next layout pass has measured the new line.
		post(new Runnable() {
			@Override
			public void run() {
				fullScroll(FOCUS_DOWN);
			}
		});
	}

	public int getMessageCount() {
		return container.getChildCount();
	}

	public void clear() {
		container.removeAllViews();
		scrollTo(0, 0);
	}
}
