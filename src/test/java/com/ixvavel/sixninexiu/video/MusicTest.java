/*
 * Exercises the recorder's music picker. The test logs in, opens the recorder from the second tab,
 * taps the music button and follows into the library. row finds a song row by its text; the test
 * waits for the backend list, then starts the download service by hand from the intent that the
 * row sent. It waits for the use label and taps it. The library's result, code 100 with a local
 * path, goes back to the recorder with a 35 s length registered for that path, and the music-edit
 * control must then show.
 */
package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.MusicLibraryActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;
import com.ixvavel.sixninexiu.service.DownLoadMusicServer;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** In the recorder choose background music from the library: download it, use it, and the recorder takes it. */
public class MusicTest extends AppTest {

	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	/** the row of the list showing the given text */
	static View row(View root, String text) {
		// Only a ListView's direct children count as rows, so the match is the whole row even when
		// the text sits deep inside it.
		if (root instanceof ListView) {
			ListView lv = (ListView) root;
			for (int i = 0; i < lv.getChildCount(); i++)
				if (texts(lv.getChildAt(i)).contains(text)) return lv.getChildAt(i);
		}
		// Other groups are searched depth first; the first matching row wins, and null means no
		// list on screen shows the text.
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View r = row(((ViewGroup) root).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	@Test
	public void downloadAndUseMusic() throws Exception {
		login("alice", "alice123");
		MainTabActivity main = WatchVideoTest.startApp();
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		((android.widget.TabHost) main.findViewById(R.id.tb_main)).getTabWidget().getChildAt(1).performClick();
		run(300);
		RecordVideoTest.cover(main);
		TXUGCVideoRecordActivity rec = follow(main, TXUGCVideoRecordActivity.class);
		rec.findViewById(R.id.record_music).performClick();
		run(300);
		// Peeking leaves the request queued for follow; its intent is kept so that the result can
		// be routed back to the recorder at the end.
		ShadowActivity.IntentForResult ask = shadowOf(rec).peekNextStartedActivityForResult();
		final MusicLibraryActivity lib = follow(rec, MusicLibraryActivity.class);
		run(1500);
		System.out.println("SCREEN music: " + texts(lib.getWindow().getDecorView()));
		// the first category (流行) lists its songs from the backend
		final View[] r = new View[1];
		// Songs arrive asynchronously, so the test polls; the one-element array carries the found
		// row out of the anonymous class, which can only read final locals.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return (r[0] = row(lib.getWindow().getDecorView(), "晴天")) != null;
			}
		});
		// The row's parent is the list, so these are the texts of every visible song.
		java.util.List<String> list = texts((View) r[0].getParent());
		assertTrue(list.toString(), list.contains("夜曲") && !list.contains("呐喊"));

		// download: the row starts the download service, which fetches the song
		r[0].findViewById(R.id.iv_musicStatus).performClick();
		// Other services may have been started first; the loop skips intents until it reaches the
		// download service's.
		Intent dl = shadowOf(lib).getNextStartedService();
		while (dl != null && !DownLoadMusicServer.class.getName().equals(dl.getComponent().getClassName())) dl = shadowOf(lib).getNextStartedService();
		assertEquals(DownLoadMusicServer.class.getName(), dl.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the test builds this one from
		// the captured intent and calls onStartCommand with flags 0 and start id 1.
		Robolectric.buildService(DownLoadMusicServer.class, dl).create().startCommand(0, 1);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				View x = row(lib.getWindow().getDecorView(), "晴天");
				// The use label becomes visible on the row once the song is downloaded.
				return x != null && x.findViewById(R.id.tv_musicUse).getVisibility() == View.VISIBLE;
			}
		});
		View song = row(lib.getWindow().getDecorView(), "晴天");
		assertEquals(View.VISIBLE, song.findViewById(R.id.tv_musicUse).getVisibility());
		assertTrue(server.state().requests.toString().contains("static/music/1.mp3"));

		// use: the library hands the local file back to the recorder
		song.findViewById(R.id.tv_musicUse).performClick();
		assertTrue(lib.isFinishing());
		// 100 is the result code the library returns along with the chosen song's path.
		assertEquals(100, shadowOf(lib).getResultCode());
		String path = shadowOf(lib).getResultIntent().getStringExtra("locationMusicPath");
		assertTrue(path, new File(path).isFile() && new File(path).length() > 0);
		// 35000 ms is registered for the returned path, so the recorder reads a length of at least
		// 30 s, which the test expects to enable trimming.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "35000");
		// The result is delivered to the recorder under its original request intent.
		shadowOf(rec).receiveResult(ask.intent, 100, shadowOf(lib).getResultIntent());
		run(300);
		// a song of 30 s or more can be trimmed
		assertEquals(View.VISIBLE, rec.findViewById(R.id.record_musicedit).getVisibility());
	}
}
