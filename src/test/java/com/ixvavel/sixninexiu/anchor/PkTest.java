/*
 * Drives a live anchor's PK panel against the test server. It runs a random match that is queued
 * and then cancelled, an invitation with no room and then one to a named room, an invitation sent
 * over HTTP on another anchor's behalf and then accepted, and finally the ended PK showing in the
 * pulled-to-refresh record list. Every step acts on the one popup panel opened from the live
 * fragment, so the steps depend on this order. callAs is how the second anchor takes part.
 */
package com.ixvavel.sixninexiu.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.fragment.PlayLiveFragment;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A live anchor invites another to a PK from the PK panel, and answers an invitation that comes in. */
public class PkTest extends AppTest {

	/** what another anchor's app sends (that anchor logged in with its own token) */
	private static String callAs(long uid, String pathAndQuery) throws Exception {
		// The token is issued for the other uid, so the request counts as that anchor's own call
		// and not as one from the logged-in anchor.
		String token = server.state().issueToken(uid);
		// The path must already carry a query string, because the token is appended with &. For
		// example, callAs(20000001,
		// "live/roompk/sendPkInvite?ridA=300004&type=1&duration=15&pknum=1") requests that path
		// with &token= and the issued token on the end.
		HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + pathAndQuery + "&token=" + token).openConnection();
		try (InputStream in = c.getInputStream()) {
			// Reading the whole body makes the request complete before the test goes on. The text
			// is returned, but the one caller here ignores it.
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void inviteAndAnswerPk() throws Exception {
		login("rock", "rock123");
		final PlayLiveFragment live = GoLiveTest.goLive("吉他PK");
		live.getView().findViewById(R.id.iv_mb_liveroom_pk).performClick();
		run(500);
		// The PK panel is a PopupWindow and not part of the fragment's view tree, so it is found
		// as the application's latest popup.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		final View panel = popup.getContentView();

		// random match (排位赛 tab): waits in the queue until cancelled
		panel.findViewById(R.id.bt_start_match).performClick();
		run(500);
		assertEquals(View.VISIBLE, panel.findViewById(R.id.bt_match_cancel).getVisibility());
		// Starting a match puts id 20000004 in the server's queue. Cancelling must then empty the
		// queue, not just swap the buttons back.
		assertTrue(server.state().pkQueue.contains(20000004L));
		panel.findViewById(R.id.bt_match_cancel).performClick();
		run(500);
		assertTrue(server.state().pkQueue.isEmpty());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.bt_start_match).getVisibility());

		// Switches the panel from random matching to the tab whose button invites a room by its
		// id.
		panel.findViewById(R.id.tab_01).performClick();
		run(300);

		// a harmless mistake: no room named
		panel.findViewById(R.id.bt_start_pk).performClick();
		run(300);
		assertTrue("请输入房间ID!", toastShown("请输入房间ID!"));
		// The empty-field check stops before any request, so no invitation is recorded.
		assertTrue(server.state().pkInvites.isEmpty());

		((EditText) panel.findViewById(R.id.pk_to_room_1)).setText("300002");
		panel.findViewById(R.id.bt_start_pk).performClick();
		run(1000);
		assertTrue("发起成功,请等待接受响应!", toastShown("发起成功,请等待接受响应!"));
		assertEquals(View.VISIBLE, panel.findViewById(R.id.bt_cancel_pk).getVisibility());
		// The invitation to room 300002 is stored with that room's anchor, 20000002, as dst and
		// the inviting anchor as src.
		JsonObject sent = server.state().pkInvites.get(0);
		assertEquals(20000004L, sent.get("src").getAsLong());
		assertEquals(20000002L, sent.get("dst").getAsLong());

		// 月光主播 (room 300001) invites this anchor; the invitation shows in the panel and is accepted
		callAs(20000001, "live/roompk/sendPkInvite?ridA=300004&type=1&duration=15&pknum=1");
		// The incoming invitation arrives asynchronously. The poll waits for an adapter, a counted
		// row and a laid-out child, because getChildAt(0) below needs that child.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) panel.findViewById(R.id.listview_message);
				return list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getChildCount() > 0;
			}
		}));
		ListView list = (ListView) panel.findViewById(R.id.listview_message);
		System.out.println("SCREEN PK invites: " + texts(list));
		assertTrue(texts(list).contains("月光主播"));
		list.getChildAt(0).findViewById(R.id.bt_accept).performClick();
		// Acceptance is checked on both sides: the chat server holds a PK for room 300004, and the
		// fragment shows its PK anchor strip.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return server.chatServer().pkOf(300004) != null
						&& live.getView().findViewById(R.id.mb_play_pk_anchorinfo).getVisibility() == View.VISIBLE;
			}
		}));
		assertNotNull(server.chatServer().pkOf(300001));
		System.out.println("SCREEN PK: " + texts(live.getView().findViewById(R.id.mb_play_pk_anchorinfo)));

		// the PK ends (no gifts: a draw); the PK记录 page, pulled to refresh, lists it
		synchronized (server.state()) {
			// The PK is ended from the test side, under the same lock taken for other direct edits
			// of server.state().
			server.chatServer().endPk(300004);
		}
		// The record page is reached as the parent of its empty-state label, which lives inside
		// the panel.
		final View records = (View) panel.findViewById(R.id.tv_pk_record_list_empty).getParent();
		((PtrFrameLayout) records.findViewById(R.id.ptrpFrameLayout)).autoRefresh();
		// The refresh finishes asynchronously. 15分钟 matches the duration=15 sent with the
		// invitation, so a row with it shows the new record has arrived.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				ListView rows = (ListView) records.findViewById(R.id.listview);
				return rows.getAdapter() != null && texts(rows).contains("15分钟");
			}
		}));
		System.out.println("SCREEN PK records: " + texts(records.findViewById(R.id.listview)));
		// With no gifts on either side, the record's result reads 平.
		assertTrue(texts(records.findViewById(R.id.listview)).contains("平"));
	}
}
