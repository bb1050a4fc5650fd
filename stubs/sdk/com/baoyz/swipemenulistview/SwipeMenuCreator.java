// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview): a ListView whose rows, swiped left, show the
// buttons the SwipeMenuCreator made; tapping one reports it.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
