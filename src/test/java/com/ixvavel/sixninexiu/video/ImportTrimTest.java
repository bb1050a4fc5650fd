/*
 * Drives the trimmer's import path under Robolectric. localVideo writes a tiny file and registers
 * a length for its path with the shadow metadata reader. pick logs in, opens the recorder from the
 * second tab, presses import and answers the trimmer's chooser request with that file's URI. One
 * test checks that a 45 s clip is cut to 30 s and reaches the editor as an imported draft; the
 * other checks that an 8 s clip brings a toast and closes the trimmer.
 */
package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoEditActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoTrimActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.NativeVideo;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

/** Import a local video from the recorder, keep a 10-30 s span and go on to the editor; a too short video is refused. */
public class ImportTrimTest extends AppTest {

	/**
	 * Paused frames run only as the test moves the clock, so layout and animation happen inside
	 * run() calls.
	 */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	/** a local video file of the given length (the platform's metadata reader reports it) */
	static File localVideo(String name, long ms) throws Exception {
		// Files go into the app's own files directory, so Uri.fromFile gives a file URI whose path
		// matches the key registered below.
		File f = new File(ZalvoTiaApplication.applicationContext.getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		// The bytes only make the file exist; its length as a video comes from the metadata
		// registered for its path, not from its content.
		out.write(new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
		out.close();
		// The metadata is keyed by path string, so the trimmer must query the retriever with this
		// exact path; "" + ms turns 45000 into "45000".
		ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
		return f;
	}

	/**
	 * Returns the trimmer after the chosen file has been delivered to it and it has had 1500 ms to
	 * react.
	 */
	static TXUGCVideoTrimActivity pick(File video) {
		login0();
		MainTabActivity main = WatchVideoTest.startApp();
		// Camera and microphone are granted before the tab is tapped, so the recorder can open
		// without a permission request.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
		((android.widget.TabHost) main.findViewById(R.id.tb_main)).getTabWidget().getChildAt(1).performClick();
		run(300);
		// Hiding the main screen keeps its feed from animating while the recorder is on top.
		RecordVideoTest.cover(main);
		TXUGCVideoRecordActivity rec = follow(main, TXUGCVideoRecordActivity.class);
		rec.findViewById(R.id.record_import).performClick();
		run(300);
		TXUGCVideoTrimActivity trim = follow(rec, TXUGCVideoTrimActivity.class);
		// the trimmer asks the system for a video; the user picks one
		Intent ask = shadowOf(trim).getNextStartedActivityForResult().intent;
		// The test fails here if the trimmer started anything other than a chooser, before any
		// result is delivered.
		assertEquals(Intent.ACTION_CHOOSER, ask.getAction());
		// The result is fed back with the same request intent, as if the user had picked the file
		// in the chooser.
		shadowOf(trim).receiveResult(ask, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
		run(1500);
		return trim;
	}

	/**
	 * Turns login's checked exception into an AssertionError so that pick, which declares no
	 * exceptions, can call it.
	 */
	static void login0() {
		try {
			login("alice", "alice123");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void importTrimAndEdit() throws Exception {
		// 45000 ms is more than the 30 s span, so the shown time must be capped at 30 s.
		File video = localVideo("dance.mp4", 45000);
		TXUGCVideoTrimActivity trim = pick(video);
		// a 45 s video: the first 30 s are kept
		assertEquals("时长: 30s", ((TextView) trim.findViewById(R.id.tv_trim_time)).getText().toString());
		trim.findViewById(R.id.btn_done).performClick();
		run(1500);
		TXUGCVideoEditActivity edit = follow(trim, TXUGCVideoEditActivity.class);
		assertTrue(!edit.isFinishing());
		// The newest draft is the last entry in the list, which is the one this import created.
		NativeVideo draft = ZalvoTiaApplication.getVideoDataInfo().get(ZalvoTiaApplication.getVideoDataInfo().size() - 1);
		assertEquals("1", draft.getImportVideo());
		assertTrue(new File(draft.getNativeRecordPath()).isFile());
	}

	@Test
	public void tooShortVideoIsRefused() throws Exception {
		// 8000 ms is below the 10 s minimum named in the toast.
		TXUGCVideoTrimActivity trim = pick(localVideo("short.mp4", 8000));
		assertTrue("导入的视频时长必须大于10秒", toastShown("导入的视频时长必须大于10秒"));
		// isFinishing shows that the trimmer closed itself after refusing the clip.
		assertTrue(trim.isFinishing());
	}
}
