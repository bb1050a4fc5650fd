/*
 * Checks CommonUtils' level lookups directly against their own threshold tables.
 */
package com.ixvavel.sixninexiu.common;

import static org.junit.Assert.assertEquals;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import org.junit.Test;

/** The rules the jobs rest on that no job test reaches: levels from values. */
public class SharedRulesTest extends AppTest {

	@Test
	public void levelsFollowThresholds() {
		long[] coins = CommonUtils.WEALTH_LEVEL_COINS;
		assertEquals(0, CommonUtils.getWealthLevel(0L));
		// One coin below the level-1 threshold is still level 0, and the threshold itself gives
		// level 1. Long.MAX_VALUE stops at the last index of the table.
		assertEquals(0, CommonUtils.getWealthLevel(coins[1] - 1));
		assertEquals(1, CommonUtils.getWealthLevel(coins[1]));
		assertEquals(coins.length - 1, CommonUtils.getWealthLevel(Long.MAX_VALUE));
		// The numeric and the string overloads of getAnchorLevel must agree on the sixth
		// threshold.
		assertEquals(CommonUtils.getAnchorLevel(CommonUtils.ANCHOR_LEVEL_CREDITS[5]), CommonUtils.getAnchorLevel(String.valueOf(CommonUtils.ANCHOR_LEVEL_CREDITS[5])));
	}
}
