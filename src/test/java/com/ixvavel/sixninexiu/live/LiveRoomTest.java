/*
 * Drives the app under Robolectric through a viewer's actions in live room 300001, checking both
 * the screen and the test server's state after each action. Every test logs in, then enter walks
 * from the splash screen to the main tabs and on to the room activity. Most tests read the server
 * state (coins, hearts, follows, stock, chat frames) before and after an action and compare the
 * two. Popups and dialogs are reached through Robolectric shadows, and list rows are often built
 * straight from their adapters because paused frames may leave pages unlaid out. The recursive
 * helpers find, listTexts and addRows search view trees, and tapMore is shared for the room's
 * "more" menu.
 */
package com.ixvavel.sixninexiu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;
import com.ixvavel.sixninexiu.bean.PlaySongEntity;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import server.ChatServer;

/** Live room jobs as a viewer: alice enters 月光夜曲 (rid 300001) from the main tabs. */
public class LiveRoomTest extends AppTest {

	/** The room keeps animating (hearts, marquee): frames come only as the test's clock moves. */
	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Builds the app from cold and reaches room rid: splash, then the main tabs the splash starts,
	 * then the room started from the main tabs. Each follow picks up the activity its predecessor
	 * started, so this order must hold. The run calls between steps let each screen finish its
	 * first work before the next one is read. The 0, 1 and "" given to startLiveRoom are passed as
	 * they stand. TrueLoveTest also calls this, so it stays package-visible and static.
	 */
	static MBLiveRoomActivity enter(String rid) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		run(3000);
		MainTabActivity main = follow(splash, MainTabActivity.class);
		run(1000);
		CommonUtils.startLiveRoom(main, 0, rid, 1, "");
		MBLiveRoomActivity room = follow(main, MBLiveRoomActivity.class);
		run(3000);
		return room;
	}

	@Test
	public void enterRoomAndWatch() throws Exception {
		login("alice", "alice123");
		final MBLiveRoomActivity room = enter("300001");
		// Polls until the join notice with the viewer's nickname is on screen, so the snapshot
		// below is taken only after the room has finished joining.
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return texts(room.getWindow().getDecorView()).contains("爱丽丝  进入直播间");
			}
		});
		// One snapshot of the whole window is used for both checks, so the anchor name and the
		// join notice must show at the same time.
		List<String> shown = texts(room.getWindow().getDecorView());
		System.out.println("SCREEN room: " + shown);
		assertTrue(shown.toString(), shown.contains("月光主播"));
		assertTrue(shown.toString(), shown.contains("爱丽丝  进入直播间"));
		// joined through the chat socket
		assertTrue(server.chatServer().usersIn(300001).contains(10000001L));
	}

	@Test
	public void chatPublicly() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		// The chat icon must be tapped first, because the input bar is only asserted to be shown
		// after this tap.
		root.findViewById(R.id.iv_mb_liveroom_chat).performClick();
		run(500);
		EditText input = (EditText) root.findViewById(R.id.et_mb_liveroom_input);
		assertTrue(input.isShown());
		input.setText("晚上好");
		root.findViewById(R.id.iv_mb_liveroom_input_face).performClick(); // the face panel opens under the bar
		run(300);
		// The first child of the face pager is cast to GridView as the first page of faces; the
		// cast fails if the pager holds any other view first.
		GridView faces = (GridView) ((android.view.ViewGroup) root.findViewById(R.id.live_room_face_viewpager)).getChildAt(0);
		assertTrue(input.isShown() && faces.isShown() && faces.getHeight() > 0);
		// Clicking face 0 puts its bracketed code in front of the typed text. The regex asks only
		// for a non-empty [...] token, a space and the text, so "[x] 晚上好" matches and "晚上好" alone
		// does not.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		assertTrue(input.getText().toString(), input.getText().toString().matches("\\[.+\\] 晚上好"));
		root.findViewById(R.id.bt_mb_liveroom_input_send).performClick();
		run(2000);
		// Reads the texts of the chat list in the room's tree, where the sent line must appear
		// once the server has echoed it.
		List<String> chat = texts(root.findViewById(R.id.lv_chat_list));
		System.out.println("SCREEN chat: " + chat);
		assertTrue(chat.toString(), chat.toString().contains("晚上好"));
		// Ors a check over every frame that each client in room 300001 received, so one matching
		// frame from any client is enough. With no clients the flag stays false and the assertion
		// fails.
		boolean relayed = false;
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) relayed |= f.contains("晚上好");
		assertTrue(relayed);
	}

	@Test
	public void sendGift() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		// Balance snapshot taken before the gift panel opens; the price is checked as the
		// difference from this value.
		long before = server.state().user(10000001L).get("money").getAsLong();
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_gift).performClick();
		run(1500);
		// The gift panel is a PopupWindow outside the activity's view tree, so it is fetched as
		// the latest popup from the application shadow.
		PopupWindow popup = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow();
		View panel = popup.getContentView();
		GridView grid = (GridView) panel.findViewById(R.id.mblive_room_gift_gridview);
		if (grid.getChildCount() == 0) { // the popup's pager page may not be laid out yet
			// An exact 1080×600 measure and layout makes the GridView create its item views; with
			// no children, getChildAt(0) below would be null.
			grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 1080, 600);
		}
		// performItemClick with position 0 and id 0 selects the first gift without any touch
		// event.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(2000);
		long after = server.state().user(10000001L).get("money").getAsLong();
		System.out.println("SCREEN gift: " + texts(panel) + " money " + before + " -> " + after);
		assertEquals(before - 1, after); // one rose, price 1
		// The panel must show the new balance read back from the server, as a text equal to the
		// number after the send.
		assertTrue(texts(panel).contains(String.valueOf(after)));
		// The last entry of the gift log is taken as this send, and its src must be the viewer's
		// uid.
		assertEquals(10000001L, server.state().giftLog.get(server.state().giftLog.size() - 1).get("src").getAsLong());
	}

	/** A count typed and confirmed with the keyboard's Done key is the count sent; the unticked runway box sends no runway. */
	@Test
	public void sendGiftWithTypedCount() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		long before = server.state().user(10000001L).get("money").getAsLong();
		root.findViewById(R.id.iv_mb_liveroom_gift).performClick();
		run(1500);
		View panel = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) panel.findViewById(R.id.mblive_room_gift_gridview);
		// Laid out every time here, where sendGift lays the grid out only when it has no children.
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 600);
		grid.performItemClick(grid.getChildAt(0), 0, 0); // a rose, 1 coin
		// Opens the count chooser, which is itself a popup. From here on the latest popup is the
		// chooser, and the gift panel is still reached through the panel reference taken earlier.
		panel.findViewById(R.id.ll_gift_num).performClick();
		// The chooser's list is looked up in the newest popup's content, and row 0 is built from
		// the adapter because it may not be laid out yet.
		ListView counts = (ListView) org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_list);
		counts.performItemClick(counts.getAdapter().getView(0, null, counts), 0, 0); // 其他
		run(300);
		// The typed-count field lives in the room's own view tree, not in either popup.
		EditText custom = (EditText) root.findViewById(R.id.et_gift_othernum);
		custom.setText("3");
		// The count is confirmed through the IME Done action rather than through a button, which
		// is the path this test covers.
		custom.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
		((View) custom.getParent()).performClick(); // a tap beside the input brings the panel back
		run(300);
		// The panel's count label must read "3" after the typed count is confirmed.
		assertEquals("3", ((android.widget.TextView) panel.findViewById(R.id.tv_gift_num)).getText().toString());
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(2000);
		// Three gifts at 1 coin each, so the balance drops by exactly 3.
		assertEquals(before - 3, server.state().user(10000001L).get("money").getAsLong());
		// Keeps the last frame received by any room client that carries "giftcount":3. If no frame
		// matches, frame stays empty and the runway assertion fails with an empty message.
		String frame = "";
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) if (f.contains("\"giftcount\":3")) frame = f;
		System.out.println("SCREEN typed count gift: " + frame);
		// The runway box was left unticked, so the sent frame must carry isrunway 0.
		assertTrue(frame, frame.contains("\"isrunway\":0"));
	}

	@Test
	public void sendGiftFromBackpack() throws Exception {
		login("alice", "alice123"); // 5 roses in the backpack
		MBLiveRoomActivity room = enter("300001");
		long before = server.state().user(10000001L).get("money").getAsLong();
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_gift).performClick();
		run(1500);
		View panel = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		panel.findViewById(R.id.mblive_room_gift_tab_store).performClick(); // 背包
		run(1500);
		// Switching to the backpack tab turns the gift pager to page index 5.
		assertEquals(5, ((android.support.v4.view.ViewPager) panel.findViewById(R.id.mblive_room_gift_viewpager)).getCurrentItem());
		// The backpack grid is found by searching the panel for a GridView that shows "x5", the
		// stock label before the send.
		GridView grid = (GridView) find(panel, GridView.class, "x5");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(2000);
		System.out.println("SCREEN backpack: " + texts(grid));
		// stockOf maps keys to counts for the user; the count under key 1 goes from 5 to 4 after
		// one gift is sent.
		assertEquals(4, (int) server.state().stockOf(10000001L).get(1));
		assertEquals(before, server.state().user(10000001L).get("money").getAsLong()); // no coins
		// The grid's label for the item changes to "x4" once the send has come back.
		assertTrue(texts(grid).toString(), texts(grid).contains("x4"));
	}

	/** the first view of the type under v that shows the text */
	private static View find(View v, Class<?> type, String text) {
		// Pre-order search: a view is tested before its children, so an outer match wins over an
		// inner one. The text must be a whole element of texts(v), and the method returns null
		// when nothing in the subtree matches.
		if (type.isInstance(v) && texts(v).contains(text)) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = find(((android.view.ViewGroup) v).getChildAt(i), type, text);
				if (f != null) return f;
			}
		return null;
	}

	@Test
	public void sendHearts() throws Exception {
		login("alice", "alice123"); // 20 hearts
		MBLiveRoomActivity room = enter("300001");
		final View root = room.getWindow().getDecorView();
		// Snapshot of the room-wide heart total before sending, compared again after the send.
		long before = server.state().room(300001).get("lovenum").getAsLong();
		final android.widget.TextView count = (android.widget.TextView) root.findViewById(R.id.heart_num_tv);
		// Confirms that the counter sits directly inside the heart layout, which is the view
		// clicked next.
		assertEquals(R.id.rl_heart_layout, ((View) count.getParent()).getId());
		assertEquals("20", count.getText().toString());
		root.findViewById(R.id.rl_heart_layout).performClick(); // ten at a time
		// Waits until the broadcast strip shows any text at all, which is the sign that the heart
		// send has been announced.
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return texts(root.findViewById(R.id.ll_broadcast_layout)).size() > 0;
			}
		});
		System.out.println("SCREEN hearts: " + count.getText() + " " + texts(root.findViewById(R.id.ll_broadcast_layout)));
		// 20 − 10 = 10 hearts are left both on the counter and on the server, and the room's
		// lovenum rises by exactly 10.
		assertEquals("10", count.getText().toString());
		assertEquals(10, server.state().heartsOf(10000001L));
		assertEquals(before + 10, server.state().room(300001).get("lovenum").getAsLong());
		assertTrue(texts(root.findViewById(R.id.ll_broadcast_layout)).toString().contains("送出10颗爱心"));
	}

	@Test
	public void followAnchor() throws Exception {
		login("carol", "carol123");
		MBLiveRoomActivity room = enter("300001");
		// For this account the follow button must start out visible; it is hidden once the follow
		// succeeds.
		View follow = room.getWindow().getDecorView().findViewById(R.id.tv_add_attention);
		assertEquals(View.VISIBLE, follow.getVisibility());
		follow.performClick();
		run(2000);
		System.out.println("SCREEN follow: " + texts(room.getWindow().getDecorView()));
		// follows maps a follower uid to the uids it follows, so after the tap 10000003 follows
		// 20000001.
		assertTrue(server.state().follows.get(10000003L).contains(20000001L));
		assertEquals(View.GONE, follow.getVisibility());
	}

	@Test
	public void seeWhoIsInTheRoom() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		// The viewer strip is read as an AdapterView; its first item is built from the adapter and
		// clicked to open the audience panel.
		AdapterView<?> viewers = (AdapterView<?>) root.findViewById(R.id.hlv_viewer_list);
		assertTrue(viewers.getAdapter() != null && viewers.getAdapter().getCount() > 0);
		viewers.performItemClick(viewers.getAdapter().getView(0, null, viewers), 0, 0);
		run(2000);
		// Collects the panel's own texts plus every audience row built from the adapter. The loop
		// ends at once if the list has no adapter yet.
		List<String> shown = texts(root.findViewById(R.id.fl_content_float));
		ListView users = (ListView) root.findViewById(R.id.audienceListView);
		for (int i = 0; users.getAdapter() != null && i < users.getAdapter().getCount(); i++)
			shown.addAll(texts(users.getAdapter().getView(i, null, users)));
		System.out.println("SCREEN audience: " + shown);
		assertTrue(shown.toString(), shown.toString().contains("爱丽丝"));
		assertTrue(server.chatServer().usersIn(300001).contains(10000001L));
		// carol joins through the chat socket: she shows in the strip; she leaves: gone
		java.net.Socket carol = new java.net.Socket("127.0.0.1", server.chatServer().port());
		// The join frame is one JSON line ended by CRLF: msgid 1 and the room id go in msghead,
		// and a token the server issues for 10000003 goes in msgbody.
		String join = "{\"msghead\":{\"msgid\":1,\"rid\":\"300001\"},\"msgbody\":{\"token\":\"" + server.state().issueToken(10000003L) + "\"}}\r\n";
		carol.getOutputStream().write(join.getBytes("UTF-8"));
		// The strip must gain uid 10000003 after the join, and closing the socket must remove it
		// again.
		assertTrue(runUntil(() -> inStrip(viewers, 10000003L)));
		carol.close();
		assertTrue(runUntil(() -> !inStrip(viewers, 10000003L)));
		// she leaves: off the list and out of the chat room (an earlier test's link may close late, so wait for both)
		root.findViewById(R.id.iv_mblive_close).performClick();
		assertTrue(runUntil(() -> !server.state().roomUsers.get(300001).contains(10000001L) && !server.chatServer().usersIn(300001).contains(10000001L)));
	}

	/** The viewer panel of a room nobody is in (回声电台, carol its manager): it says so and lists the manager. */
	@Test
	public void audienceOfAnEmptyRoom() throws Exception {
		login("alice", "alice123");
		// Makes 10000003 a manager of room 300003 on the server, creating the room's
		// insertion-ordered set if it has none yet.
		server.state().managers.computeIfAbsent(300003, k -> new java.util.LinkedHashSet<Long>()).add(10000003L);
		// Only the rid is set on the RoomInfo handed to the fragment.
		com.ixvavel.sixninexiu.bean.RoomInfo info = new com.ixvavel.sixninexiu.bean.RoomInfo();
		info.setRid(300003);
		android.os.Bundle args = new android.os.Bundle();
		args.putSerializable("roomInfo", info);
		// SubPageActivity is built with the fragment class in the CLASSFRAMENT extra and the
		// arguments in the "bundle" extra, the same way other tests launch hosted fragments.
		View panel = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.SubPageActivity.class, new android.content.Intent()
				.putExtra("CLASSFRAMENT", com.ixvavel.sixninexiu.fragment.AudienceFragment.class).putExtra("bundle", args)).setup().get().getWindow().getDecorView();
		run(1500);
		// Loading has finished and the no-data view shows, since the room has no viewers.
		assertEquals(View.GONE, panel.findViewById(R.id.loading_layout).getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.mb_audience_nodata).getVisibility());
		// The pager's second child is taken as the managers list, and its first row is built from
		// the adapter to read the manager's nickname.
		ListView managers = (ListView) ((android.view.ViewGroup) panel.findViewById(R.id.mblive_audience_pager)).getChildAt(1);
		assertTrue(texts(managers.getAdapter().getView(0, null, managers)).contains("卡罗"));
	}

	/**
	 * Linear scan of the strip's adapter items, each cast to UserBase and compared by uid. An
	 * empty adapter gives false, while a missing adapter or an item of another type throws.
	 */
	private static boolean inStrip(AdapterView<?> strip, long uid) {
		for (int i = 0; i < strip.getAdapter().getCount(); i++)
			if (((com.ixvavel.sixninexiu.bean.UserBase) strip.getAdapter().getItem(i)).getUid() == uid) return true;
		return false;
	}

	@Test
	public void grabRedPacket() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		// With 100 and 2 passed, this test expects a grab of 50 in the dialog and a tokencoin
		// balance of 150 afterwards.
		server.state().newRedPacket(300001, 100, 2, 0); // announced to the room over the chat socket
		run(2000);
		// The red-packet overlay must be visible before its icon can be tapped.
		assertEquals(View.VISIBLE, root.findViewById(R.id.fl_redpacket).getVisibility());
		root.findViewById(R.id.iv_redpacket).performClick();
		run(2000);
		// The grab result is read from the latest dialog Robolectric has recorded.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		List<String> shown = texts(dialog.getWindow().getDecorView());
		System.out.println("SCREEN redpacket: " + shown);
		assertTrue(shown.toString(), shown.contains("抢到了50九点的红包"));
		assertEquals(150, server.state().user(10000001L).get("tokencoin").getAsLong());
	}

	@Test
	public void occupySofaSeat() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		long before = server.state().user(10000001L).get("money").getAsLong();
		// Opens the sofa seats; occupy1 is the first seat's occupy control, and tapping it brings
		// up the count dialog used below.
		root.findViewById(R.id.iv_mb_liveroom_sofa).performClick();
		run(1500);
		root.findViewById(R.id.occupy1).performClick();
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.eidt)).setText("99999999999999999999"); // too long a count is refused, the dialog stays
		// Confirms the over-long count; the assertions that follow require the toast, an open
		// dialog and an unchanged balance.
		dialog.findViewById(R.id.confirm).performClick();
		run(1000);
		assertTrue("请输入数字", toastShown("请输入数字"));
		assertTrue(dialog.isShowing());
		assertEquals(before, server.state().user(10000001L).get("money").getAsLong());
		((EditText) dialog.findViewById(R.id.eidt)).setText("2");
		dialog.findViewById(R.id.confirm).performClick();
		run(2000);
		// Seat 1's name label must now show the viewer's nickname.
		String seat = ((android.widget.TextView) root.findViewById(R.id.name1)).getText().toString();
		System.out.println("SCREEN sofa: " + texts(root.findViewById(R.id.ll_seat)) + " seat1=" + seat);
		assertEquals("爱丽丝", seat);
		assertEquals(before - 200, server.state().user(10000001L).get("money").getAsLong()); // 2 x 100 coins
	}

	@Test
	public void giftWithTooFewCoinsOffersRecharge() throws Exception {
		login("bobby", "bob123"); // 20 coins
		MBLiveRoomActivity room = enter("300001");
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_gift).performClick();
		run(1500);
		View panel = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) panel.findViewById(R.id.mblive_room_gift_gridview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 600);
		int expensive = 2; // 么么哒, 100 coins
		// Clicks the item view at index 2 with position and id 2, so the 100-coin gift is the one
		// selected.
		grid.performItemClick(grid.getChildAt(expensive), expensive, expensive);
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(2000);
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		System.out.println("SCREEN recharge: " + (dialog == null ? null : texts(dialog.getWindow().getDecorView())));
		// The recharge offer shows as a dialog; the null check guards the isShowing call when no
		// dialog appeared.
		assertTrue(dialog != null && dialog.isShowing());
		// This account keeps its 20 coins, so nothing was charged for the refused send.
		assertEquals(20, server.state().user(10000002L).get("money").getAsLong());
	}

	/** The rankings, closed and opened again before they have slid away, stay open. */
	@Test
	public void reopenRankingsWhileTheyClose() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		// The coin area opens the rankings into fl_content_float. The panel whose visibility is
		// checked is that container's parent.
		root.findViewById(R.id.ll_liveroom_coin).performClick();
		run(1000);
		View panel = (View) root.findViewById(R.id.fl_content_float).getParent();
		assertEquals(View.VISIBLE, panel.getVisibility());
		panel.performClick(); // closes: a 350 ms slide
		// 100 ms is well inside the 350 ms slide, so the second tap below lands while the close is
		// still running.
		run(100);
		root.findViewById(R.id.ll_liveroom_coin).performClick();
		run(1000);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// The rankings fragment must still be attached in the float container after the close
		// would have finished.
		assertTrue(room.getSupportFragmentManager().findFragmentById(R.id.fl_content_float) != null);
	}

	@Test
	public void roomRankings() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		View root = room.getWindow().getDecorView();
		// Sends one gift of the first kind so that the viewer has an entry on the room's
		// contribution list.
		root.findViewById(R.id.iv_mb_liveroom_gift).performClick(); // a rose puts alice on the room's contribution list
		run(1500);
		View panel = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		GridView grid = (GridView) panel.findViewById(R.id.mblive_room_gift_gridview);
		grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		grid.layout(0, 0, 1080, 600);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(1500);
		// The gift popup is dismissed before the rankings are opened.
		org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().dismiss();
		root.findViewById(R.id.ll_liveroom_coin).performClick();
		run(2000);
		// listTexts also builds list rows from their adapters, so ranking rows count even if they
		// were never laid out.
		List<String> shown = listTexts(root.findViewById(R.id.fl_content_float));
		System.out.println("SCREEN rank: " + shown);
		assertTrue(shown.toString(), shown.contains("爱丽丝"));
	}

	/** Opens the room's "more" grid and taps the item with the given label. */
	static void tapMore(MBLiveRoomActivity room, String label) {
		// Each call opens the more dialog again, so several labels can be tapped one after
		// another.
		room.getWindow().getDecorView().findViewById(R.id.iv_mb_liveroom_more_function).performClick();
		run(300);
		android.app.Dialog more = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// Takes the first GridView in the dialog whose adapter holds at least one item.
		GridView grid = (GridView) find(more.getWindow().getDecorView(), GridView.class);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are built fresh from the adapter instead of read from laid-out children, and
			// the click goes to the item's more_item view. If no label matches, an AssertionError
			// names the missing item.
			View item = grid.getAdapter().getView(i, null, grid);
			if (texts(item).contains(label)) {
				item.findViewById(R.id.more_item).performClick();
				run(500);
				return;
			}
		}
		throw new AssertionError("no more item " + label);
	}

	/** the first list or grid of the type under v that holds items */
	private static View find(View v, Class<?> type) {
		// type must be an AdapterView class, because a matching view is cast to AdapterView.
		// Pre-order search, so the outermost filled list or grid wins, and null comes back when
		// none is found.
		if (type.isInstance(v) && ((AdapterView<?>) v).getAdapter() != null && ((AdapterView<?>) v).getAdapter().getCount() > 0) return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View g = find(((android.view.ViewGroup) v).getChildAt(i), type);
				if (g != null) return g;
			}
		return null;
	}

	@Test
	public void sendLoudspeaker() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		long before = server.state().user(10000001L).get("money").getAsLong();
		// The 广播 entry opens the broadcast editor inside the room's own view tree.
		tapMore(room, "广播");
		View root = room.getWindow().getDecorView();
		((EditText) root.findViewById(R.id.et_mb_edit_content)).setText("大家晚上好");
		root.findViewById(R.id.bt_mb_send).performClick();
		run(2000);
		System.out.println("SCREEN loudspeaker: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Checks the latest toast only, so any later toast would replace the success text before
		// this check.
		assertEquals("广播发送成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// Only asks that the balance went down, not by how much.
		assertTrue(server.state().user(10000001L).get("money").getAsLong() < before);
		boolean relayed = false;
		for (ChatServer.Client c : server.chatServer().clientsIn(300001))
			for (String f : c.received) relayed |= f.contains("大家晚上好");
		assertTrue(relayed);
	}

	@Test
	public void requestSong() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		long before = server.state().user(10000001L).get("money").getAsLong();
		tapMore(room, "点歌");
		run(1500);
		View root = room.getWindow().getDecorView();
		ListView songs = null;
		// Looks for a ListView among the float panel's touchable views, and the last one found
		// wins. If none is touchable, the tree search below picks the first list that holds items.
		for (View v : root.findViewById(R.id.fl_content_float).getTouchables()) if (v instanceof ListView) songs = (ListView) v;
		if (songs == null) songs = (ListView) find(root.findViewById(R.id.fl_content_float), ListView.class);
		// Row 0 is built from the adapter; its btn view requests that row's song.
		View row = songs.getAdapter().getView(0, null, songs);
		System.out.println("SCREEN songs: " + listTexts(root.findViewById(R.id.fl_content_float)));
		row.findViewById(R.id.btn).performClick();
		run(300);
		// The name prompt for the request is a popup, so it is read as the latest popup.
		View input = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) input.findViewById(R.id.txt_dialog_edit)).setText("月光主播");
		input.findViewById(R.id.txt_standard_dialog_confirm).performClick();
		run(2000);
		System.out.println("SCREEN song: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals("点歌成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().user(10000001L).get("money").getAsLong() < before);
		// then a song typed by name: the row tapped before keeps its song
		String name = ((PlaySongEntity) songs.getAdapter().getItem(0)).getName();
		((EditText) root.findViewById(R.id.et_input_songName)).setText("小幸运");
		root.findViewById(R.id.btn_input_song_confirm).performClick();
		assertEquals(name, ((PlaySongEntity) songs.getAdapter().getItem(0)).getName());
	}

	@Test
	public void moreMenu() throws Exception {
		login("carol", "carol123");
		MBLiveRoomActivity room = enter("300001");
		tapMore(room, "改昵称");
		// The nickname editor is a popup opened from the more menu.
		View edit = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) edit.findViewById(R.id.et_mb_edit_name)).setText("小卡");
		edit.findViewById(R.id.bt_mb_sure_edit_name).performClick();
		run(2000);
		System.out.println("SCREEN nickname: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The new nickname is checked both in the server's user record and in the app's static
		// mUserBase.
		assertEquals("小卡", server.state().user(10000003L).get("nickname").getAsString());
		assertEquals("小卡", com.ixvavel.sixninexiu.application.ZalvoTiaApplication.mUserBase.getNickname());

		// 商城, 充值, 客服, 网络检测 each open their screen
		tapMore(room, "商城");
		// follow takes the activity the room started; its host must hold ShopFragment in
		// R.id.main.
		com.ixvavel.sixninexiu.activity.SubPageActivity shop = follow(room, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		assertTrue(shop.getSupportFragmentManager().findFragmentById(R.id.main) instanceof com.ixvavel.sixninexiu.fragment.ShopFragment);
		tapMore(room, "充值");
		List<String> pay = texts(follow(room, com.ixvavel.sixninexiu.pay.ZhifuActivity.class).getWindow().getDecorView());
		// The recharge screen must show the balance line with 800 for this account.
		assertTrue(pay.toString(), pay.contains("九币余额：800"));
		tapMore(room, "客服");
		follow(room, com.ixvavel.sixninexiu.activity.ServiceCenterActivity.class);
		tapMore(room, "网络检测");
		final com.ixvavel.sixninexiu.activity.FeedbackActivity net = follow(room, com.ixvavel.sixninexiu.activity.FeedbackActivity.class);
		assertEquals(1, net.getIntent().getIntExtra("intoType", 0));
		assertEquals("127.0.0.1", net.getIntent().getStringExtra("chatIp"));
		// Polls until the check prints a result line for the video host, then asserts that it
		// came.
		assertTrue(runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return texts(net.getWindow().getDecorView()).toString().contains("video.liveshow.example.com: ");
			}
		}));
		System.out.println("SCREEN net check: " + texts(net.getWindow().getDecorView()));
	}

	@Test
	public void anchorCard() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = enter("300001");
		room.getWindow().getDecorView().findViewById(R.id.iv_anchor_avatar).performClick();
		run(2000);
		android.app.Dialog card = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		List<String> shown = texts(card.getWindow().getDecorView());
		System.out.println("SCREEN card: " + shown);
		assertTrue(shown.toString(), shown.contains("月光主播") && shown.contains("房间号：300001"));
		card.findViewById(R.id.tv_anchor_add_friend).performClick(); // the first tap closes the card's one-time guide
		card.findViewById(R.id.tv_anchor_add_friend).performClick();
		run(2000);
		System.out.println("SCREEN add friend: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// friendRequests maps the target uid to its requesters, so 20000001 must list 10000001.
		// The whole map is the failure message.
		assertTrue(String.valueOf(server.state().friendRequests), server.state().friendRequests.get(20000001L).contains(10000001L));
	}

	/** texts of a panel plus the rows of its lists (built from their adapters, as pages may not be laid out) */
	static List<String> listTexts(View v) {
		// Starts with the view's own texts, then appends the rows that addRows builds from every
		// adapter beneath it.
		List<String> out = texts(v);
		addRows(v, out);
		return out;
	}

	private static void addRows(View v, List<String> out) {
		// Stops at the first AdapterView on each branch and builds every row from its adapter
		// instead of reading laid-out children. Other ViewGroups are searched child by child, and
		// plain views add nothing.
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) v;
			for (int i = 0; i < list.getAdapter().getCount(); i++) out.addAll(texts(list.getAdapter().getView(i, null, list)));
		} else if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) addRows(((android.view.ViewGroup) v).getChildAt(i), out);
		}
	}
}
