/*
 * Runs the 爱神之箭 game end to end against the test server. openCupid logs in, opens the game centre
 * from Discovery and follows the game screen that the list row starts. One test checks that an
 * account below the wealth bar gets a toast and a closing screen. The other raises alice's wealth,
 * waits for the bet phase and stakes the first chip on the 玫瑰 row. It then checks the coins and
 * the bet the server recorded, forces a 玫瑰 result, advances the server round twice and waits for
 * the payout on the server and on screen.
 */
package com.ixvavel.sixninexiu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.GameActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.ZodiacActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;
import com.ixvavel.sixninexiu.view.game.CupidView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** 爱神之箭 from the game centre: a bet on 玫瑰 (nid 2) takes coins, and a 玫瑰 result pays ten times. */
public class CupidTest extends AppTest {

	/** From Discovery's game centre, taps 爱神之箭 and opens the game screen the app started. */
	private ZodiacActivity openCupid(String account, String password) throws Exception {
		Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.SplashActivity.class).setup();
		// Gives the splash screen time to finish its start-up work before login and the game
		// centre depend on it.
		run(3000);
		login(account, password);
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_game_centre).performClick();
		GameActivity centre = follow(discovery, GameActivity.class);
		final ListView list = (ListView) centre.findViewById(R.id.lv_discovery);
		runUntil(() -> list.getAdapter() != null);
		int pos = -1;
		// getView(i, null, list) builds each row fresh from the adapter, so rows that are not laid
		// out on screen are checked too. If several rows match, the last one wins; with no match,
		// pos stays -1.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (texts(list.getAdapter().getView(i, null, list)).contains("爱神之箭")) pos = i;
		// No row view is passed. The position is used as both position and id.
		list.performItemClick(null, pos, pos);
		return follow(centre, ZodiacActivity.class);
	}

	@Test
	public void cupidRefusedBelowWealthSix() throws Exception {
		ZodiacActivity game = openCupid("bobby", "bob123");
		// The exact toast text is compared. The game screen is started and then finishes on its
		// own.
		assertEquals("六富以下不允许进入该房间！", ShadowToast.getTextOfLatestToast());
		assertTrue(game.isFinishing());
	}

	@Test
	public void cupidBetTakesCoinsAndWinPays() throws Exception {
		// the room admits wealth from 742000 (六富) up
		server.state().userByAccount("alice").addProperty("wealth", 800000);
		final ZodiacActivity game = openCupid("alice", "alice123");
		final CupidView cupid = (CupidView) game.findViewById(R.id.cv_gm_cupid);
		// runUntil polls until the view reaches its bet status. Asserting its result makes a
		// timeout fail here rather than at a later lookup.
		assertTrue(runUntil(() -> cupid.gameStatus == CupidView.STATUS_BET));
		System.out.println("SCREEN Cupid: " + texts(game.getWindow().getDecorView()));

		run(500); // the bet phase opens the bet list
		RecyclerView bets = (RecyclerView) cupid.findViewById(R.id.rc_bet_on_choice);
		// A height above zero means the list has been laid out, so getChildAt below returns real
		// rows.
		assertTrue(bets.isShown() && bets.getHeight() > 0);
		System.out.println("SCREEN Cupid bets: " + texts(bets));
		View rose = null;
		for (int i = 0; i < bets.getChildCount(); i++)
			if (texts(bets.getChildAt(i)).contains("玫瑰\n1赔10")) rose = bets.getChildAt(i);
		rose.findViewById(R.id.ll_bet_item).performClick();
		run(300);
		// The chip list is the latest popup window the application has shown.
		PopupWindow chips = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView chipList = (ListView) chips.getContentView().findViewById(R.id.lv_pop_chip_list);
		chipList.performItemClick(chipList.getChildAt(0), 0, 0);
		// A 100 chip takes alice to 4900. The bet record below confirms 100 on nid 2 under uid
		// 10000001.
		runUntil(() -> server.state().userByAccount("alice").get("money").getAsLong() == 4900);
		assertTrue(server.gameServer().betsOf(99002).toString(), server.gameServer().betsOf(99002).contains("10000001:{2=100}"));
		assertEquals(4900, server.state().userByAccount("alice").get("money").getAsLong());

		// The forced winner makes the next result 玫瑰, so the bet wins.
		server.gameServer().forcedWinner = 2;
		// This is called twice, each time with the round read afresh from the server.
		server.gameServer().advance(99002, server.gameServer().round(99002));
		server.gameServer().advance(99002, server.gameServer().round(99002));
		// A 1赔10 win on 100 adds 1000, so 4900 becomes 5900. runUntil's result is not asserted, so
		// the assertEquals after it reports the real value.
		runUntil(() -> server.state().userByAccount("alice").get("money").getAsLong() == 5900);
		assertEquals(5900, server.state().userByAccount("alice").get("money").getAsLong());
		// The balance must also reach the game screen, not only the server record.
		runUntil(() -> texts(game.getWindow().getDecorView()).contains("5900"));
		System.out.println("SCREEN Cupid result: " + texts(game.getWindow().getDecorView()));
		assertTrue(texts(game.getWindow().getDecorView()).contains("5900"));
	}
}
