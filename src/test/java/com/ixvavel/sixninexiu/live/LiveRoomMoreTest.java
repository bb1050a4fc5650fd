/*
 * Robolectric tests that drive live-room features through the app's own views and check the result
 * both on screen and in the test server's recorded state. Each test logs in through login, enters
 * a room with LiveRoomTest.enter or starts one as an anchor, taps controls, then advances the main
 * looper with run(ms) before reading texts, toasts, dialogs and server.state(). Chat-socket events
 * come from server.chatServer(), which can push a frame to one user or broadcast it to a room, and
 * which records every frame each client received. openWhisper, pullRod and stockCount are helpers
 * for the private-chat and lucky-draw tests. Server state can carry over between tests of the
 * class, so luckyDrawAndTooFewCoins first resets alice's money.
 */
package com.ixvavel.sixninexiu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ContractActivity;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;
import com.ixvavel.sixninexiu.activity.MBPlayLiveRoomActivity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.service.LuckDrawDownLoadService;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ChatServer;

/** More live room jobs: alice in 月光夜曲 (rid 300001) or 回声电台 (300003); the anchor rock records an MV. */
public class LiveRoomMoreTest extends AppTest {

	/**
	 * Runs before every test, so no test starts with frames running.
	 */
	@Before
	public void pauseFrames() {
		// With the choreographer paused, frame callbacks do not run on their own; the lucky-draw
		// test asks for a frame by hand with computeScroll.
		ShadowChoreographer.setPaused(true);
	}

	@Test
	public void shareRoomHandsItToWeChat() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		// A package entry for the WeChat client is put into the package manager so the share grid
		// sees it as installed.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm"; // the WeChat client is installed
		shadowOf(room.getPackageManager()).installPackage(weChat);
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_share).performClick();
		run(1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog != null && dialog.isShowing());
		GridView grid = (GridView) dialog.getWindow().getDecorView().findViewById(R.id.gv_share);
		// Five share targets are expected, and WeChat is at position 0.
		assertEquals(5, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // WeChat
		run(2000);
		System.out.println("SCREEN share: " + ShadowToast.getTextOfLatestToast());
		assertTrue(!dialog.isShowing());
		// The share leaves the app as a started activity whose intent names WeChat's package
		// directly.
		Intent sent = shadowOf(room).getNextStartedActivity();
		assertEquals("com.tencent.mm", sent.getPackage());
		assertEquals("月光主播正在直播，快来看看", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text must end with room 300001's share page, with the _weixin suffix for this
		// target.
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/static/share/room300001.html_weixin"));
		assertEquals("分享成功啦", ShadowToast.getTextOfLatestToast().trim());
		// The server counted exactly one share for the room.
		assertEquals(1, server.state().rooms.get(300001).get("shares").getAsInt()); // the share is reported
	}

	@Test
	public void privateChatInRoom() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		// Bob (10000002) whispers to alice (10000001), so alice's recent list has bob first and
		// her reply goes to him.
		openWhisper(room, 10000002L, "小波", 10000001L);
		((EditText) root.findViewById(R.id.et_mb_privatechat_input)).setText("晚上好鲍勃");
		root.findViewById(R.id.bt_mb_privatechat_input_send).performClick();
		run(2000);
		List<String> chat = LiveRoomTest.listTexts(root.findViewById(R.id.latelychat_list));
		System.out.println("SCREEN private: " + chat + " " + ShadowToast.getTextOfLatestToast());
		assertTrue(chat.toString(), chat.toString().contains("晚上好鲍勃"));
		// The |= keeps the flag true once any frame received by any client in room 300001 holds
		// the text addressed to dstuid 10000002.
		boolean sent = false;
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) sent |= f.contains("晚上好鲍勃") && f.contains("\"dstuid\":10000002");
		assertTrue(sent);
	}

	/** src whispers to dst over the room socket; dst opens the recent list and then src's chat */
	private static void openWhisper(MBLiveRoomActivity room, long src, String srcNick, long dst) {
		View root = room.getWindow().getDecorView();
		// The private-message body: text, sender's uid, nickname and level, the receiver and os.
		JsonObject body = new JsonObject();
		body.addProperty("content", "你好");
		body.addProperty("srcuid", src);
		body.addProperty("srcnickname", srcNick);
		body.addProperty("srclevel", 1);
		body.addProperty("dstuid", dst);
		body.addProperty("os", 1);
		// sendTo delivers the type-4 frame for room 300001 only to dst's socket.
		server.chatServer().sendTo(dst, ChatServer.frame(4, 300001, src, body));
		run(2000);
		root.findViewById(R.id.iv_mb_liveroom_privatechat).performClick();
		run(2000);
		AdapterView<?> recent = (AdapterView<?>) root.findViewById(R.id.latelyuser_list);
		List<String> rows = LiveRoomTest.listTexts(recent);
		System.out.println("SCREEN recent: " + rows);
		// The newest whisper's sender must be row 0 of the recent list.
		assertTrue(rows.toString(), rows.get(0).equals(srcNick));
		// Tapping row 0 opens the conversation with src, so text typed into the private-chat input
		// afterwards goes to src.
		recent.performItemClick(recent.getAdapter().getView(0, null, recent), 0, 0);
		run(1000);
	}

	@Test
	public void lowWealthCannotPrivateChat() throws Exception {
		login("bobby", "bob123"); // wealth 300: below level 3
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		// Alice whispers to bobby first, so bobby has an open conversation in which to try a
		// reply.
		openWhisper(room, 10000001L, "爱丽丝", 10000002L);
		((EditText) root.findViewById(R.id.et_mb_privatechat_input)).setText("你好呀");
		root.findViewById(R.id.bt_mb_privatechat_input_send).performClick();
		run(2000);
		assertTrue("三富以下不能私聊", toastShown("三富以下不能私聊"));
		// No client in the room received the refused text, so the block happens before any frame
		// is sent.
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) assertTrue(f, !f.contains("你好呀"));
	}

	@Test
	public void watchPkBattle() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		// Starts a PK between the anchors of rooms 300001 and 300002.
		server.chatServer().startPk(300001, 300002, 300);
		run(2000);
		View pk = root.findViewById(R.id.ll_pk_fristAnchor);
		List<String> shown = texts(root);
		System.out.println("SCREEN pk: " + shown);
		// The PK panel is the parent of the first anchor's layout, so its visibility is checked
		// there.
		assertEquals(View.VISIBLE, ((View) pk.getParent()).getVisibility());
		assertTrue(server.chatServer().pkOf(300001) != null);
		server.chatServer().endPk(300001);
		run(2000);
		Dialog result = ShadowDialog.getLatestDialog();
		System.out.println("SCREEN pk result: " + texts(result.getWindow().getDecorView()));
		assertTrue(result.isShowing());
		List<String> res = texts(result.getWindow().getDecorView());
		assertTrue(res.toString(), res.contains("月光主播") && res.contains("阳光小哥"));
		// Ending the PK clears the server's PK entry for the room.
		assertEquals(null, server.chatServer().pkOf(300001));
		// The stored record has room 300001's anchor, 20000001, as side a.
		assertEquals(20000001L, server.state().pkRecords.get(0).get("a").getAsLong());
		// no gifts: a 0:0 draw for both anchors
		android.widget.ImageView end = (android.widget.ImageView) result.findViewById(R.id.pk_end_result);
		// The result image must come from the draw drawable.
		assertEquals(R.drawable.pk_end_dogfall, org.robolectric.Shadows.shadowOf(end.getDrawable()).getCreatedFromResId());
		// With no gifts there is no winner, and the record stores 0.
		assertEquals(0L, server.state().pkRecords.get(0).get("winner").getAsLong());
	}

	@Test
	public void multiVoicePkWithOneAnchor() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		JsonObject pk = server.chatServer().startPk(300001, 300002, 300);
		run(2000);
		// the server switches the PK to multi-voice mode while its list holds one anchor
		JsonObject mic = pk.deepCopy();
		mic.addProperty("isMic", 1);
		mic.getAsJsonArray("user").remove(1);
		// Frame type 94 goes to every client in room 300001.
		server.chatServer().broadcast(300001, ChatServer.frame(94, 300001, 0, mic));
		run(2000);
		// The room must keep running on a one-anchor list and keep the PK panel shown.
		assertTrue(!room.isFinishing());
		assertEquals(View.VISIBLE, ((View) root.findViewById(R.id.ll_pk_fristAnchor).getParent()).getVisibility());
		// The PK is ended so the server keeps no open PK for room 300001.
		server.chatServer().endPk(300001);
		run(2000);
	}

	@Test
	public void luckyDrawAndTooFewCoins() throws Exception {
		server.state().user(10000001L).addProperty("money", 5000); // as seeded, whichever test of this class ran before
		login("alice", "alice123");
		final MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		final View root = room.getWindow().getDecorView();
		LiveRoomTest.tapMore(room, "幸运转盘"); // the first tap fetches the wheel's pictures
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Robolectric records a started service without running it, so the test waits for
				// the app's start request.
				return shadowOf(room.getApplication()).peekNextStartedService() != null;
			}
		}));
		// The first tap finds no wheel pictures yet and shows the busy notice.
		assertTrue(toastShown("系统繁忙，请稍候再试"));
		// the host runs the download service the app started
		final LuckDrawDownLoadService luck = Robolectric.buildService(LuckDrawDownLoadService.class, shadowOf(room.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
		final File dir = CommonUtils.getLuckDrawDir(room);
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the download has written luckdraw-2 into the app's draw directory.
				return new File(dir, "luckdraw-2").exists();
			}
		}));
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(luck).isStoppedBySelf(); // done, the service stops
			}
		}));
		// The second tap finds the pictures and opens the wheel.
		LiveRoomTest.tapMore(room, "幸运转盘");
		run(1500);
		System.out.println("SCREEN luck draw: " + texts((View) root.findViewById(R.id.luckdrawlayout).getParent()));
		assertEquals("头奖：城堡", ((TextView) root.findViewById(R.id.wood_jackpot)).getText().toString());
		// Money and backpack size are read before the pull, so the cost and the prize can be
		// checked as differences.
		long before = server.state().user(10000001L).get("money").getAsLong();
		int stock = stockCount(10000001L);
		pullRod(root); // the wood barrel, 1000 coins
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(root.findViewById(R.id.myScrollView)).toString().contains("恭喜爱丽丝在木桶中抽中");
			}
		}));
		System.out.println("SCREEN luck draw won: " + texts(root.findViewById(R.id.myScrollView)));
		View rod = root.findViewById(R.id.rocker_ball);
		rod.computeScroll(); // the next frame: the ball is back at the rod's top
		assertEquals(0, rod.getScrollY());
		// One wood pull costs 1000, e.g. 5000 becomes 4000.
		assertEquals(before - 1000, server.state().user(10000001L).get("money").getAsLong());
		assertEquals(stock + 1, stockCount(10000001L)); // the prize is in the backpack

		// the gold barrel (5000) with 4000 coins left: the server answers 4710, the recharge guide opens
		root.findViewById(R.id.glodLinearLayout).performClick();
		pullRod(root);
		// Eight seconds covers the wheel's spin and the server's answer.
		run(8000);
		Dialog guide = ShadowDialog.getLatestDialog();
		System.out.println("SCREEN luck draw 4710: " + texts(guide.getWindow().getDecorView()));
		assertTrue(guide.isShowing() && texts(guide.getWindow().getDecorView()).contains("去充值"));
		// A refused draw costs nothing: money stays 4000.
		assertEquals(before - 1000, server.state().user(10000001L).get("money").getAsLong());

		// a draw the server refuses (alice's session ended elsewhere) stops the wheel with a notice
		guide.dismiss();
		// Revoking the current token makes the server refuse the next draw.
		server.state().revokeToken(com.ixvavel.sixninexiu.application.ZalvoTiaApplication.mUserBase.getToken());
		try {
			pullRod(root);
			run(8000);
			assertTrue(toastShown("本次转盘失败"));
		} finally {
			// Runs even when an assertion fails, so the singleton wheel never leaks into a later
			// test.
			com.ixvavel.sixninexiu.common.util.LiveLuckDrawManager.getInstance().clearInstance(); // as the room's end does: the next room makes its own wheel
		}
	}

	private static int stockCount(long uid) {
		int n = 0;
		// Sums the counts of all items in the user's stock, e.g. counts 2 and 1 give 3.
		for (int c : server.state().stockOf(uid).values()) n += c;
		return n;
	}

	/** pulls the wheel's rod all the way down and lets go */
	private static void pullRod(View root) {
		View rod = root.findViewById(R.id.rocker_ball);
		// h is the wheel's height in pixels, used as the full pull distance.
		float h = rod.getResources().getDimensionPixelSize(R.dimen.ld_height);
		// Down at y 0, move to y h, up at y h: one complete pull and release on the ball.
		rod.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		rod.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, h, 0));
		rod.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, h, 0));
		// Gives the release handling time to start the draw.
		run(500);
	}

	@Test
	public void recordMv() throws Exception {
		// rock is the anchor with uid 20000004, whom the saved video must name.
		login("rock", "rock123");
		ContractActivity contract = Robolectric.buildActivity(ContractActivity.class).setup().get();
		run(300);
		contract.findViewById(R.id.btn_start_live).performClick();
		MBPhoneLiveActivity pre = follow(contract, MBPhoneLiveActivity.class);
		((EditText) pre.findViewById(R.id.et_phonelive_title)).setText("吉他之夜");
		pre.findViewById(R.id.btn_phonelive_start).performClick();
		run(1000);
		MBPlayLiveRoomActivity live = follow(pre, MBPlayLiveRoomActivity.class);
		run(2000);
		View root = live.getWindow().getDecorView();
		root.findViewById(R.id.iv_mb_playroom_more).performClick();
		// The more button opens a popup window, and its record entry starts the MV flow.
		shadowOf(live.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_playroom_record).performClick();
		run(1000);
		assertTrue(toastShown("可以进行录制MV"));
		AlertDialog title = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(title).getView()).setText("吉他一段");
		title.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1000);
		assertEquals(View.VISIBLE, root.findViewById(R.id.fl_liveroom_shootmv).getVisibility());
		root.findViewById(R.id.tv_mv_button).performClick(); // 开始: a countdown, then it records
		// Eight seconds covers the countdown before recording starts.
		run(8000);
		System.out.println("SCREEN mv: " + texts(root.findViewById(R.id.fl_liveroom_shootmv)));
		assertTrue(toastShown("录制mv开始"));
		assertTrue(texts(root.findViewById(R.id.fl_liveroom_shootmv)).contains("停止"));
		root.findViewById(R.id.tv_mv_button).performClick(); // 停止
		run(1000);
		AlertDialog publish = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("录制完成，您是否保存并发布MV视频", shadowOf(publish).getMessage().toString());
		publish.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1000);
		assertTrue(toastShown("保存成功"));
		boolean saved = false;
		// Looks among all stored videos for one with the typed title and rock's uid.
		for (JsonObject v : server.state().videos.values()) saved |= "吉他一段".equals(v.get("title").getAsString()) && v.get("uid").getAsLong() == 20000004L;
		assertTrue(saved);
	}

	@Test
	public void becomeGuardAndSeeMyGuards() throws Exception {
		login("alice", "alice123");
		// Set before entering, so the room reads the new balance.
		server.state().user(10000001L).addProperty("money", 300000); // alice has recharged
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
		// The guard shop opens as a SubPageActivity from the room.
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
		assertTrue("购买成功", toastShown("购买成功"));
		// The confirm dialog shows the price charged: 299000 for one month.
		assertTrue(texts(confirm.getWindow().getDecorView()).toString().contains("299000九币/1个月"));
		// For example, 300000 before the purchase leaves 1000.
		assertEquals(before - 299000, server.state().user(10000001L).get("money").getAsLong()); // 普通守护, one month, as shown
		boolean guard = false;
		// The purchase must add a guard prop tied to 回声's anchor uid 20000003.
		for (JsonObject p : server.state().propsOf(10000001L)) guard |= "guard".equals(p.get("kind").getAsString()) && p.get("anchor").getAsLong() == 20000003L;
		assertTrue(guard);

		// the anchor 回声 sees her new guard: personal centre, 我的守护, tab 守护我的
		login("echo", "echo123");
		android.app.Activity mine = openPersonalCentre();
		Thread.sleep(600);
		mine.findViewById(R.id.rl_my_guard).performClick();
		android.support.v4.app.FragmentActivity page = follow(mine, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		page.findViewById(R.id.rl_guard_me).performClick();
		run(1500);
		List<String> guards = null;
		// The guard page's fragments are children of the fragment in R.id.main, so that fragment's
		// child manager is searched.
		for (android.support.v4.app.Fragment f : page.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments())
			if (f instanceof com.ixvavel.sixninexiu.fragment.GuardMeFragment) guards = LiveRoomTest.listTexts(f.getView());
		System.out.println("SCREEN guard me: " + guards);
		assertTrue(String.valueOf(guards), guards.contains("爱丽丝"));
	}
}
