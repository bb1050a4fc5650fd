package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoEditActivity;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.tencent.ugc.TXUGCRecord;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Record a short video from the middle tab; without a login the tab asks for one. */
public class RecordVideoTest extends AppTest {

	/** frames only as the clock moves (run()): the feed animates for ever, so a frame-driven idle would never end */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	static void touch(View v, int action) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, 1, 1, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** the host hides an activity another full-screen one covers (its feed keeps animating otherwise) */
	static void cover(android.app.Activity a) {
		a.getWindow().getDecorView().setVisibility(View.INVISIBLE);
		run(100);
	}

	/** opens the recorder from the middle tab and records 11 s in two parts; returns the recorder */
	static TXUGCVideoRecordActivity record(MainTabActivity main) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_main);
		tabs.getTabWidget().getChildAt(1).performClick();
		run(300);
		cover(main);
		TXUGCVideoRecordActivity rec = follow(main, TXUGCVideoRecordActivity.class);
		View ok = rec.findViewById(R.id.record_ok);
		assertEquals(View.INVISIBLE, ok.getVisibility());
		// a short tap starts recording; it runs until the next tap, which pauses, and a third resumes
		View star = rec.findViewById(R.id.record_star);
		for (int ms : new int[] {5000, 1000, 6000}) {
			touch(star, MotionEvent.ACTION_DOWN);
			touch(star, MotionEvent.ACTION_UP);
			run(ms);
		}
		// 10 s is the minimum: the done button shows
		assertEquals(View.VISIBLE, ok.getVisibility());
		return rec;
	}

	@Test
	public void recordTenSecondsThenEdit() throws Exception {
		login("alice", "alice123");
		MainTabActivity main = WatchVideoTest.startApp();
		TXUGCVideoRecordActivity rec = record(main);
		rec.findViewById(R.id.record_ok).performClick();
		run(1000);
		assertEquals(2, TXUGCRecord.getInstance(rec).getPartsManager().getPartsPathList().size());
		// the clip goes to the editor as a draft
		TXUGCVideoEditActivity edit = follow(rec, TXUGCVideoEditActivity.class);
		assertTrue(!edit.isFinishing());
		assertTrue(ZalvoTiaApplication.getVideoDataInfo().size() > 0);
		assertEquals(edit.getIntent().getStringExtra("videoIndex"),
				ZalvoTiaApplication.getVideoDataInfo().get(ZalvoTiaApplication.getVideoDataInfo().size() - 1).getVideoIndex());
	}

	@Test
	public void recordNeedsLogin() throws Exception {
		ZalvoTiaApplication.mUserBase = null;
		MainTabActivity main = WatchVideoTest.startApp();
		TabHost tabs = (TabHost) main.findViewById(R.id.tb_main);
		tabs.getTabWidget().getChildAt(1).performClick();
		run(300);
		android.content.Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
