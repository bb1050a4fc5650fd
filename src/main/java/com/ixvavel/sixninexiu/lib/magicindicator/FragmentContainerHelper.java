/*
 * Turns page selections into the three ViewPager-style callbacks for every attached
 * MagicIndicator, faking the scroll between pages with a ValueAnimator. Only one animation runs at
 * a time. A new selection cancels the running one and starts from the last selected index.
 */
package com.ixvavel.sixninexiu.lib.magicindicator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewPager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives {@link MagicIndicator}s from page selections alone (no scroll offsets from a pager):
 * a selection is played as an animated scroll from the last selected page to the new one.
 */
public class FragmentContainerHelper {

	private final List<MagicIndicator> mMagicIndicators = new ArrayList<MagicIndicator>();
	private ValueAnimator mScrollAnimator;
	private int mLastSelectedIndex;
	private int mDuration = 150;
	private Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

	public FragmentContainerHelper() {
	}

	public FragmentContainerHelper(MagicIndicator magicIndicator) {
		mMagicIndicators.add(magicIndicator);
	}

	public void attachMagicIndicator(MagicIndicator magicIndicator) {
		mMagicIndicators.add(magicIndicator);
	}

	public void handlePageSelected(int selectedIndex) {
		handlePageSelected(selectedIndex, true);
	}

	public void handlePageSelected(int selectedIndex, boolean smooth) {
		// Repeat selections are dropped; since the index starts at 0, an initial
		// handlePageSelected(0) sends nothing.
		if (mLastSelectedIndex == selectedIndex) {
			return;
		}
		boolean wasScrolling = false;
		if (mScrollAnimator != null) {
			wasScrolling = mScrollAnimator.isRunning();
			// Listeners are removed first because cancel still ends the animator, which would
			// otherwise send the old target and IDLE.
			mScrollAnimator.removeAllListeners();
			mScrollAnimator.cancel();
			mScrollAnimator = null;
		}
		final int from = mLastSelectedIndex;
		final int to = selectedIndex;
		mLastSelectedIndex = selectedIndex;
		dispatchPageSelected(to);
		if (!smooth) {
			dispatchPageScrolled(to, 0f);
			// An interrupted animation sent SETTLING without its IDLE, so that state is closed
			// here.
			if (wasScrolling) {
				dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
			return;
		}
		dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
		// Animates the fractional page between the two indices, in either direction.
		ValueAnimator animator = ValueAnimator.ofFloat(from, to);
		animator.setDuration(mDuration);
		animator.setInterpolator(mInterpolator);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation.getAnimatedValue();
				// Splits the value into page and fraction: going from 1 to 3, value 2.4 gives page
				// 2 with offset 0.4. The pixel offset passed on is always 0.
				int position = (int) Math.floor(value);
				dispatchPageScrolled(position, value - position);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// The end sends the exact target with no fraction, so indicators rest fully on it.
				dispatchPageScrolled(to, 0f);
				dispatchPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
			}
		});
		mScrollAnimator = animator;
		animator.start();
	}

	public int getLastSelectedIndex() {
		return mLastSelectedIndex;
	}

	public void setDuration(int duration) {
		// Applies to animations started after this call.
		mDuration = duration;
	}

	public void setInterpolator(Interpolator interpolator) {
		mInterpolator = interpolator == null ? new AccelerateDecelerateInterpolator() : interpolator;
	}

	private void dispatchPageSelected(int index) {
		for (MagicIndicator indicator : mMagicIndicators) {
			indicator.onPageSelected(index);
		}
	}

	private void dispatchPageScrolled(int position, float offset) {
		for (MagicIndicator indicator : mMagicIndicators) {
			indicator.onPageScrolled(position, offset, 0);
		}
	}

	private void dispatchPageScrollStateChanged(int state) {
		for (MagicIndicator indicator : mMagicIndicators) {
			indicator.onPageScrollStateChanged(state);
		}
	}
}
