package com.ixvavel.sixninexiu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.activity.LiveRoomActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.fragment.LiveAudienceFragment;
import com.ixvavel.sixninexiu.fragment.LiveMoreFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The deluxe room list (home header "豪华房") and a password-locked room. */
public class DeluxeRoomTest extends HomeTest {

	@Test
	public void deluxeRoomsAndPasswordLockedRoom() throws Exception {
		login("bobby", "bob123");
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(300);
		main.findViewById(R.id.tv_tt_deluxe).performClick();
		DeluxeRoomListActivity list = follow(main, DeluxeRoomListActivity.class);
		run(1000);
		// only the deluxe rooms (roomType != 0) of the stand-in: 老王的吉他
		String shown = all(list);
		assertTrue(shown, shown.contains("豪华房") && shown.contains("老王的吉他") && !shown.contains("月光夜曲"));
		assertTrue(asked("ajax/index/getroomsbytag", "page="));
		// the room is locked: the password screen opens
		ListView rooms = (ListView) list.findViewById(R.id.listview);
		for (int i = 0; i < rooms.getChildCount(); i++)
			if (texts(rooms.getChildAt(i)).toString().contains("老王的吉他")) rooms.getChildAt(i).findViewById(R.id.item_left).performClick();
		run(1000);
		assertTrue(asked("room/checkUserInitRoomPassword", "rid=300004"));
		EnterRoomInputPwdActivity pwd = follow(list, EnterRoomInputPwdActivity.class);
		// a wrong password is refused and the screen stays
		((EditText) pwd.findViewById(R.id.et_input_pwd)).setText("1234");
		pwd.findViewById(R.id.enter_room_button).performClick();
		run(1000);
		assertTrue(ShadowToast.getTextOfLatestToast(), "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(pwd.isFinishing());
		// the right one opens the deluxe room, where carol already is
		synchronized (server.state()) {
			server.state().roomUsers.computeIfAbsent(300004, k -> new java.util.LinkedHashSet<Long>()).add(10000003L);
		}
		((EditText) pwd.findViewById(R.id.et_input_pwd)).setText("8888");
		pwd.findViewById(R.id.enter_room_button).performClick();
		run(1000);
		assertTrue(asked("room/userInitRoomPassword", "pass=8888"));
		// the password goes in the body of a POST, not in the URL of a GET
		assertTrue(asked("POST room/userInitRoomPassword", "pass=8888"));
		assertTrue(pwd.isFinishing());
		LiveRoomActivity room = follow(pwd, LiveRoomActivity.class);
		run(2000);
		// the anchor on mic shows, 观众 lists the viewers and 更多 opens
		assertEquals("摇滚老王", ((TextView) room.findViewById(R.id.ns_live_anchor_name)).getText().toString());
		room.findViewById(R.id.tab_02).performClick();
		run(500);
		String viewers = texts(find(room, LiveAudienceFragment.class).getView()).toString();
		assertTrue(viewers, viewers.contains("卡罗") && viewers.contains("小波"));
		room.findViewById(R.id.tab_03).performClick();
		run(500);
		assertFalse(room.isFinishing());
		// 更多 -> 修改昵称 opens the name bar; 确定 saves the new name
		GridView grid = (GridView) find(room, LiveMoreFragment.class).getView().findViewById(R.id.live_more_grid);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (texts(grid.getChildAt(i)).contains("修改昵称")) grid.getChildAt(i).findViewById(R.id.more_item).performClick();
		run(500);
		View edit = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) edit.findViewById(R.id.live_nick_name)).setText("波波");
		edit.findViewById(R.id.bt_edit_nick_name).performClick();
		run(2000);
		assertEquals("波波", server.state().userByAccount("bobby").get("nickname").getAsString());
		// 更多 -> 广播: the text typed in the popup's bar goes out as a loudspeaker
		for (int i = 0; i < grid.getChildCount(); i++)
			if (texts(grid.getChildAt(i)).contains("广播")) grid.getChildAt(i).findViewById(R.id.more_item).performClick();
		run(500);
		View bar = org.robolectric.Shadows.shadowOf(room.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) bar.findViewById(R.id.editcontent)).setText("大家晚上好");
		bar.findViewById(R.id.submit).performClick();
		run(2000);
		assertTrue(asked("send/sendLoudspeaker", "msg="));
	}

	/** The room screen a room link opened: a bare intent leaves it as it is and back leaves it; a link to a type-0 room opens that room in the mobile room screen. */
	@Test
	public void roomLinksAndBack() throws Exception {
		android.content.Intent link = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("sixninexiu://deluxe?rid=300004"));
		org.robolectric.android.controller.ActivityController<LiveRoomActivity> c = Robolectric.buildActivity(LiveRoomActivity.class, link).setup();
		c.newIntent(new android.content.Intent(c.get(), LiveRoomActivity.class));
		assertFalse(c.get().isFinishing());
		c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		c.get().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c = Robolectric.buildActivity(LiveRoomActivity.class, link).setup();
		c.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("sixninexiu://deluxe?rid=300001&type=0")));
		android.content.Intent next = org.robolectric.Shadows.shadowOf(c.get()).getNextStartedActivity();
		assertEquals(com.ixvavel.sixninexiu.activity.MBLiveRoomActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("300001", next.getBundleExtra("bundle").getString("roomId"));
		assertTrue(c.get().isFinishing());
	}
}
