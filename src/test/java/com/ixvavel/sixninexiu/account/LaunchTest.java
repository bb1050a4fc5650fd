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
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * A1: the splash pre-fetches the start-up data and the start ad; on the next start it shows that
 * ad, and tapping it (a live-room ad) goes on to the main screen with the ad's room.
 */
public class LaunchTest extends AccountTest {

	static boolean requested(String path) {
		List<String> all = new ArrayList<String>(server.state().requests);
		for (String r : all)
			if (r.contains(" " + path + " ")) return true;
		return false;
	}

	@Test
	public void splashPrefetchesThenShowsTheAd() throws Exception {
		// the device has its storage mounted (where the app caches the ad image)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		Robolectric.buildActivity(SplashActivity.class).setup();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return AdvertiseMentManager.getInstance().loadBitmap() != null;
			}
		});
		for (String p : new String[] { "v2/common/appConf", "ucenter/my/sysBadge", "channel/mobileartist/openappad", "game/common/newGameList" })
			assertTrue(p + " " + server.state().requests, requested(p));
		assertNotNull(AdvertiseMentManager.getInstance().loadBitmap());

		// next start: the cached ad shows with its skip button; its room is looked up
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertNotNull(((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable());
		assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_adver_into).getVisibility());
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return requested("v2/room_live/getRoomInfo");
			}
		});
		run(300);
		pause();
		splash.findViewById(R.id.iv_splash).performClick();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("300001", next.getBundleExtra("bundle").getString("roomId"));
		assertTrue(splash.isFinishing());
	}

	/** A1: a tap on a live-room ad whose room has not loaded leaves the timed jump to the main screen. */
	@Test
	public void adTapWithoutRoomStillGoesOn() throws Exception {
		com.google.gson.JsonObject ad = server.state().seed.getAsJsonArray("ads").get(0).getAsJsonObject();
		com.google.gson.JsonElement rid = ad.get("rid");
		ad.addProperty("rid", 399999); // a room that is gone
		try {
			org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
			SplashActivity first = Robolectric.buildActivity(SplashActivity.class).setup().get();
			runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return AdvertiseMentManager.getInstance().loadBitmap() != null;
				}
			});
			run(1000); // the first start goes on to the main screen
			while (shadowOf(first).getNextStartedActivity() != null)
				;
			final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			runUntil(new Callable<Boolean>() {
				public Boolean call() {
					return requested("v2/room_live/getRoomInfo");
				}
			});
			run(300);
			pause();
			splash.findViewById(R.id.iv_splash).performClick();
			final Intent[] next = new Intent[1];
			runUntil(new Callable<Boolean>() {
				public Boolean call() {
					for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null;)
						if (i.getComponent() != null) next[0] = i;
					return next[0] != null;
				}
			});
			assertNotNull(next[0]);
			assertEquals(MainTabActivity.class.getName(), next[0].getComponent().getClassName());
		} finally {
			ad.add("rid", rid);
		}
	}
}
