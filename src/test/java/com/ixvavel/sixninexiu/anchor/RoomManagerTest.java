/*
 * Seeds room managers in the server state before each test. It then walks the personal centre's
 * manage page twice: as an anchor who removes one of her managers, and as a viewer who manages
 * other anchors' rooms. currentList returns the ListView of whichever child fragment the pager is
 * showing. It is called again after every change rather than kept, because the page's list can be
 * rebuilt.
 */
package com.ixvavel.sixninexiu.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.GuardManageFragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 管理 page (personal centre): an anchor's managers, and the rooms a user manages. */
public class RoomManagerTest extends AppTest {

	/** 爱丽丝 and 小波 manage 月光主播's room; 爱丽丝 also manages 阳光小哥's (as userright/setRoomManager leaves it) */
	@Before
	public void managers() {
		// Room 300001 gets both users as managers and room 300002 gets only 10000001. Removing
		// 10000001 from one room can then be checked against the other.
		Set<Long> luna = new HashSet<Long>();
		luna.add(10000001L);
		luna.add(10000002L);
		Set<Long> sunny = new HashSet<Long>();
		sunny.add(10000001L);
		// The entries are replaced under the state's lock, the same lock the other direct edits of
		// server.state() take.
		synchronized (server.state()) {
			server.state().managers.put(300001, luna);
			server.state().managers.put(300002, sunny);
		}
	}

	/** the personal centre's 房间管理 entry */
	private static SubPageActivity openManagePage() {
		SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.rl_manage_rooms).performClick();
		SubPageActivity page = follow(mine, SubPageActivity.class);
		run(1000);
		return page;
	}

	/** the list on the pager's current page */
	private static ListView currentList(SubPageActivity page) {
		ViewPager pager = (ViewPager) page.findViewById(R.id.content_viewpager);
		// The pager's pages are child fragments of the GuardManageFragment at R.id.main. The
		// current page is the child that has a view, has its user-visible hint set, and has that
		// view attached directly to the pager.
		GuardManageFragment f = (GuardManageFragment) page.getSupportFragmentManager().findFragmentById(R.id.main);
		for (android.support.v4.app.Fragment child : f.getChildFragmentManager().getFragments()) {
			if (child != f && child.getView() != null && child.getUserVisibleHint() && child.getView().getParent() == pager)
				return (ListView) child.getView().findViewById(R.id.guard_me_list);
		}
		// Fails the test with the pager's current index instead of returning null when no child
		// matches.
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	@Test
	public void anchorRemovesAManager() throws Exception {
		login("luna", "luna123");
		final SubPageActivity page = openManagePage();
		page.findViewById(R.id.rl_guard_me).performClick();
		run(1000);
		List<String> shown = texts(currentList(page));
		System.out.println("SCREEN my managers: " + shown);
		assertTrue(shown.toString(), shown.contains("爱丽丝") && shown.contains("小波"));

		ListView list = currentList(page);
		// Clicks the cancel button only in the row whose texts include 爱丽丝. Every other row is
		// left untouched.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains("爱丽丝")) list.getChildAt(i).findViewById(R.id.ll_cancel_btn).performClick();
		}
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The confirmation prompt names the manager who is about to be removed.
		assertEquals("您确定取消 爱丽丝 的管理吗?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Polls until the rebuilt list has dropped 爱丽丝 but still has 小波, so a list that had simply
		// emptied would not pass.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				List<String> now = texts(currentList(page));
				return !now.contains("爱丽丝") && now.contains("小波");
			}
		}));
		assertTrue("操作成功!", toastShown("操作成功!"));
		// Removal applies to one room only: 10000001 leaves 300001 but is still a manager of
		// 300002.
		assertFalse(server.state().managers.get(300001).contains(10000001L));
		assertTrue(server.state().managers.get(300002).contains(10000001L));
	}

	@Test
	public void viewerSeesTheRoomsSheManages() throws Exception {
		login("alice", "alice123");
		SubPageActivity page = openManagePage();
		List<String> shown = texts(currentList(page));
		System.out.println("SCREEN rooms I manage: " + shown);
		assertTrue(shown.toString(), shown.contains("月光主播") && shown.contains("阳光小哥"));

		// not an anchor: no managers of her own to list
		page.findViewById(R.id.rl_guard_me).performClick();
		run(1000);
		// A non-anchor's own-managers tab shows a notice instead of rows, so the text is read from
		// the whole pager rather than from currentList.
		List<String> mine = texts(page.findViewById(R.id.content_viewpager));
		assertTrue(mine.toString(), mine.contains("您还不是主播,主播才能设置管理员!"));
	}
}
