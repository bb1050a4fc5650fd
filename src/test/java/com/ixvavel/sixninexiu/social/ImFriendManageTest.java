/*
 * Walks a friend's management screen, reached from alice's private chat with account 10000003: a
 * remark name, blocking and unblocking, reporting, and deleting. It reuses ImJobsTest's imLogin,
 * openChat and confirm. Each action is checked both in the backend state (blacks, friends) and on
 * the client side, in IMUserInfoManager and RongIM's blacklist. Deleting comes last because it
 * ends the seeded friendship that the earlier steps act on.
 */
package com.ixvavel.sixninexiu.social;

import static com.ixvavel.sixninexiu.social.ImJobsTest.confirm;
import static com.ixvavel.sixninexiu.social.ImJobsTest.imLogin;
import static com.ixvavel.sixninexiu.social.ImJobsTest.openChat;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.im.ConversationActivity;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;

import io.rong.imlib.RongIMClient;

import org.junit.Test;

/** From a private chat's details, remark, block and unblock, report and delete a friend (own backend: it ends the seed's friendship). */
public class ImFriendManageTest extends AppTest {

	/**
	 * Pauses the choreographer before each test, so endless animations do not keep drawing frames
	 * during the long setup.
	 */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	@Test
	public void manageAFriend() throws Exception {
		imLogin("alice", "alice123");
		ConversationActivity chat = openChat("10000003");
		chat.findViewById(R.id.rl_right_tv).performClick();
		SubPageActivity detail = follow(chat, SubPageActivity.class);
		run(1000);
		System.out.println("SCREEN chat detail: " + texts(detail.getWindow().getDecorView()));
		// remark name
		detail.findViewById(R.id.ll_set_name).performClick();
		// Types the remark into the dialog's input and presses its positive button.
		confirm("卡卡");
		assertEquals("卡卡", IMUserInfoManager.getInstans().getFriendByID("10000003").getRemark_name());
		// block, then unblock
		detail.findViewById(R.id.ll_block).performClick();
		confirm(null);
		// Blocking must reach both the backend's blacklist for alice (10000001) and RongIM's own
		// blacklist.
		assertTrue(server.state().blacks.get(10000001L).contains(10000003L));
		assertTrue(RongIMClient.getInstance().isInBlacklist("10000003"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_unblock).getVisibility());
		detail.findViewById(R.id.ll_unblock).performClick();
		confirm(null);
		assertTrue(!server.state().blacks.get(10000001L).contains(10000003L));
		assertTrue(!RongIMClient.getInstance().isInBlacklist("10000003"));
		// report opens the report screen for the user
		detail.findViewById(R.id.ll_report).performClick();
		Intent report = shadowOf(detail).getNextStartedActivity();
		assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
		// The report screen is only checked as started with reportTag 1; the test does not build
		// it.
		assertEquals(1, report.getIntExtra("reportTag", 0));
		run(1500);
		// delete
		detail.findViewById(R.id.ll_delete).performClick();
		confirm(null);
		System.out.println("SCREEN after delete: " + texts(detail.getWindow().getDecorView()));
		// Deleting removes 10000003 from alice's friends on the backend and from the local friend
		// list in IMUserInfoManager.
		assertTrue(!server.state().friends.get(10000001L).contains(10000003L));
		assertTrue(!IMUserInfoManager.getInstans().hasFriend("10000003"));
	}
}
