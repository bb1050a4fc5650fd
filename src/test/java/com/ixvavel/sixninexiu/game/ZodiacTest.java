/*
 * Opens games from the game centre. The first test goes from splash, wealth raised above the bar,
 * login and Discovery to the 十二生肖 screen. There it opens the bet board popup and taps the tiger.
 * It checks that 1000 coins leave alice's balance, that room 99001 records 1000 on nid 3 and that
 * the tile shows its selected background. The second test builds a type-5 game entry by hand and
 * hands it to GameCenterHelper.onClick. It then builds the activity that was started, checks that
 * its url carries a game token and checks that pausing and resuming also resumes the WebView.
 */
package com.ixvavel.sixninexiu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.GameActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.ZodiacActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The game centre from Discovery lists the games; 十二生肖 opens and takes a bet over the game socket. */
public class ZodiacTest extends AppTest {

	@Test
	public void gameCentreOpensZodiacAndBetTakesCoins() throws Exception {
		// the splash fetches the game list (GameCenterHelper.loadVersionList)
		Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.SplashActivity.class).setup();
		run(3000);
		// the room admits wealth from 742000 (六富) up
		server.state().userByAccount("alice").addProperty("wealth", 800000);
		login("alice", "alice123");
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_game_centre).performClick();
		GameActivity centre = follow(discovery, GameActivity.class);
		final ListView list = (ListView) centre.findViewById(R.id.lv_discovery);
		// The row search below reads only laid-out children, so the test first waits until the
		// list's rendered text contains the game.
		runUntil(() -> texts(list).contains("十二生肖"));
		System.out.println("SCREEN GameCentre: " + texts(centre.getWindow().getDecorView()));
		int pos = -1;
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains("十二生肖")) pos = i;
		// pos stays -1 if no child matches.
		list.performItemClick(list.getChildAt(pos), pos, pos);
		ZodiacActivity zodiac = follow(centre, ZodiacActivity.class);
		// Gives the game screen time to load and join its room before the bet board is opened.
		run(3000);
		System.out.println("SCREEN Zodiac: " + texts(zodiac.getWindow().getDecorView()));

		zodiac.findViewById(R.id.iv_tab_type).performClick();
		run(500);
		PopupWindow bets = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View board = bets.getContentView();
		System.out.println("SCREEN bets: " + texts(board));
		// The tiger tile's bet shows up in the server record as nid 3 with 1000.
		board.findViewById(R.id.tiger_b).performClick();
		runUntil(() -> server.state().userByAccount("alice").get("money").getAsLong() == 4000);
		assertTrue(server.gameServer().betsOf(99001).toString(), server.gameServer().betsOf(99001).contains("10000001:{3=1000}"));
		assertEquals(4000, server.state().userByAccount("alice").get("money").getAsLong());
		run(500);
		// getCreatedFromResId reports the drawable resource the background came from. The 500 ms
		// before it lets the tile update after the server reply.
		assertEquals(R.drawable.zodiac_bets_selected, org.robolectric.Shadows.shadowOf(board.findViewById(R.id.tiger_b).getBackground()).getCreatedFromResId());
	}

	/** A third-party H5 game (type 5) from the game centre gets its game token and opens; back on it after a pause, the game runs again. */
	@Test
	public void thirdPartyH5GameOpensAndResumes() throws Exception {
		// Logging in first puts alice's uid, 10000001, into the token checked below.
		login("alice", "alice123");
		GameActivity centre = Robolectric.buildActivity(GameActivity.class).setup().get();
		Version v = new Version();
		v.setGame_type(5);
		v.setGameId("3");
		v.setGame_name("足球小游戏");
		v.setGame_url(server.url() + "/static/game/football.html");
		// The helper's activity start does not show up immediately, so the next line polls for the
		// queued intent.
		GameCenterHelper.onClick(centre, v, null, false);
		runUntil(() -> org.robolectric.Shadows.shadowOf(centre).peekNextStartedActivity() != null);
		// Robolectric does not launch started activities, so the game screen is built here from
		// the queued intent.
		ActivityController<LiveRoomGamesActivity> game = Robolectric.buildActivity(LiveRoomGamesActivity.class, org.robolectric.Shadows.shadowOf(centre).getNextStartedActivity()).setup();
		// The token starts with game_3_ (the game id set above) followed by alice's uid.
		assertTrue(game.get().getIntent().getStringExtra("url").contains("accessToken=game_3_10000001_"));
		game.pause().resume();
		// The pause and resume of the activity must reach the WebView's onResume.
		assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) game.get().findViewById(R.id.game_webview)).wasOnResumeCalled());
	}
}
