/*
 * Walks the owner's side of a video. From the third tab the test opens alice's video by its play
 * count, then uses the "more" popup first to save the video and then to delete it. The download
 * service is started by hand from the intent the popup sent; it must fetch the file, toast success
 * and stop itself. Deleting must close the player and drop video 4 from the fake backend's state.
 */
package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.service.DownLoadVideoService;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Own video: from "我的" open one's own video; "more" offers download (the video is saved) and delete (the backend drops it). */
public class OwnVideoTest extends AppTest {

	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	@Test
	public void downloadThenDeleteOwnVideo() throws Exception {
		login("alice", "alice123");
		MainTabActivity main = WatchVideoTest.startApp();
		((TabHost) main.findViewById(R.id.tb_main)).getTabWidget().getChildAt(2).performClick();
		run(1500);
		// alice's video 4 has 50 plays
		View item = ReplayTest.item(main.getWindow().getDecorView(), "50");
		assertTrue(texts(main.getWindow().getDecorView()).toString(), item != null);
		item.performClick();
		run(300);
		RecordVideoTest.cover(main);
		final VideoShowActivity show = follow(main, VideoShowActivity.class);
		run(1500);
		// The player page for video id 4 must be present among the pages.
		final View page = WatchVideoTest.page(show.getWindow().getDecorView(), 4);
		assertTrue(texts(show.getWindow().getDecorView()).toString(), page != null);

		// download
		WatchVideoTest.tap(page.findViewById(R.id.iv_more));
		// Each tap on "more" opens a popup, which is read back as the application's latest one.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WatchVideoTest.tap(pop.getContentView().findViewById(R.id.tv_save_video));
		Intent dl = shadowOf(show).getNextStartedService();
		while (dl != null && !DownLoadVideoService.class.getName().equals(dl.getComponent().getClassName())) dl = shadowOf(show).getNextStartedService();
		assertEquals("4", dl.getStringExtra("videoId"));
		// get() returns the service instance so that its self-stop can be checked after the
		// download.
		DownLoadVideoService svc = Robolectric.buildService(DownLoadVideoService.class, dl).create().startCommand(0, 1).get();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// String.valueOf turns a missing toast into "null", which never matches, so the
				// wait keeps polling.
				return String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载成功");
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("下载成功"));
		assertTrue(server.state().requests.toString().contains("static/video/4.mp4"));
		assertTrue(shadowOf(svc).isStoppedBySelf()); // its last download ended

		// delete
		WatchVideoTest.tap(page.findViewById(R.id.iv_more));
		// The second tap opens a fresh popup, so it is looked up again rather than reused.
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		WatchVideoTest.tap(pop.getContentView().findViewById(R.id.tv_delete_video));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return show.isFinishing();
			}
		});
		assertTrue(show.isFinishing());
		// Video 4 must no longer be a key in the backend's video map.
		assertTrue(!server.state().videos.containsKey(4));
	}
}
