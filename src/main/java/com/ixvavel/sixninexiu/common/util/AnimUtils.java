package com.ixvavel.sixninexiu.common.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** Small view animations. */
public class AnimUtils {

	public static final long CLICK_ANIM_MS = 150;

	/** A short press effect: the view shrinks to 85% and springs back. */
	public static void playClickAnim(View view) {
		if (view == null) {
			return;
		}
		ScaleAnimation anim = new ScaleAnimation(1f, 0.85f, 1f, 0.85f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(CLICK_ANIM_MS / 2);
		anim.setRepeatCount(1);
		anim.setRepeatMode(Animation.REVERSE);
		view.startAnimation(anim);
	}
}
