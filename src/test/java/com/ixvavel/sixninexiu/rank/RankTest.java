package com.ixvavel.sixninexiu.rank;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** K1: the global leaderboards from Discovery. */
public class RankTest extends AppTest {

	@Test
	public void rankShowsStarsFromBackend() throws Exception {
		// earlier today alice gave luna 100 coins of gifts in her room
		com.google.gson.JsonObject gift = new com.google.gson.JsonObject();
		gift.addProperty("src", 10000001L);
		gift.addProperty("dst", 20000001L);
		gift.addProperty("gid", 3);
		gift.addProperty("count", 1);
		gift.addProperty("rid", 300001);
		gift.addProperty("value", 100);
		gift.addProperty("time", System.currentTimeMillis() / 1000 - 60);
		server.state().giftLog.add(gift);
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_rank).performClick();
		RankActivity rank = follow(discovery, RankActivity.class);
		runUntil(() -> texts(rank.getWindow().getDecorView()).contains("月光主播"));
		System.out.println("SCREEN Rank: " + texts(rank.getWindow().getDecorView()));
		assertTrue(texts(rank.getWindow().getDecorView()).contains("月光主播"));
	}
}
