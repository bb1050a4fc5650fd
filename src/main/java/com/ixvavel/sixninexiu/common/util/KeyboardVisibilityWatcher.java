/*
 * Detects the soft keyboard by watching global layout changes on the activity's first content
 * child. It posts "act_key_show" or "act_key_hide" on the EventBus only when the state flips.
 * listen creates a watcher that lives on through its registered layout listener. Checks run at
 * most once per 300 ms.
 */
package com.ixvavel.sixninexiu.common.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.ixvavel.sixninexiu.event.EventBus;

/**
 * 通过布局查看键盘的显示和隐藏
 */
public class KeyboardVisibilityWatcher {
	private int lastVisibleHeight;
	private boolean keyboardVisible = false;
	private long lastCheckTime = 0L;
	private View contentView;
	private FrameLayout.LayoutParams contentLayoutParams;
	
	public static void listen(final Activity an) {
		new KeyboardVisibilityWatcher(an);
	}

	private KeyboardVisibilityWatcher(Activity an) {
		FrameLayout content = (FrameLayout) an.findViewById(android.R.id.content);
		this.contentView = content.getChildAt(0);
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				long endtime = System.currentTimeMillis() ;

				// 不停的计算onglobalLayout的方法实际是很消耗CPU的，所以进行了简单的防抖动，300毫秒以内只算一次
				if( endtime - lastCheckTime >= 300) {
					lastCheckTime = endtime ;
					boolean visible = isKeyboardShowing();
					if (keyboardVisible != visible) {
						if (visible) {
							EventBus.getInstance().post("act_key_show", EventBus.DEFAULT_CODE, null);
						} else {
							EventBus.getInstance().post("act_key_hide", EventBus.DEFAULT_CODE, null);
						}
						keyboardVisible = visible;
					}
				}

			}
		});
		contentLayoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
	}

	/**
	 * Treats the keyboard as shown when the hidden part is more than a quarter of the root height.
	 * For example, a root of 1920 with 1100 visible leaves 820, which is more than 480, so the
	 * keyboard counts as shown.
	 */
	private boolean isKeyboardShowing() {
		int currentVisibleHeight = getVisibleHeight();
		if (currentVisibleHeight != lastVisibleHeight) {
			lastVisibleHeight = currentVisibleHeight;
			int screenHeight = contentView.getRootView().getHeight();
			int keypadHeight = screenHeight - currentVisibleHeight;
			return keypadHeight > (screenHeight / 4);
		}
		// 可见高度没有变化时键盘状态也不变
		return keyboardVisible;
	}

	/**
	 * Returns the height of the window area that is not covered by system windows such as the
	 * keyboard.
	 */
	private int getVisibleHeight() {
		Rect r = new Rect();
		contentView.getWindowVisibleDisplayFrame(r);
		return r.bottom - r.top;
	}

}
