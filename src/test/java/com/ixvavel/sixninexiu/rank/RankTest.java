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
		aliceGaveLunaToday();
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
