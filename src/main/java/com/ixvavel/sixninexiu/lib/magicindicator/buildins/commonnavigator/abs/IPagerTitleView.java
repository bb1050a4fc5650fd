package com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs;

/** One tab title of a CommonNavigator. */
public interface IPagerTitleView {

	void onSelected(int index, int totalCount);

	void onDeselected(int index, int totalCount);

	/** The page of this title is being scrolled away from; leavePercent runs 0 to 1. */
	void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

	/** The page of this title is being scrolled to; enterPercent runs 0 to 1. */
	void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
