package com.ixvavel.sixninexiu.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;
import com.ixvavel.sixninexiu.fragment.WwjRoomListFragment;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import server.ClawMachine;

/** 全民抓娃娃 from Discovery: a machine's room, then one round: queue, pay, steer the claw, result. */
public class ClawMachineTest extends AppTest {

	@After
	public void stopMachines() {
		ClawMachine.stopAll();
	}

	/** Logs in, starts the machines and enters the first machine's room from the hub's 娃娃机 tile. */
	private SubPageActivity enterRoom(String user, String pwd) throws Exception {
		login(user, pwd);
		for (int rid : server.state().rooms.keySet()) ClawMachine.start(rid);
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(1500);
		discovery.findViewById(R.id.discovery_wwj).performClick();
		SubPageActivity rooms = follow(discovery, SubPageActivity.class);
		final ListView list = (ListView) rooms.findViewById(R.id.listview);
		runUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
		View row = null;
		for (int i = 0; i < list.getChildCount() && row == null; i++)
			if (list.getChildAt(i).findViewById(R.id.item_left) != null) row = list.getChildAt(i);
		Thread.sleep(600); // the app drops taps less than 500 ms apart in real time
		row.findViewById(R.id.item_left).performClick();
		SubPageActivity doll = follow(rooms, SubPageActivity.class);
		// the room is ready once the machine's stream plays and the loading cover goes
		assertTrue(runUntil(() -> doll.findViewById(R.id.il_loading).getVisibility() != View.VISIBLE));
		// queue up: the machine gives the turn at once and the pay dialog asks
		Thread.sleep(600);
		final Dialog earlier = ShadowDialog.getLatestDialog();
		doll.findViewById(R.id.tv_want_play).performClick();
		// the turn comes over the machine's socket: wait for this room's dialog, not an earlier room's
		assertTrue(runUntil(() -> ShadowDialog.getLatestDialog() != earlier && ShadowDialog.getLatestDialog().isShowing()));
		run(100); // a user taps once the dialog is up: its countdown starts as it shows
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_play_gm).performClick();
		// the pay reply comes on a real thread: wait for the board or the refusal
		runUntil(() -> toastShown("余额不足") || doll.findViewById(R.id.tv_opt_catch) != null && doll.findViewById(R.id.tv_opt_catch).isShown());
		run(1500);
		return doll;
	}

	/** The doll room's top three viewers: a newcomer poorer than the third stays out. */
	@Test
	public void topViewersKeepTheThreeRichest() {
		java.util.List<com.ixvavel.sixninexiu.bean.UserBase> top = new java.util.ArrayList<>();
		com.ixvavel.sixninexiu.adapter.ViewerListAdapter adapter = new com.ixvavel.sixninexiu.adapter.ViewerListAdapter(
				org.robolectric.RuntimeEnvironment.getApplication(), top);
		int[] levels = {10, 8, 6, 3};
		for (int i = 0; i < levels.length; i++) {
			com.ixvavel.sixninexiu.bean.UserBase viewer = new com.ixvavel.sixninexiu.bean.UserBase();
			viewer.setUid(10000101L + i);
			viewer.setWealthlevel(levels[i]);
			adapter.addTopViewer(viewer);
		}
		assertEquals(3, top.size());
		assertEquals(6, top.get(2).getWealthlevel());
	}

	/** The machine list's end asks for the next page: there is none, so no room is listed twice. */
	@Test
	public void roomListLoadsTheNextPage() throws Exception {
		SubPageActivity rooms = Robolectric.buildActivity(SubPageActivity.class, new Intent().putExtra("CLASSFRAMENT", WwjRoomListFragment.class)).setup().get();
		final ListView list = (ListView) rooms.findViewById(R.id.listview);
		runUntil(() -> list.getAdapter() != null);
		int count = list.getAdapter().getCount();
		final com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout ptr = rooms.findViewById(R.id.ptrpFrameLayout);
		assertTrue(ptr.loadMore());
		runUntil(() -> !ptr.isLoadingMore());
		run(300);
		assertEquals(count, list.getAdapter().getCount());
		assertTrue(toastShown("暂无更多数据"));
	}

	@Test
	public void playsOneRoundAndWinsTheDoll() throws Exception {
		SubPageActivity doll = enterRoom("alice", "alice123");
		System.out.println("SCREEN DollRoom: " + texts(doll.getWindow().getDecorView()));
		assertTrue(server.state().requests.toString().contains("game/doll/appointGame"));
		assertEquals(4980, server.state().users.get(10000001L).get("money").getAsLong());
		// on board: two steps right, one forward puts the claw over the prize, then grab
		doll.findViewById(R.id.iv_opt_right).performClick();
		doll.findViewById(R.id.iv_opt_right).performClick();
		doll.findViewById(R.id.iv_opt_up).performClick();
		run(300);
		Integer dolls = server.state().stockOf(10000001L).get(3);
		doll.findViewById(R.id.tv_opt_catch).performClick();
		run(1500);
		Dialog result = ShadowDialog.getLatestDialog();
		System.out.println("SCREEN Result: " + texts(result.getWindow().getDecorView()));
		assertTrue(texts(result.getWindow().getDecorView()).toString().contains("恭喜"));
		// saveResult: the doll is in alice's stock
		assertEquals((dolls == null ? 0 : dolls) + 1, (int) server.state().stockOf(10000001L).get(3));
	}

	@Test
	public void tooFewCoinsIsRefused() throws Exception {
		// bob spent his coins elsewhere: 5 left, a play costs 20
		server.state().users.get(10000002L).addProperty("money", 5);
		SubPageActivity doll = enterRoom("bobby", "bob123");
		assertTrue(toastShown("余额不足"));
		assertEquals(5, server.state().users.get(10000002L).get("money").getAsLong());
		assertEquals(View.VISIBLE, doll.findViewById(R.id.tv_want_play).getVisibility());
		// he leaves; carol then gets the machine, pays and plays a round
		doll.findViewById(R.id.iv_back).performClick();
		run(500);
		SubPageActivity board = enterRoom("carol", "carol123");
		assertTrue(runUntil(() -> server.state().users.get(10000003L).get("money").getAsLong() == 780));
		// bob's refusal toast is still listed, so enterRoom did not wait for carol's board
		assertTrue(runUntil(() -> board.findViewById(R.id.tv_opt_catch) != null && board.findViewById(R.id.tv_opt_catch).isShown()));
		board.findViewById(R.id.tv_opt_catch).performClick();
		run(1500);
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("很遗憾"));
	}
}
