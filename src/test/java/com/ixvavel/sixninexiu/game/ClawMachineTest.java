package com.ixvavel.sixninexiu.game;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** L4: 全民抓娃娃 from Discovery: the machine list, then a machine's room entered with the backend. */
public class ClawMachineTest extends AppTest {

	@Test
	public void listsMachinesAndEntersOne() throws Exception {
		login("alice", "alice123");
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(1500);
		discovery.findViewById(R.id.discovery_wwj).performClick();
		SubPageActivity rooms = follow(discovery, SubPageActivity.class);
		final ListView list = (ListView) rooms.findViewById(R.id.listview);
		runUntil(() -> list.getAdapter() != null && list.getChildCount() > 1);
		System.out.println("SCREEN WwjRoomList: " + texts(rooms.getWindow().getDecorView()));
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_left) != null) row = list.getChildAt(i);
		row.findViewById(R.id.item_left).performClick();
		SubPageActivity doll = follow(rooms, SubPageActivity.class);
		run(2000);
		System.out.println("SCREEN DollRoom: " + texts(doll.getWindow().getDecorView()));
		assertTrue(server.state().requests.toString().contains("game/doll/enterRoom"));
		assertTrue(texts(doll.getWindow().getDecorView()).contains("余额 5000"));
	}
}
