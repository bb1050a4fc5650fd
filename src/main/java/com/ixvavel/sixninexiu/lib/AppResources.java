package com.ixvavel.sixninexiu.lib;

import com.ixvavel.sixninexiu.R;

/**
 * The resources of the luck-draw rod (com.zalvotia.luckdraw) under the names that code reads.
 */
public final class AppResources {

	private AppResources() {
	}

	public static final class Layout {
		public static final int ld_rod = R.layout.ld_rod;
	}

	public static final class Id {
		public static final int rocker_top_handle = R.id.rocker_top_handle;
		public static final int rocker_bottom_handle = R.id.rocker_bottom_handle;
		public static final int linearlayout = R.id.linearlayout;
		public static final int rocker_ball = R.id.rocker_ball;
	}

	public static final class Drawable2 {
		public static final int ld_wood_ball = R.drawable.ld_wood_ball;
		public static final int ld_wood_bar = R.drawable.ld_wood_bar;
		public static final int ld_wood_bar_inverse = R.drawable.ld_wood_bar_inverse;
	}

	public static final class Dimen {
		public static final int ld_height = R.dimen.ld_height;
		public static final int ld_bar_padding_top = R.dimen.ld_bar_padding_top;
		public static final int ld_rocker_padding_top = R.dimen.ld_rocker_padding_top;
	}
}
