package com.ixvavel.sixninexiu.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.activity.MBPlayLiveRoomActivity;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

/** A signed, verified anchor goes live from the discovery hub's 手机直播 (MBPhoneLiveActivity); viewers have no such tile. */
public class GoLiveTest extends AppTest {

	/** the discovery hub (home header 发现) */
	static SubPageActivity openDiscovery() {
		// frames only as the clock moves: the home tab's endless animations would hold setup() forever
		ShadowChoreographer.setPaused(true);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(500);
		main.findViewById(R.id.tv_tt_discover).performClick();
		return follow(main, SubPageActivity.class);
	}

	/** the hub's 手机直播 tile */
	static MBPhoneLiveActivity openPhoneLive() throws InterruptedException {
		SubPageActivity hub = openDiscovery();
		View tile = hub.findViewById(R.id.discovery_mb_play_live);
		assertEquals(View.VISIBLE, tile.getVisibility());
		tile.performClick();
		MBPhoneLiveActivity pre = follow(hub, MBPhoneLiveActivity.class);
		Thread.sleep(600); // the app drops a second tap within 500 ms
		return pre;
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** the logged-in anchor goes live with this title; the live screen's fragment */
	static PlayLiveFragment goLive(String title) throws InterruptedException {
		MBPhoneLiveActivity pre = openPhoneLive();
		((EditText) pre.findViewById(R.id.et_phonelive_title)).setText(title);
		pre.findViewById(R.id.btn_phonelive_start).performClick();
		run(1000);
		MBPlayLiveRoomActivity room = follow(pre, MBPlayLiveRoomActivity.class);
		run(2000);
		return (PlayLiveFragment) room.getSupportFragmentManager().findFragmentById(R.id.main);
	}

	@Test
	public void anchorGoesLive() throws Exception {
		login("rock", "rock123");
		PlayLiveFragment live = goLive("今晚弹吉他");
		android.app.Activity room = live.getActivity();
		assertTrue(live != null && live.isAdded());
		List<String> shown = texts(room.getWindow().getDecorView());
		System.out.println("SCREEN PlayLive: " + shown);
		JsonObject r = server.state().rooms.get(300004);
		assertEquals(1, r.get("live").getAsInt());
		assertEquals("今晚弹吉他", r.get("title").getAsString());
		assertEquals("rtmp://127.0.0.1:1935/liveapp/live300004", field(live, "publishUrl"));
		assertTrue(((MediaStreamingManager) field(live, "streamingManager")).isStreaming());

		// the beauty panel over the camera preview
		live.getView().findViewById(R.id.iv_mb_liveroom_camera_beautyface).performClick();
		assertTrue(texts(live.getView()).contains("美颜"));

		// 结束直播: the exit prompt's 确定 takes the anchor off mic
		live.getView().findViewById(R.id.iv_mblive_close).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要结束直播吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		run(1000);
		assertEquals(0, r.get("live").getAsInt());
		assertFalse(((MediaStreamingManager) field(live, "streamingManager")).isStreaming());
	}

	@Test
	public void viewerSeesNoGoLiveTile() throws Exception {
		login("bobby", "bob123");
		assertEquals(View.GONE, openDiscovery().findViewById(R.id.discovery_mb_play_live).getVisibility());
		assertEquals(0, server.state().user(10000002).get("is_anchor").getAsInt());
	}
}
