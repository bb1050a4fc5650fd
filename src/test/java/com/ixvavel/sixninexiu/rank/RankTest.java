package com.ixvavel.sixninexiu.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The global leaderboards from Discovery. */
public class RankTest extends AppTest {

	@Test
	public void rankShowsStarsFromBackend() throws Exception {
		// earlier today alice gave luna 100 coins of gifts in her room
		aliceGaveLunaToday();
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_rank).performClick();
		RankActivity rank = follow(discovery, RankActivity.class);
		runUntil(() -> texts(rank.getWindow().getDecorView()).contains("月光主播"));
		System.out.println("SCREEN Rank: " + texts(rank.getWindow().getDecorView()));
		assertTrue(texts(rank.getWindow().getDecorView()).contains("月光主播"));

		// 富豪排行榜 picked before the first (stars) reply: the late reply keeps the pick
		RankActivity late;
		synchronized (server.state()) { // the backend answers once this block ends
			late = Robolectric.buildActivity(RankActivity.class).setup().get();
			late.findViewById(R.id.rank_topbtn).performClick();
			((ListView) shadowOf(late.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rank_pop_listview)).performItemClick(null, 1, 1);
		}
		runUntil(() -> texts(late.getWindow().getDecorView()).contains("爱丽丝"));
		run(1000);
		System.out.println("SCREEN Rank late reply: " + texts(late.getWindow().getDecorView()));
		assertEquals("富豪排行榜", ((TextView) late.findViewById(R.id.rank_topbtn)).getText().toString());
		assertFalse(texts(late.getWindow().getDecorView()).contains("月光主播"));

		// 礼物排行榜: luna got this period's gift, sunny one eight days ago; 本期 comes first
		com.google.gson.JsonObject old = server.state().giftLog.get(server.state().giftLog.size() - 1).deepCopy();
		old.addProperty("dst", 20000002L);
		old.addProperty("time", System.currentTimeMillis() / 1000 - 8 * 86400);
		server.state().giftLog.add(old);
		rank.findViewById(R.id.rank_topbtn).performClick();
		((ListView) shadowOf(rank.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rank_pop_listview)).performItemClick(null, 2, 2);
		runUntil(() -> texts(rank.getWindow().getDecorView()).contains("阳光小哥"));
		ViewPager pages = rank.findViewById(R.id.rankviewpager);
		assertEquals("本期", pages.getAdapter().getPageTitle(0));
		assertEquals(0, pages.getCurrentItem());
		View first = null; // the page on screen
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).getLeft() == pages.getScrollX()) first = pages.getChildAt(i);
		}
		assertEquals("月光主播", ((TextView) first.findViewById(R.id.rank_one_name)).getText().toString());
		assertFalse(texts(first).contains("阳光小哥"));
	}
}
