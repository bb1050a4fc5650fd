/*
 * Checks an anchor's replay screen. The first test builds the heat-rank adapter straight from four
 * parsed entries and checks that the fourth row shows 4. The second goes from the avatar on the
 * feed's page 2 to the anchor's page and opens the replay listed with 60 plays. It then checks the
 * name, the heat and the layout, pauses and resumes the player, and sends a praise, a comment and
 * a gift, each checked against the fake backend's state. item finds a clickable view by its single
 * text.
 */
package com.ixvavel.sixninexiu.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

/** From an anchor's page open one of its live replays: the replay screen shows the anchor and its heat; a praise, a comment and a gift are kept. */
public class ReplayTest extends AppTest {

	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	/** the clickable item under v whose texts are exactly the given ones */
	static View item(View v, String text) {
		// A view matches only if it is clickable and its texts are exactly the one given; it is
		// checked before its children, so the outermost such view wins.
		if (v.hasOnClickListeners() && texts(v).size() == 1 && texts(v).contains(text)) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = item(((ViewGroup) v).getChildAt(i), text);
				if (r != null) return r;
			}
		return null;
	}

	/** The replay's heat ranking: the fourth row shows rank 4. */
	@Test
	public void heatRankingCountsFromOne() {
		// A TypeToken carries the List element type that a plain class literal would lose to
		// erasure.
		List<com.ixvavel.sixninexiu.bean.AnchorVideoHot> hot = new com.google.gson.Gson().fromJson(
				"[{\"nickname\":\"a\",\"score\":\"40\"},{\"nickname\":\"b\",\"score\":\"30\"},{\"nickname\":\"c\",\"score\":\"20\"},{\"nickname\":\"d\",\"score\":\"10\"}]",
				new com.google.gson.reflect.TypeToken<List<com.ixvavel.sixninexiu.bean.AnchorVideoHot>>() {}.getType());
		com.ixvavel.sixninexiu.adapter.AnchorHotRankAdapter adapter = new com.ixvavel.sixninexiu.adapter.AnchorHotRankAdapter(
				org.robolectric.RuntimeEnvironment.getApplication(), hot);
		// Position 3 is the fourth entry, and the shown index is position plus one, so it reads
		// "4".
		View row = adapter.getView(3, null, null);
		assertEquals("4", ((TextView) row.findViewById(R.id.tv_index)).getText().toString());
	}

	@Test
	public void openReplayAndPraise() throws Exception {
		final long me = login("alice", "alice123").getUid();
		MainTabActivity main = WatchVideoTest.startApp();
		View page = WatchVideoTest.page(main.getWindow().getDecorView(), 2);
		// Tapping the page's avatar leads to the anchor's page.
		WatchVideoTest.tap(page.findViewById(R.id.live_avatar));
		RecordVideoTest.cover(main);
		final TranslucentSubPageActivity home = follow(main, TranslucentSubPageActivity.class);
		run(1500);
		System.out.println("SCREEN anchor home: " + texts(home.getWindow().getDecorView()));
		// the replay (60 plays) is among the anchor's videos
		View replay = item(home.getWindow().getDecorView(), "60");
		assertTrue(texts(home.getWindow().getDecorView()).toString(), replay != null);
		replay.performClick();
		run(300);
		RecordVideoTest.cover(home);
		final AnchorVideoInfoActivity info = follow(home, AnchorVideoInfoActivity.class);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) info.findViewById(R.id.tv_anthor_name)).getText().length() > 0;
			}
		});
		List<String> shown = texts(info.getWindow().getDecorView());
		System.out.println("SCREEN replay: " + shown);
		// The shown name must equal the nickname the backend holds for user 20000002.
		assertEquals(server.state().user(20000002L).get("nickname").getAsString(), ((TextView) info.findViewById(R.id.tv_anthor_name)).getText().toString());
		// The replay was listed with 60 plays; opening it counts one more, so the heat reads 61.
		assertTrue(shown.toString(), shown.contains("热度：61"));
		// the anchor row and the comment bar lie on the screen, under the player
		for (int id : new int[] {R.id.tv_anthor_name, R.id.live_chat_input}) {
			View v = info.findViewById(id);
			int[] at = new int[2];
			v.getLocationInWindow(at);
			// Each view must have a height and end no lower than the bottom of the window.
			assertTrue(v.getHeight() > 0 && at[1] + v.getHeight() <= info.getWindow().getDecorView().getHeight());
		}
		// Opening the replay raised its play count in the backend to 61.
		assertEquals(61, server.state().videos.get(9).get("plays").getAsInt());
		// leaving the screen pauses the replay, coming back plays it on
		com.ijkplayer.widget.media.IjkVideoView video = (com.ijkplayer.widget.media.IjkVideoView) info.findViewById(R.id.ijk_videoview);
		assertTrue(video.isPlaying());
		// Pause and resume are driven through Instrumentation, so no other activity has to cover
		// the screen.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(info);
		assertTrue(!video.isPlaying());
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(info);
		run(300);
		assertTrue(video.isPlaying());

		WatchVideoTest.tap(info.findViewById(R.id.iv_add_praise));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends once the backend holds a praise set under the key "3:9".
				return server.state().praises.containsKey("3:9");
			}
		});
		// An extra 300 ms lets the screen refresh its praise count before it is read.
		run(300);
		assertTrue(server.state().praises.get("3:9").contains(me));
		assertTrue(texts(info.getWindow().getDecorView()).toString(), texts(info.getWindow().getDecorView()).contains("1赞"));

		// a comment on the replay is kept with the replay's id
		run(600);
		((android.widget.EditText) info.findViewById(R.id.live_chat_input)).setText("回放真精彩");
		WatchVideoTest.tap(info.findViewById(R.id.live_chat_send));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (com.google.gson.JsonObject c : server.state().comments)
					if ("回放真精彩".equals(c.get("content").getAsString())) return true;
				return false;
			}
		});
		// The last stored comment is the one just sent.
		com.google.gson.JsonObject c = server.state().comments.get(server.state().comments.size() - 1);
		assertEquals("回放真精彩", c.get("content").getAsString());
		// subid must be the replay's id, 9.
		assertEquals(9, c.get("subid").getAsInt());
		assertEquals(me, c.get("uid").getAsLong());

		// a gift (掌声, 10 coins) to the replay's anchor: the panel's 赠送 charges the coins
		final long money = server.state().user(me).get("money").getAsLong();
		WatchVideoTest.tap(info.findViewById(R.id.live_chat_gift));
		View panel = shadowOf(info.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(panel).toString(), texts(panel).contains("掌声"));
		ViewGroup gifts = (ViewGroup) panel.findViewById(R.id.giftcontainer);
		// Every gift cell whose texts include 掌声 is clicked to select it.
		for (int i = 0; i < gifts.getChildCount(); i++)
			if (texts(gifts.getChildAt(i)).contains("掌声")) gifts.getChildAt(i).performClick();
		WatchVideoTest.tap(panel.findViewById(R.id.iv_giftGiveing_button));
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends on any drop in the balance; the next line then requires exactly 10
				// coins less.
				return server.state().user(me).get("money").getAsLong() < money;
			}
		});
		assertEquals(money - 10, server.state().user(me).get("money").getAsLong());
		assertTrue("赠送成功", toastShown("赠送成功"));
	}
}
