/*
 * Applies one of four page transition effects through a page transformer. It also keeps a map from
 * position to the adapter's page object, so the view for a position can be found among the pager's
 * children. The installed transformer reads mEffect and mFadeEnabled on every call, so later
 * changes to either show the next time pages move.
 */
package com.ixvavel.sixninexiu.lib.jazzypager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager with page transition effects. The adapter registers each page object with
 * {@link #setObjectForPosition(Object, int)} so {@link #findViewFromObject(int)} can find its view.
 */
public class JazzyViewPager extends ViewPager {

	public enum TransitionEffect {
		Standard,
		Accordion,
		ZoomIn,
		ZoomOut
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled;
	/**
	 * One entry per position; this class only adds or replaces entries.
	 */
	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTransitionEffect(TransitionEffect.Standard);
	}

	public TransitionEffect getTransitionEffect() {
		return mEffect;
	}

	public void setTransitionEffect(TransitionEffect effect) {
		// null falls back to Standard, and a transformer is always installed.
		mEffect = effect == null ? TransitionEffect.Standard : effect;
		setPageTransformer(false, new PageTransformer() {
			@Override
			public void transformPage(View page, float position) {
				transform(page, position);
			}
		});
	}

	public boolean getFadeEnabled() {
		return mFadeEnabled;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	private void transform(View page, float position) {
		// Clamped so pages more than one page away look the same as pages exactly one away.
		float p = Math.max(-1f, Math.min(1f, position));
		int width = page.getWidth();
		page.setPivotY(page.getHeight() / 2f);
		switch (mEffect) {
			case Accordion:
				// the page folds towards its outer edge as it leaves
				page.setPivotX(p < 0 ? 0 : width);
				// For example, p = −0.5 scales to 0.5 from the left edge and p = 0.3 to 0.7 from
				// the right edge; p = 0 keeps full width.
				page.setScaleX(p < 0 ? 1f + p : 1f - p);
				break;
			case ZoomIn:
				page.setPivotX(width / 2f);
				// At p = ±0.5 the page shrinks to 0.75; ZoomOut below grows it to 1.25.
				page.setScaleX(1f - Math.abs(p) * 0.5f);
				page.setScaleY(1f - Math.abs(p) * 0.5f);
				break;
			case ZoomOut:
				page.setPivotX(width / 2f);
				page.setScaleX(1f + Math.abs(p) * 0.5f);
				page.setScaleY(1f + Math.abs(p) * 0.5f);
				break;
			// Resets the scale so a return from another effect leaves no page resized.
			default:
				page.setScaleX(1f);
				page.setScaleY(1f);
				break;
		}
		// With fading on, alpha falls linearly to 0 at one page away.
		page.setAlpha(mFadeEnabled ? 1f - Math.abs(p) : 1f);
	}

	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(position, obj);
	}

	/** The child view showing the page object registered for the position, or null. */
	public View findViewFromObject(int position) {
		Object obj = mObjs.get(position);
		PagerAdapter adapter = getAdapter();
		if (obj == null || adapter == null) {
			return null;
		}
		// Linear search over the children currently attached; a page not yet created or already
		// removed gives null.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (adapter.isViewFromObject(child, obj)) {
				return child;
			}
		}
		return null;
	}
}
