/*
 * Tests the discover hub that the home header opens. openDiscover builds the main tab screen, taps
 * 发现 and follows the hub. Logged out, the hub shows its tiles but not 手机直播; 活动中心 and 福利 lead to
 * login, while 排行榜 opens directly. Logged in, the 动态 new-flag follows a backend request, and the
 * tiles open their screens. The activity centre requests and lists its activities.
 */
package com.ixvavel.sixninexiu.home;

import static org.junit.Assert.assertTrue;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.RankActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The discover hub (home header "发现") and its activity centre. */
public class DiscoverTest extends HomeTest {

	/**
	 * The hub is returned after 1000 ms so that its tiles and any startup requests have settled.
	 * Callers log in first if they need a logged-in hub.
	 */
	static SubPageActivity openDiscover() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(500);
		main.findViewById(R.id.tv_tt_discover).performClick();
		SubPageActivity hub = follow(main, SubPageActivity.class);
		run(1000);
		return hub;
	}

	@Test
	public void loggedOutTilesAskForLogin() throws Exception {
		// No login happens in this test, so the hub is in its logged-out state.
		SubPageActivity hub = openDiscover();
		// The hub's tiles
		String shown = all(hub);
		assertTrue(shown, shown.contains("排行榜") && shown.contains("家族") && shown.contains("活动中心") && shown.contains("签到") && shown.contains("娃娃机") && shown.contains("福利"));
		// phone live is for anchors only
		assertTrue(!shown.contains("手机直播"));
		hub.findViewById(R.id.discovery_activity_centre).performClick();
		assertTrue(started(hub, LoginActivity.class));
		hub.findViewById(R.id.discovery_welfare).performClick();
		assertTrue(started(hub, LoginActivity.class));
		// Unlike the two tiles above, the ranking opens without asking for login.
		hub.findViewById(R.id.discovery_rank).performClick();
		assertTrue(started(hub, RankActivity.class));
	}

	@Test
	public void activityCentreListsActivities() throws Exception {
		login("alice", "alice123");
		SubPageActivity hub = openDiscover();
		// the 动态 entry's new-flag follows the backend: alice follows anchors who posted dynamics
		assertTrue(asked("homepage/getDynamicFllowFlag", "token="));
		assertTrue(hub.findViewById(R.id.discovery_dynamic).findViewById(R.id.iv_new_msg_flag).getVisibility() == android.view.View.VISIBLE);
		hub.findViewById(R.id.discovery_game_centre).performClick();
		assertTrue(started(hub, com.ixvavel.sixninexiu.activity.GameActivity.class));
		hub.findViewById(R.id.discovery_search_fl).performClick();
		assertTrue(started(hub, SubPageActivity.class));
		hub.findViewById(R.id.discovery_family).performClick();
		assertTrue(started(hub, FamilyActivity.class));
		// the 福利 tile opens the welfare page
		hub.findViewById(R.id.discovery_welfare).performClick();
		// follow opens the screen the welfare tile started, whose page must show 集福.
		assertTrue(all(follow(hub, SubPageActivity.class)).contains("集福"));
		hub.findViewById(R.id.discovery_activity_centre).performClick();
		SubPageActivity list = follow(hub, SubPageActivity.class);
		run(1500);
		// The activity centre lists the stand-in's activities
		assertTrue(asked("activity/activity_list/index", "pagenum="));
		String shown = all(list);
		assertTrue(shown, shown.contains("活动中心") && shown.contains("新春活动") && shown.contains("家族争霸"));
	}
}
