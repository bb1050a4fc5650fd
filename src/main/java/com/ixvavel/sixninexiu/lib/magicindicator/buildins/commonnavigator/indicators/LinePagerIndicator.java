/*
 * Draws one rounded rectangle whose position is recomputed in onPageScrolled from the titles'
 * PositionData. The current and next titles' edges, chosen by mode, are blended by the scroll
 * fraction. When colours are set, the paint colour is blended the same way. Setters only store
 * values, which show at the next onPageScrolled.
 */
package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.Arrays;
import java.util.List;

/**
 * A line at the bottom under the current title, sliding to the next one as the page scrolls.
 * Its width is the title's (MODE_MATCH_EDGE), the text's (MODE_WRAP_CONTENT) or a fixed width
 * (MODE_EXACTLY, centred).
 */
public class LinePagerIndicator extends View implements IPagerIndicator {

	public static final int MODE_MATCH_EDGE = 0;
	public static final int MODE_WRAP_CONTENT = 1;
	public static final int MODE_EXACTLY = 2;

	private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();

	private int mMode = MODE_MATCH_EDGE;
	/**
	 * The constructor sets defaults of 3dp high and 10dp wide; the width is used only in
	 * MODE_EXACTLY.
	 */
	private float mLineHeight;
	private float mLineWidth;
	private float mYOffset;
	private float mRoundRadius;
	private List<Integer> mColors;
	private List<PositionData> mPositionDataList;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mLineRect = new RectF();

	public LinePagerIndicator(Context context) {
		super(context);
		mPaint.setStyle(Paint.Style.FILL);
		float density = context.getResources().getDisplayMetrics().density;
		mLineHeight = 3 * density;
		mLineWidth = 10 * density;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Before any scroll event the rect is empty, so nothing visible is drawn; a radius of 0
		// gives square corners.
		canvas.drawRoundRect(mLineRect, mRoundRadius, mRoundRadius, mPaint);
	}

	private float left(PositionData data) {
		if (mMode == MODE_WRAP_CONTENT) {
			return data.mContentLeft;
		} else if (mMode == MODE_EXACTLY) {
			// A fixed width centred in the title: left 100, width 200 and a 40 px line give 180 to
			// 220.
			return data.mLeft + (data.width() - mLineWidth) / 2;
		}
		return data.mLeft;
	}

	private float right(PositionData data) {
		if (mMode == MODE_WRAP_CONTENT) {
			return data.mContentRight;
		} else if (mMode == MODE_EXACTLY) {
			return data.mLeft + (data.width() + mLineWidth) / 2;
		}
		return data.mRight;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mPositionDataList == null || mPositionDataList.isEmpty()) {
			return;
		}
		int last = mPositionDataList.size() - 1;
		// Indices are clamped, so on the last page next is the same title and the line stays put.
		PositionData current = mPositionDataList.get(Math.max(0, Math.min(position, last)));
		PositionData next = mPositionDataList.get(Math.max(0, Math.min(position + 1, last)));
		if (mColors != null && !mColors.isEmpty()) {
			// Colours repeat by page: with 3 colours, page 4 blends colour 1 into colour 2 as the
			// fraction grows.
			int c1 = mColors.get(Math.abs(position) % mColors.size());
			int c2 = mColors.get(Math.abs(position + 1) % mColors.size());
			mPaint.setColor((Integer) EVALUATOR.evaluate(positionOffset, c1, c2));
		}
		// A linear blend: left 180 moving to a next left of 420 at fraction 0.5 gives 300.
		float l = left(current) + (left(next) - left(current)) * positionOffset;
		float r = right(current) + (right(next) - right(current)) * positionOffset;
		// The line sits on the bottom edge, raised by mYOffset.
		mLineRect.set(l, getHeight() - mLineHeight - mYOffset, r, getHeight() - mYOffset);
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPositionDataProvide(List<PositionData> dataList) {
		mPositionDataList = dataList;
	}

	/**
	 * The live rect, changed by each onPageScrolled.
	 */
	public RectF getLineRect() {
		return mLineRect;
	}

	public int getMode() {
		return mMode;
	}

	public void setMode(int mode) {
		if (mode != MODE_MATCH_EDGE && mode != MODE_WRAP_CONTENT && mode != MODE_EXACTLY) {
			throw new IllegalArgumentException("mode " + mode + " not supported.");
		}
		mMode = mode;
	}

	public void setLineHeight(float lineHeight) {
		mLineHeight = lineHeight;
	}

	public void setLineWidth(float lineWidth) {
		mLineWidth = lineWidth;
	}

	public void setYOffset(float yOffset) {
		mYOffset = yOffset;
	}

	public void setRoundRadius(float roundRadius) {
		mRoundRadius = roundRadius;
	}

	public void setColors(Integer... colors) {
		// With no colours the list is empty, so the paint keeps its current colour and scrolling
		// does not change it.
		mColors = Arrays.asList(colors);
		if (!mColors.isEmpty()) {
			mPaint.setColor(mColors.get(0));
		}
	}
}
