package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Watch a short video in the recommend feed and like, comment, follow, share and report it. */
public class WatchVideoTest extends AppTest {

	/** frames only as the clock moves (run()): the feed animates for ever, so a frame-driven idle would never end */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	static MainTabActivity startApp() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		run(3000);
		MainTabActivity main = follow(splash, MainTabActivity.class);
		run(2000);
		return main;
	}

	/** the page of the feed that shows the given video (its root is tagged with the video id) */
	static View page(View v, int videoid) {
		if (Integer.valueOf(videoid).equals(v.getTag()) && v.findViewById(R.id.iv_like) != null) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View p = page(((ViewGroup) v).getChildAt(i), videoid);
				if (p != null) return p;
			}
		return null;
	}

	/** a tap, at least 0.5 s (real time, as CommonUtils.isFastDoubleClick counts) after the last one */
	static void tap(View v) throws InterruptedException {
		Thread.sleep(550);
		v.performClick();
		run(700);
	}

	@Test
	public void watchLikeCommentFollowShareReport() throws Exception {
		final long me = login("alice", "alice123").getUid();
		MainTabActivity main = startApp();
		// the most liked video comes first: 街舞一分钟 (video 2, by sunny)
		final View page = page(main.getWindow().getDecorView(), 2);
		assertTrue("no page for video 2", page != null);
		assertTrue(texts(page).toString(), texts(page).contains("街舞一分钟"));
		assertEquals("40", ((TextView) page.findViewById(R.id.tv_video_hearts)).getText().toString());

		// like
		tap(page.findViewById(R.id.iv_like));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "41".equals(((TextView) page.findViewById(R.id.tv_video_hearts)).getText().toString());
			}
		});
		assertEquals("41", ((TextView) page.findViewById(R.id.tv_video_hearts)).getText().toString());
		assertTrue(server.state().praises.get("5:2").contains(me));

		// comment
		((EditText) page.findViewById(R.id.et_input)).setText("跳得真好");
		tap(page.findViewById(R.id.bt_mb_liveroom_input_send));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (JsonObject c : server.state().comments) if ("跳得真好".equals(c.get("content").getAsString())) return true;
				return false;
			}
		});
		// sent: the comment is stored and the input is emptied
		JsonObject c = server.state().comments.get(server.state().comments.size() - 1);
		assertEquals("跳得真好", c.get("content").getAsString());
		assertEquals(me, c.get("uid").getAsLong());
		assertEquals(2, c.get("subid").getAsInt());
		run(300);
		assertEquals("", ((EditText) page.findViewById(R.id.et_input)).getText().toString());

		// follow the author
		tap(page.findViewById(R.id.iv_attention));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return page.findViewById(R.id.iv_attention).getVisibility() != View.VISIBLE;
			}
		});
		assertTrue(server.state().follows.get(me).contains(20000002L));

		// share: no WeChat client is installed here, so the share fails and no share is counted
		tap(page.findViewById(R.id.ll_share));
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		GridView grid = (GridView) d.getWindow().getDecorView().findViewById(R.id.gv_share);
		shadowOf(grid).performItemClick(0);
		run(500);
		assertTrue(" 分享失败啦", toastShown(" 分享失败啦"));
		assertEquals(5, server.state().videos.get(2).get("shares").getAsInt());

		// report: "more" on someone else's video offers report, which opens the report screen
		tap(page.findViewById(R.id.iv_more));
		android.widget.PopupWindow pop = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		tap(pop.getContentView().findViewById(R.id.tv_report));
		assertEquals(ReportActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
