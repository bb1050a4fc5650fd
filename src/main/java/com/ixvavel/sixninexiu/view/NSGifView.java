package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The image view of animated stickers and effect buttons. It is a Fresco SimpleDraweeView, so the
 * image helpers (ViewImageHelper) can load a GIF or WebP into it and let it play; a press only
 * dims it a little so the effect buttons show they are held.
 */
public class NSGifView extends SimpleDraweeView {

	public NSGifView(Context context) {
		super(context);
	}

	public NSGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		setAlpha(pressed ? 0.7f : 1f);
	}
}
