/*
 * Lays out its children either as one block shaped by a content size or as square cells in a grid,
 * chosen by graidCount. Callers set the count with setGraidCount and, for the single-child case,
 * the content dimensions with setContentSize before layout happens. Grid cells are sized from the
 * screen width less 20dp, not from this view's own bounds. Children are placed row by row in child
 * order.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class AutoSplitGraidView extends ViewGroup {
	
	public static final int LAYOUT_1=1;
	public static final int LAYOUT_2=2;
	public static final int LAYOUT_3=3;
	public static final int LAYOUT_4=4;
	public static final int LAYOUT_5=5;
	public static final int LAYOUT_6=6;
	public static final int LAYOUT_7=7;
	public static final int LAYOUT_8=8;
	public static final int LAYOUT_9=9;
	
	/**
	 * Chooses the arrangement in onLayout: 1 gives a single block, 2 and 4 give two columns, and 3
	 * or 5 to 9 give three columns. Values outside 1 to 9 match no case, so no child is placed.
	 */
	private int graidCount=LAYOUT_1;
	private int contentWidth =0;
	private int contentHeight=0;
	/**
	 * Longer side, in dp, of the single-child block.
	 */
	private int maxChildSize=200;

	public AutoSplitGraidView(Context context) {
		super(context);
	}

	public AutoSplitGraidView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int cellMargin = CommonUtils.dip2px(getContext(),3);
		int childSize;
		int screenWidth = ZalvoTiaApplication.getScreenWidth(getContext())-CommonUtils.dip2px(getContext(), 20);

		int top = getTopPaddingOffset();
		int left = getLeftPaddingOffset();
		int right = getRightPaddingOffset();

		switch (graidCount) {
			case LAYOUT_1:
				if(getChildCount()>=1){
					// single child keeps the content's aspect ratio within maxChildSize
					if(contentHeight<=contentWidth){
						// Example: content 400 by 300 gives a height of 300*200/400 = 150dp beside
						// a 200dp width. The zero check only matters when setContentSize was never
						// called, since that method replaces zeros.
						getChildAt(0).layout(left+cellMargin, top+cellMargin, CommonUtils.dip2px(getContext(), maxChildSize), CommonUtils.dip2px(getContext(),contentWidth==0 ? maxChildSize : contentHeight*maxChildSize/contentWidth));
					}else{
						getChildAt(0).layout(left+cellMargin, top+cellMargin, CommonUtils.dip2px(getContext(),contentWidth*maxChildSize/contentHeight), CommonUtils.dip2px(getContext(), maxChildSize));
					}
				}
			break;
			case LAYOUT_2:
			case LAYOUT_4:{
				// Cells stay a third of the width even with two columns, so a row fills about two
				// thirds. For example, width 1060px, margins 9px and no offsets give (1060-27)/3 =
				// 344px.
				childSize = (screenWidth-left-right-(cellMargin*3))/3;
				int x=left+cellMargin;
				int y=top+cellMargin;
				int padStr = x;
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
					getChildAt(i).layout(x, y, x+childSize, y+childSize);
					if((i+1)%2==0){
						x=padStr;
						y+=childSize+cellMargin;
					}else{
						x+=childSize+cellMargin;
					}
				}
				}
			break;
			case LAYOUT_3:
			case LAYOUT_5:
			case LAYOUT_6:
			case LAYOUT_7:
			case LAYOUT_8:
			case LAYOUT_9:{
				childSize = (screenWidth-left-right-(cellMargin*4))/3;
				int x=left+cellMargin;
				int y=top+cellMargin;
				int padStr = x;
				int childCount = getChildCount();
				for (int i = 0; i < childCount; i++) {
				getChildAt(i).layout(x, y, x+childSize, y+childSize);
					if((i+1)%3==0){
						x=padStr;
						y+=childSize+cellMargin;
					}else{
						x+=childSize+cellMargin;
					}
				}
			}
			break;
		}
	}

	public void setGraidCount(int graidCount){
		this.graidCount = graidCount;
	}

	public void setContentSize(int width,int height){
		if(width==0){
			this.contentWidth = CommonUtils.dip2px(getContext(),250);
		}else{
			this.contentWidth = width;
		}
		if(height==0){
			this.contentHeight = CommonUtils.dip2px(getContext(),250);
		}else{
			this.contentHeight = height;
		}
	}

}
