package com.ixvavel.sixninexiu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ChatServer;

/** More live room jobs as a viewer (C14..C17): alice in 月光夜曲 (rid 300001) or 回声电台 (300003). */
public class LiveRoomMoreTest extends AppTest {

	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void c15ShareRoomReportsShareError() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_share).performClick();
		run(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		GridView grid = (GridView) dialog.getWindow().getDecorView().findViewById(R.id.gv_share);
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // WeChat
		run(2000);
		System.out.println("SCREEN share: " + ShadowToast.getTextOfLatestToast());
		assertTrue(!dialog.isShowing());
		assertEquals("分享失败啦，请重试", ShadowToast.getTextOfLatestToast().trim()); // the UMeng stand-in reports an error
	}

	@Test
	public void c16PrivateChatInRoom() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		openWhisper(room, 10000002L, "小波", 10000001L);
		((EditText) root.findViewById(R.id.et_mb_privatechat_input)).setText("晚上好鲍勃");
		root.findViewById(R.id.bt_mb_privatechat_input_send).performClick();
		run(2000);
		List<String> chat = LiveRoomTest.listTexts(root.findViewById(R.id.latelychat_list));
		System.out.println("SCREEN private: " + chat + " " + ShadowToast.getTextOfLatestToast());
		assertTrue(chat.toString(), chat.toString().contains("晚上好鲍勃"));
		boolean sent = false;
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) sent |= f.contains("晚上好鲍勃") && f.contains("\"dstuid\":10000002");
		assertTrue(sent);
	}

	/** src whispers to dst over the room socket; dst opens the recent list and then src's chat */
	private static void openWhisper(MBLiveRoomActivity room, long src, String srcNick, long dst) {
		View root = room.getWindow().getDecorView();
		JsonObject body = new JsonObject();
		body.addProperty("content", "你好");
		body.addProperty("srcuid", src);
		body.addProperty("srcnickname", srcNick);
		body.addProperty("srclevel", 1);
		body.addProperty("dstuid", dst);
		body.addProperty("os", 1);
		server.chatServer().sendTo(dst, ChatServer.frame(4, 300001, src, body));
		run(2000);
		root.findViewById(R.id.iv_mb_liveroom_privatechat).performClick();
		run(2000);
		AdapterView<?> recent = (AdapterView<?>) root.findViewById(R.id.latelyuser_list);
		List<String> rows = LiveRoomTest.listTexts(recent);
		System.out.println("SCREEN recent: " + rows);
		assertTrue(rows.toString(), rows.get(0).equals(srcNick));
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		run(1000);
	}

	@Test
	public void c16LowWealthCannotPrivateChat() throws Exception {
		login("bob", "bob123"); // wealth 300: below level 3
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		openWhisper(room, 10000001L, "爱丽丝", 10000002L);
		((EditText) root.findViewById(R.id.et_mb_privatechat_input)).setText("你好呀");
		root.findViewById(R.id.bt_mb_privatechat_input_send).performClick();
		run(2000);
		assertEquals("三富以下不能私聊", ShadowToast.getTextOfLatestToast());
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) assertTrue(f, !f.contains("你好呀"));
	}

	@Test
	public void c17WatchPkBattle() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		server.chatServer().startPk(300001, 300002, 300);
		run(2000);
		View pk = root.findViewById(R.id.ll_pk_fristAnchor);
		List<String> shown = texts(root);
		System.out.println("SCREEN pk: " + shown);
		assertEquals(View.VISIBLE, ((View) pk.getParent()).getVisibility());
		assertTrue(server.chatServer().pkOf(300001) != null);
		server.chatServer().endPk(300001);
		run(2000);
		Dialog result = ShadowDialog.getLatestDialog();
		System.out.println("SCREEN pk result: " + texts(result.getWindow().getDecorView()));
		assertTrue(result.isShowing());
		List<String> res = texts(result.getWindow().getDecorView());
		assertTrue(res.toString(), res.contains("月光主播") && res.contains("阳光小哥"));
		assertEquals(null, server.chatServer().pkOf(300001));
		assertEquals(20000001L, server.state().pkRecords.get(0).get("a").getAsLong());
	}

	@Test
	public void c14BecomeGuard() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300003");
		long before = server.state().user(10000001L).get("money").getAsLong();
		LiveRoomTest.tapMore(room, "守护"); // the anchor card: 回声电台 has no guard yet
		run(2000);
		Dialog card = ShadowDialog.getLatestDialog();
		System.out.println("SCREEN guard card: " + texts(card.getWindow().getDecorView()));
		assertEquals(View.VISIBLE, card.findViewById(R.id.ll_no_guard).getVisibility());
		card.findViewById(R.id.mbop_be_guard_tv).performClick(); // the first tap closes the card's one-time guide
		card.findViewById(R.id.mbop_be_guard_tv).performClick();
		run(500);
		android.app.Activity shop = follow(room, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		run(2000);
		View root = shop.getWindow().getDecorView();
		System.out.println("SCREEN guard shop: " + texts(root));
		root.findViewById(R.id.buy_noble).performClick();
		run(500);
		android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("SCREEN guard confirm: " + texts(confirm.getWindow().getDecorView()));
		confirm.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(2000);
		System.out.println("SCREEN guard bought: " + ShadowToast.getTextOfLatestToast() + " money " + before + " -> " + server.state().user(10000001L).get("money").getAsLong());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before - 1500, server.state().user(10000001L).get("money").getAsLong()); // 普通守护, one month
		boolean guard = false;
		for (JsonObject p : server.state().propsOf(10000001L)) guard |= "guard".equals(p.get("kind").getAsString()) && p.get("anchor").getAsLong() == 20000003L;
		assertTrue(guard);
	}
}
