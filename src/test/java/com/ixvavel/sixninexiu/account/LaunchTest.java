package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;
import com.ixvavel.sixninexiu.common.util.AdvertiseMentManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The splash pre-fetches the start-up data and the start ad; on the next start it shows that
 * ad, and tapping it (a live-room ad) goes on to the main screen with the ad's room.
 */
public class LaunchTest extends AccountTest {

	static boolean requested(String path) {
		List<String> all = new ArrayList<String>(server.state().requests);
		for (String r : all)
			if (r.contains(" " + path + " ")) return true;
		return false;
	}

	/** Starts the app twice with its storage mounted: the first start caches the ad and goes on, the second shows the ad and looks up its room. */
	private static SplashActivity secondStart() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> AdvertiseMentManager.getInstance().loadBitmap() != null);
		run(1000); // the first start goes on to the main screen
		while (shadowOf(first).getNextStartedActivity() != null)
			;
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		runUntil(() -> requested("v2/room_live/getRoomInfo"));
		run(300);
		pause();
		return splash;
	}

	@Test
	public void splashPrefetchesThenShowsTheAd() throws Exception {
		SplashActivity splash = secondStart();
		for (String p : new String[] { "v2/common/appConf", "ucenter/my/sysBadge", "channel/mobileartist/openappad", "game/common/newGameList" })
			assertTrue(p + " " + server.state().requests, requested(p));
		// the cached ad shows with its skip button; a tap goes on with the ad's room
		assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_adver_into).getVisibility());
		splash.findViewById(R.id.iv_splash).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("300001", next.getBundleExtra("bundle").getString("roomId"));
		assertTrue(splash.isFinishing());
	}

	/** A tap on a live-room ad whose room has not loaded leaves the timed jump to the main screen. */
	@Test
	public void adTapWithoutRoomStillGoesOn() throws Exception {
		com.google.gson.JsonObject room = server.state().rooms.remove(300001); // the ad's room is gone
		try {
			final SplashActivity splash = secondStart();
			splash.findViewById(R.id.iv_splash).performClick();
			// the timed jump still leaves this splash (the started-activity queue is shared with earlier starts)
			assertTrue(runUntil(() -> splash.isFinishing()));
		} finally {
			server.state().rooms.put(300001, room);
		}
	}
}
