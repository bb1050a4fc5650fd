package com.ixvavel.sixninexiu.lib.magicindicator.abs;

/**
 * What a {@link com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator} shows: it receives the
 * pager's scroll and selection events.
 */
public interface IPagerNavigator {

	void onAttachToMagicIndicator();

	void onDetachFromMagicIndicator();

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);

	void onPageScrollStateChanged(int state);
}
