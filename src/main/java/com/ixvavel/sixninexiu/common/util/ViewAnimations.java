/*
 * Static helpers for one-shot view animations: slides with fades, arrow rotations, a spinning
 * loading indicator, a half turn and a fade-out. The ObjectAnimator helpers change the view's real
 * translationY, alpha or rotation. The arrow helpers use a RotateAnimation, which only changes
 * drawing and holds its last frame through fillAfter. Helpers that hide the view set it to GONE
 * when the animation ends, and none of them restore alpha or translation afterward.
 */
package com.ixvavel.sixninexiu.common.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.animation.RotateAnimation;

public class ViewAnimations {

	// 下移并淡入，结束后再下移一点
	public static void slideInFadeIn(final View view, float distance) {
		// The listener is added after start and runs transIn when the set ends. For example,
		// distance 100 moves translationY from 0 to 100 while fading in, then to 120 over another
		// 100 ms.
		AnimatorSet set = new AnimatorSet();
		final ObjectAnimator transOut = ObjectAnimator.ofFloat(view,
				"translationY", 0, distance);
		transOut.setDuration(300);
		final ObjectAnimator transIn = ObjectAnimator.ofFloat(view,
				"translationY", distance, distance + 20);
		transIn.setDuration(100);
		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
		alpha.setDuration(300);

		set.play(transOut).with(alpha);
		// A duration set on the AnimatorSet overrides each child's own duration, so both children
		// run for 300 ms.
		set.setDuration(300);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				transIn.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	// 旋转到135度并保持
	public static void expandArrow(View view) {
		// Rotates around the view's center from 0 to 135 degrees over 300 ms. Because the view's
		// rotation property is not changed, collapseArrow always starts its turn from 135 and does
		// not depend on this call having run.
		RotateAnimation rotateAnim = new RotateAnimation(0, 135,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(300);
		rotateAnim.setFillAfter(true);
		view.startAnimation(rotateAnim);
	}

	// 从135度旋转回0度并保持
	public static void collapseArrow(View view) {
		// Mirrors expandArrow, turning from 135 back to 0 around the center and keeping the final
		// frame.
		RotateAnimation rotateAnim = new RotateAnimation(135, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(300);
		rotateAnim.setFillAfter(true);
		view.startAnimation(rotateAnim);
	}

	// 上移并淡出，结束后隐藏
	public static void slideOutFadeOut(final View view, float distance) {
		// For example, distance 100 moves translationY from 100 to 0 while alpha drops from 1 to
		// 0, both over 300 ms. After that the view is GONE with alpha left at 0.
		AnimatorSet set = new AnimatorSet();
		final ObjectAnimator transOut = ObjectAnimator.ofFloat(view,
				"translationY", distance, 0);
		transOut.setDuration(300);

		ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
		alpha.setDuration(300);

		set.play(transOut).with(alpha);
		set.setDuration(300);
		set.start();
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
	}

	// 旋转效果
	@SuppressLint("NewApi")
	public static void spinLoading(final View view, final View loading,
			int repeat) {
		// Each turn takes 1000 ms, and the caller's repeat count adds extra turns, so repeat 2
		// gives three turns. The loading view is shown on start and hidden on end, and the end
		// callback also runs after a cancel.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0, 359);
		anim.setDuration(1000);
		anim.setRepeatCount(repeat);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				loading.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.start();
	}

	// 翻转效果
	public static void rotateHalfTurn(View view) {
		// Always starts from 0, so calling this again jumps back and spins to 180 instead of
		// turning back.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0, 180);
		anim.setDuration(280);
		anim.start();
	}
	
	//淡出效果
	public static void fadeOutAndHide(final View view) {
		// Fades from 1 to 0 over 280 ms and then sets GONE. Alpha stays at 0, so showing the view
		// again needs alpha reset as well as visibility.
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
		anim.setDuration(280);
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		anim.start();
	}
}
