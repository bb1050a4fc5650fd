package com.ixvavel.sixninexiu.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.NewYearActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.WelfareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** M2: the New-Year 福 event from the welfare page: my cards show; with a card missing there is nothing to compose. */
public class NewYearTest extends AppTest {

	@Test
	public void showsMyCardsAndNoComposeWithACardMissing() throws Exception {
		login("alice", "alice123");
		Intent in = new Intent().putExtra("CLASSFRAMENT", WelfareFragment.class);
		SubPageActivity welfare = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		welfare.findViewById(R.id.rl_welfare_fu).performClick();
		NewYearActivity fu = follow(welfare, NewYearActivity.class);
		run(1500);
		System.out.println("SCREEN NewYear: " + texts(fu.getWindow().getDecorView()));
		assertTrue(server.state().requests.toString().contains("activity/activity_year2018_fu/getMyFuInfo"));
		// alice holds four of the five cards: the compose button stays hidden
		assertEquals(View.INVISIBLE, fu.findViewById(R.id.composite_fu).getVisibility());
		assertTrue(texts(fu.getWindow().getDecorView()).contains("已集齐 0 套福"));
		assertTrue(texts(fu.getWindow().getDecorView()).contains("平安福"));
	}
}
