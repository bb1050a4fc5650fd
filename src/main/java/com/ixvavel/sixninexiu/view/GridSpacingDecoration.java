/*
 * Adds a fixed gap under every RecyclerView item and to the left of odd-position items, leaving
 * even-position items flush left.
 */
package com.ixvavel.sixninexiu.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 网格布局边缘添加
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration
{
	
	private int spacing;
	
	public GridSpacingDecoration(int spacing)
	{
		this.spacing = spacing;
	}
	
	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
	{
		outRect.left = spacing;
		outRect.bottom = spacing;
		// Positions 0, 2, 4 lose the left gap set above, while 1, 3, 5 keep it.
		if (parent.getChildAdapterPosition(view) % 2 == 0)
		{
			outRect.left = 0;
		}
	}
}
