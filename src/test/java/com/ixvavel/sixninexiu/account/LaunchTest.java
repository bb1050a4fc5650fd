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
}
