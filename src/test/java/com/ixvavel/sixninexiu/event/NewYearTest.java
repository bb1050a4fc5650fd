package com.ixvavel.sixninexiu.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.NewYearActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.WelfareFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The New-Year 福 event from the welfare page: with a card missing there is nothing to compose; carol gives
 * alice the missing card, alice composes the 五福 card and, once the event is over, draws its red packet.
 */
public class NewYearTest extends AppTest {

	private static NewYearActivity openFu(String user, String pwd) throws Exception {
		login(user, pwd);
		Intent in = new Intent().putExtra("CLASSFRAMENT", WelfareFragment.class);
		SubPageActivity welfare = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		welfare.findViewById(R.id.rl_welfare_fu).performClick();
		NewYearActivity fu = follow(welfare, NewYearActivity.class);
		run(1500);
		return fu;
	}

	/** Taps after the app's 500 ms double-tap guard, then lets the screen work. */
	private static void tap(View v) throws InterruptedException {
		Thread.sleep(600);
		v.performClick();
		run(1500);
	}

	@Test
	public void givesComposesAndDrawsTheRedPacket() throws Exception {
		NewYearActivity fu = openFu("alice", "alice123");
		assertTrue(server.state().requests.toString().contains("activity/activity_year2018_fu/getMyFuInfo"));
		// alice holds four of the five cards: the compose button stays hidden
		assertEquals(View.INVISIBLE, fu.findViewById(R.id.composite_fu).getVisibility());
		assertTrue(texts(fu.getWindow().getDecorView()).contains("已集齐 0 套福"));
		assertTrue(texts(fu.getWindow().getDecorView()).contains("平安福"));

		// carol picks her spare fifth card (the one alice lacks) and gives it to her friend alice
		fu = openFu("carol", "carol123");
		AdapterView<?> cards = (AdapterView<?>) fu.findViewById(R.id.fu_recyleview);
		cards.performItemClick(null, 4, 4);
		tap(fu.findViewById(R.id.tv_gotocollect));
		ListView friends = (ListView) fu.findViewById(R.id.listview);
		assertTrue(texts(friends).contains("爱丽丝"));
		tap(friends.getChildAt(0).findViewById(R.id.tv_but));
		assertTrue(toastShown("赠送成功"));
		assertTrue(server.state().requests.toString().contains("setGiveAwayFu"));

		// alice now holds all five: she composes them into one 五福到 card
		fu = openFu("alice", "alice123");
		assertEquals(View.VISIBLE, fu.findViewById(R.id.composite_fu).getVisibility());
		tap(fu.findViewById(R.id.composite_fu));
		assertEquals(View.INVISIBLE, fu.findViewById(R.id.composite_fu).getVisibility());
		assertTrue(texts(fu.getWindow().getDecorView()).contains("五福到"));

		// the event is over: alice draws the red packet, 88 coins for her composed card
		server.state().seed.getAsJsonObject("fuEvent").addProperty("end", "2000-12-31");
		fu = openFu("alice", "alice123");
		assertTrue(texts(fu.getWindow().getDecorView()).contains("88"));
		tap(fu.findViewById(R.id.tv_getprizice));
		assertTrue(toastShown("红包领取成功"));
		assertTrue(texts(fu.getWindow().getDecorView()).contains("九币已发放至账户"));
		assertEquals(5088, server.state().users.get(10000001L).get("money").getAsLong());
	}
}
