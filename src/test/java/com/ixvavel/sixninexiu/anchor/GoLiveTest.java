package com.ixvavel.sixninexiu.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ContractActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.MBPlayLiveRoomActivity;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** D1: a signed, verified anchor goes live from the contract page's 开始直播 (the discovery hub's 手机直播 opens the same MBPhoneLiveActivity). */
public class GoLiveTest extends AppTest {

	static MBPhoneLiveActivity openPhoneLive() {
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		run(300);
		View start = contract.findViewById(R.id.btn_start_live);
		assertEquals(View.VISIBLE, start.getVisibility());
		start.performClick();
		return follow(contract, MBPhoneLiveActivity.class);
	}

	static Object field(Object o, String name) throws Exception {
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** the logged-in anchor goes live with this title; the live screen's fragment */
	static PlayLiveFragment goLive(String title) {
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
	public void viewerWithoutContractIsSentToSign() throws Exception {
		login("bob", "bob123");
		// the discovery hub's 手机直播 entry opens the go-live screen for anyone logged in
		MBPhoneLiveActivity pre = Robolectric.buildActivity(MBPhoneLiveActivity.class).setup().get();
		pre.findViewById(R.id.btn_phonelive_start).performClick();
		run(300);
		assertEquals("签约成为主播后才能开播", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(pre).getNextStartedActivity();
		assertEquals(ContractActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, server.state().user(10000002).get("is_anchor").getAsInt());
	}
}
