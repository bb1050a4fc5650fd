/*
 * Colours a pager title by scroll progress rather than by selection: onEnter blends from the
 * normal to the selected colour and onLeave blends back, using the colours that
 * SimplePagerTitleView holds.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;

/** A text title whose colour blends between normal and selected as its page is scrolled to or from. */
public class ColorTransitionPagerTitleView extends SimplePagerTitleView {

	/**
	 * ArgbEvaluator keeps no state, so one instance serves every title; evaluate returns Object,
	 * hence the Integer casts.
	 */
	private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

	public ColorTransitionPagerTitleView(Context context) {
		super(context);
	}

	@Override
	public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
		// At leavePercent 0.5 each ARGB channel sits halfway between the selected and the normal
		// colour.
		setTextColor((Integer) EVALUATOR.evaluate(leavePercent, mSelectedColor, mNormalColor));
	}

	@Override
	public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
		setTextColor((Integer) EVALUATOR.evaluate(enterPercent, mNormalColor, mSelectedColor));
	}

	/**
	 * Left empty so that a selection change does not snap the colour over the scroll blend.
	 */
	@Override
	public void onSelected(int index, int totalCount) {
	}

	@Override
	public void onDeselected(int index, int totalCount) {
	}
}
