/*
 * Slides its first child sideways like a switch thumb, using offsets captured on the first layout
 * pass. onClick flips checked and animates the child for 150 ms, while setChecked moves it at once
 * without changing selection. If checked is set before layout, the end position is applied once
 * the offsets are known.
 */
package com.ixvavel.sixninexiu.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Checkable;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class ToggleLayout extends LinearLayout implements Checkable
{
	private boolean checked = false;
	private int layoutWidth;
	private int childWidth = 0;
	private int paddingStart = 0;
	private int startOffset = 0;
	private int endOffset = 0;

	public ToggleLayout(Context context)
	{
		super(context);
		initMeasurements();
	}

	public ToggleLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// Captures the offsets once the first layout pass is done.
		initMeasurements();
	}

	public ToggleLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initMeasurements();
	}

	/**
	 * This is empty, so Checkable.toggle leaves checked unchanged; onClick is what flips the
	 * state.
	 */
	@Override
	public void toggle()
	{
	}

	private void initMeasurements()
	{
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{

			@Override
			public void onGlobalLayout()
			{
				layoutWidth = getWidth();
				if (getChildCount() > 0)
				{
					View child = getChildAt(0);
					childWidth = child.getWidth();
				}
				paddingStart = getPaddingLeft();
				startOffset = paddingStart;
				// Example: width 200, child 80 and left padding 10 give endOffset 200 - 80 - 20 =
				// 100.
				endOffset = layoutWidth - childWidth - paddingStart * 2;
				if (checked && getChildCount() > 0)
				{
					getChildAt(0).setTranslationX(endOffset);
				}
				// After the first pass the listener is removed, so later size changes do not
				// recompute the offsets.
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
	}

	public void onClick()
	{
		checked = !checked;

		if (getChildCount() > 0)
		{
			View child = getChildAt(0);

			if (checked)
			{
				slideChild(child, startOffset, endOffset);
			}
			else
			{
				// The unchecked slide ends at translation 0, the same rest position that
				// setChecked(false) uses.
				slideChild(child, endOffset, 0);
			}
		}
		toggle();
	}

	@Override
	public void setChecked(boolean checked)
	{
		this.checked = checked;
		if (getChildCount() > 0)
		{
			getChildAt(0).setTranslationX(checked ? endOffset : 0);
		}
	}

	@Override
	public boolean isChecked()
	{
		return checked;
	}

	public void slideChild(View view, int start, int end)
	{
		ObjectAnimator animation = ObjectAnimator.ofFloat(view, "translationX", start, end);

		animation.setDuration(150);
		animation.start();
		animation.addListener(new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationStart(Animator arg0)
			{
			}

			@Override
			public void onAnimationRepeat(Animator arg0)
			{
			}

			@Override
			public void onAnimationEnd(Animator animation)
			{
				// The selected state follows checked only after the 150 ms slide ends. setChecked
				// alone moves the child but does not change selection.
				setSelected(checked);
			}

			@Override
			public void onAnimationCancel(Animator animator)
			{

			}
		});
	}

}
