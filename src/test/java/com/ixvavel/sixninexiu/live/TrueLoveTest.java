/*
 * Tests the true-love fan club of anchor 20000001 in room 300001: a gift that lifts the intimacy
 * value to the threshold allows joining, and a value of 0 is refused. Each test enters the room
 * through LiveRoomTest.enter. openClub then opens the club panel and reads its texts plus every
 * active-fan row built from the list adapter. The joining test goes on to the "my true-love
 * anchors" page and sets the club as the one represented, checking server state after each step.
 */
package com.ixvavel.sixninexiu.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MBLiveRoomActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

/** The anchor's true-love fan club (真爱团), opened from the room's love-fans icon in 月光夜曲 (rid 300001, anchor 20000001). */
public class TrueLoveTest extends AppTest {

	@Before
	public void pauseFrames() {
		ShadowChoreographer.setPaused(true);
	}

	/**
	 * Taps the club icon on every call, so calling it again after joining reads the refreshed
	 * panel. Rows are built from the adapter, and the loop adds nothing while the list has no
	 * adapter.
	 */
	static List<String> openClub(View root) {
		root.findViewById(R.id.iv_lovefans).performClick();
		run(2000);
		View club = root.findViewById(R.id.fl_content_float);
		List<String> shown = texts(club);
		ListView list = (ListView) club.findViewById(R.id.mbop_activefans_lv);
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			shown.addAll(texts(list.getAdapter().getView(i, null, list)));
		return shown;
	}

	@Test
	public void joinFanClubAfterGiving() throws Exception {
		login("alice", "alice123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		// one 么么哒 (100 coins) lifts alice's true-love value past the 20 the club asks
		root.findViewById(R.id.iv_mb_liveroom_gift).performClick();
		run(1500);
		PopupWindow popup = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow();
		View panel = popup.getContentView();
		GridView grid = (GridView) panel.findViewById(R.id.mblive_room_gift_gridview);
		if (grid.getChildCount() == 0) {
			grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			grid.layout(0, 0, 1080, 600);
		}
		// Index 2 is the 100-coin gift, clicked with position and id 2.
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		panel.findViewById(R.id.tv_send_gift).performClick();
		run(2000);
		// Dismisses the gift popup before the club icon is tapped.
		popup.dismiss();
		run(500);

		List<String> shown = openClub(root);
		System.out.println("SCREEN club: " + shown);
		// One gift brings the value to the threshold, so the panel reads "20 / 20".
		assertTrue(shown.toString(), shown.contains("亲密度 20 / 20"));
		root.findViewById(R.id.ll_join_true_love).performClick();
		run(3000);
		assertTrue(server.state().loveFans.get(20000001L).contains(10000001L));
		shown = openClub(root);
		System.out.println("SCREEN club joined: " + shown);
		assertTrue(shown.toString(), shown.contains("爱丽丝"));
		// After joining, both the value and its ceiling change, and the line reads "100 / 200".
		assertTrue(shown.toString(), shown.contains("亲密度 100 / 200"));
		assertEquals(View.GONE, root.findViewById(R.id.ll_join_true_love).getVisibility());

		// 我的真爱主播 lists the club just joined; 设为代表 makes alice wear its badge
		root.findViewById(R.id.true_love_list_layout).performClick();
		SubPageActivity page = follow(room, SubPageActivity.class);
		run(2000);
		ListView loves = (ListView) page.findViewById(R.id.subscribe_list);
		// Row 1 of the list is the joined club; row 0 is not checked.
		shown = texts(loves.getAdapter().getView(1, null, loves));
		System.out.println("SCREEN my loves: " + shown);
		assertTrue(shown.toString(), shown.contains("月光主播") && shown.contains("设为代表"));
		// The button is clicked on a freshly built row; after the reply, yet another fresh row
		// must offer 取消代表.
		loves.getAdapter().getView(1, null, loves).findViewById(R.id.set_represent_btn).performClick();
		run(2000);
		assertTrue(toastShown("已设为代言"));
		// The user record's represent field holds room id 300001.
		assertEquals(300001, server.state().users.get(10000001L).get("represent").getAsInt());
		assertTrue(texts(loves.getAdapter().getView(1, null, loves)).contains("取消代表"));
	}

	@Test
	public void joinRefusedWithoutTrueLoveValue() throws Exception {
		login("bobby", "bob123");
		MBLiveRoomActivity room = LiveRoomTest.enter("300001");
		View root = room.getWindow().getDecorView();
		List<String> shown = openClub(root);
		System.out.println("SCREEN club bob: " + shown);
		assertTrue(shown.toString(), shown.contains("亲密度 0 / 20"));
		root.findViewById(R.id.ll_join_true_love).performClick();
		run(2000);
		// Passes both when the anchor has no loveFans entry at all and when the entry lacks uid
		// 10000002.
		assertFalse(server.state().loveFans.containsKey(20000001L) && server.state().loveFans.get(20000001L).contains(10000002L));
		assertEquals(View.VISIBLE, root.findViewById(R.id.ll_join_true_love).getVisibility());
	}
}
