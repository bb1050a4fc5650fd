/*
 * Covers the IM side of the app: chatting with a friend, sending and accepting a friend request,
 * system messages and the activities list, and IM privacy settings. Its static methods form a path
 * that these tests and ImFriendManageTest reuse. imLogin joins the IM, conversations opens the
 * conversation list and more picks an entry of its plus menu. searchAndOpen reaches a user's
 * homepage, openChat opens a chat from it, and confirm and answer press buttons of the latest
 * dialog. Tests switch users by calling imLogin again and check both the screens and
 * server.state().
 */
package com.ixvavel.sixninexiu.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MessageCenterActivity;
import com.ixvavel.sixninexiu.activity.ReportActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.im.ConversationActivity;
import com.ixvavel.sixninexiu.im.IMAppContext;
import com.ixvavel.sixninexiu.im.IMUserInfoManager;

import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Private chat, friend requests, managing a friend, system messages, IM privacy. */
public class ImJobsTest extends AppTest {

	/** The home tab's endless animations would keep every later screen's setup drawing frames. */
	@org.junit.Before
	public void pauseFrames() {
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
	}

	/** Logs in and joins the IM as the login screens do on success. */
	static void imLogin(String account, String password) throws Exception {
		// The uid from the app login is what RongIM must report as its current user once it has
		// connected.
		final String uid = "" + login(account, password).getUid();
		// Fetches the RongIM token and then starts message handling, in that order.
		IMUserInfoManager.getInstans().getRongyunToken();
		IMAppContext.getInstance().initMsg();
		// Waits until the IM connection belongs to this user. The extra second afterwards lets
		// queued IM callbacks settle.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return uid.equals(RongIMClient.getInstance().getCurrentUserId());
			}
		});
		run(1000);
	}

	/**
	 * Depth-first search in child order that returns the first view of the given type, the start
	 * view included, or null when there is none. The chat tests use it to reach the RongIM input
	 * and send button inside rong_content.
	 */
	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type);
				if (t != null) return t;
			}
		return null;
	}

	/** The conversation list, from the personal centre's 消息 (RongIM routes it to ConversationActivity). */
	static ConversationActivity conversations() {
		SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_message).performClick();
		// RongIM routes through an intent, so the test resolves it with the package manager to
		// check that ConversationActivity handles it, then builds that activity itself with the
		// same intent.
		Intent route = shadowOf(mine).getNextStartedActivity();
		assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(route, 0).activityInfo.name);
		ConversationActivity list = Robolectric.buildActivity(ConversationActivity.class, route).setup().get();
		run(1000);
		return list;
	}

	/** An entry of the conversation list's "+" menu (MorePopWindow). */
	static SubPageActivity more(ConversationActivity list, int entry) {
		list.findViewById(R.id.rl_right_tv).performClick();
		// The plus menu is a popup window, and the latest popup's content view holds its entries.
		org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
		return follow(list, SubPageActivity.class);
	}

	/** Searches a user by account id on the search screen ("+" 添加好友) and opens their homepage. */
	static Activity searchAndOpen(String accountId) {
		SubPageActivity search = more(conversations(), R.id.rl_im_addfriend);
		((EditText) search.findViewById(R.id.search)).setText(accountId);
		search.findViewById(R.id.search_btn).performClick();
		run(1500);
		ListView results = (ListView) search.findViewById(R.id.search_list);
		System.out.println("SCREEN search: " + texts(results));
		// Clicks the first result row, which opens the user's homepage in a
		// TranslucentSubPageActivity.
		results.performItemClick(results.getChildAt(0), 0, 0);
		return follow(search, TranslucentSubPageActivity.class);
	}

	@Test
	public void chatWithAFriend() throws Exception {
		imLogin("alice", "alice123");
		// alice and 10000003 are friends in the seed, which the chat requires.
		assertTrue(IMUserInfoManager.getInstans().hasFriend("10000003"));
		Activity home = searchAndOpen("10000003");
		run(1500);
		home.findViewById(R.id.ll_sendMsg).performClick();
		Intent chatIntent = shadowOf(home).getNextStartedActivity();
		ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(chatIntent, 0);
		assertEquals(ConversationActivity.class.getName(), handler.activityInfo.name);
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, chatIntent).setup().get();
		run(500);
		find(chat.findViewById(R.id.rong_content), EditText.class).setText("晚上一起看直播吗");
		find(chat.findViewById(R.id.rong_content), Button.class).performClick();
		run(500);
		List<String> shown = texts(chat.getWindow().getDecorView());
		System.out.println("SCREEN chat: " + shown);
		// The chat shows each message as one text, the sender's name followed by the content.
		assertTrue(shown.toString(), shown.contains("爱丽丝: 晚上一起看直播吗"));
		// carol has it, unread
		imLogin("carol", "carol123");
		// After switching to carol, her first private conversation must be the one from alice
		// (10000001), holding one unread message.
		Conversation c = RongIMClient.getInstance().getConversationListSync(Conversation.ConversationType.PRIVATE).get(0);
		assertEquals("10000001", c.getTargetId());
		assertEquals(1, c.getUnreadMessageCount());
		assertEquals("晚上一起看直播吗", ((TextMessage) c.getLatestMessage()).getContent());
	}

	@Test
	public void sendAFriendRequestAndAcceptIt() throws Exception {
		imLogin("alice", "alice123");
		Activity home = searchAndOpen("10000002");
		run(1500);
		// not friends yet: no chat
		home.findViewById(R.id.ll_sendMsg).performClick();
		// Without a friendship, the send-message button refuses with a toast instead of opening a
		// chat.
		assertEquals("加为好友之后沟通更方便哦~", ShadowToast.getTextOfLatestToast());
		run(1500);
		home.findViewById(R.id.ll_add_friend).performClick();
		run(1500);
		// The request is stored under the receiver's id (10000002) as a set containing the
		// sender's id.
		assertTrue(server.state().friendRequests.get(10000002L).contains(10000001L));
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		// bob finds it in his conversations and accepts
		imLogin("bobby", "bob123");
		ConversationActivity list = conversations();
		ListView rows = find(list.findViewById(R.id.rong_content), ListView.class);
		System.out.println("SCREEN conversations: " + texts(rows));
		assertTrue(texts(rows).contains("好友消息"));
		// For bob, the first conversation row is the friend-message entry. Clicking it starts an
		// intent that ConversationActivity routes on to the requests page.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		ConversationActivity route = Robolectric.buildActivity(ConversationActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		SubPageActivity requests = follow(route, SubPageActivity.class);
		run(1000);
		System.out.println("SCREEN requests: " + texts(requests.getWindow().getDecorView()));
		assertTrue(texts(requests.getWindow().getDecorView()).contains("爱丽丝"));
		requests.findViewById(R.id.ll_accept).performClick();
		run(1500);
		// Accepting adds alice to bob's friends on the backend, and the toast confirms it.
		assertTrue(server.state().friends.get(10000002L).contains(10000001L));
		assertEquals("你们已经是好友了", ShadowToast.getTextOfLatestToast());
	}

	/** From a friend's homepage "发消息" to the chat screen RongIM opens. */
	static ConversationActivity openChat(String accountId) {
		Activity home = searchAndOpen(accountId);
		run(1500);
		home.findViewById(R.id.ll_sendMsg).performClick();
		ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		run(500);
		return chat;
	}

	static void confirm(String input) {
		// Takes the latest dialog and, when input is not null, types it into the dialog's first
		// EditText. It then presses the positive button and waits 1.5 s for the resulting backend
		// call.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (input != null) find(d.getWindow().getDecorView(), EditText.class).setText(input);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(1500);
	}

	@Test
	public void readSystemAndActivityMessages() throws Exception {
		// luna, whom alice follows, goes live: the backend sends alice a go-live notice
		String lunaToken = login("luna", "luna123").getToken();
		// Going live as luna through the HTTP endpoint makes the backend queue the notice before
		// alice joins the IM.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.url() + "/live/usermic/live?token=" + lunaToken).openConnection();
		assertEquals(200, c.getResponseCode());
		imLogin("alice", "alice123");
		ConversationActivity list = conversations();
		ListView rows = find(list.findViewById(R.id.rong_content), ListView.class);
		System.out.println("SCREEN conversations: " + texts(rows));
		// the "+" menu also leads to the IM settings
		assertTrue(more(list, R.id.rl_im_setting).findViewById(R.id.can_add_friend) != null);
		// The division assumes three texts per conversation row, so a label at text index 6 maps
		// to row 2.
		int i = texts(rows).indexOf("系统消息") / 3;
		rows.performItemClick(rows.getChildAt(i), i, i);
		ConversationActivity route = Robolectric.buildActivity(ConversationActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		MessageCenterActivity center = follow(route, MessageCenterActivity.class);
		run(1000);
		List<String> shown = texts(center.getWindow().getDecorView());
		System.out.println("SCREEN message centre: " + shown);
		assertTrue(shown.toString(), shown.toString().contains("你关注的主播月光主播开播了"));
		// Opening the message centre marks the system conversation read, leaving zero unread.
		assertEquals(0, RongIMClient.getInstance().getUnreadCountSync(Conversation.ConversationType.SYSTEM));
		// the activities tab
		center.findViewById(R.id.noti_title_right).performClick();
		run(1500);
		System.out.println("SCREEN activities: " + texts(center.getWindow().getDecorView()));
		// Only the request for the activity list is checked, not the list's contents.
		assertTrue(server.state().requests.toString().contains("activity/activity_list/index"));
	}

	/**
	 * Presses the given button of the latest dialog and waits 1.5 s for its effect.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		run(1500);
	}

	@Test
	public void setImPrivacy() throws Exception {
		imLogin("carol", "carol123");
		SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_settting).performClick();
		SettingActivity settings = follow(mine, SettingActivity.class);
		settings.findViewById(R.id.layout_im_setting).performClick();
		SubPageActivity privacy = follow(settings, SubPageActivity.class);
		System.out.println("SCREEN im settings: " + texts(privacy.getWindow().getDecorView()));
		// no friend requests
		privacy.findViewById(R.id.ll_add_friend_status).performClick();
		// The negative answer turns off friend requests, both in the checkbox and in UserConfig.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(!((CheckBox) privacy.findViewById(R.id.can_add_friend)).isChecked());
		assertTrue(!UserConfig.getInstance().isCanAddFriend());
		// no notices of friends' messages (kept on the device)
		privacy.findViewById(R.id.ll_friends_notice).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		// This setting is only checked on the device, through the checkbox and UserConfig, not in
		// the backend state.
		assertTrue(!((CheckBox) privacy.findViewById(R.id.friends_notice_btn)).isChecked());
		assertTrue(!UserConfig.getInstance().isFriendsMsgNotice());
		// bob's request to carol is now refused by the backend
		imLogin("bobby", "bob123");
		Activity home = searchAndOpen("10000003");
		run(1500);
		home.findViewById(R.id.ll_add_friend).performClick();
		run(1500);
		// With carol (10000003) refusing requests, bob's attempt is rejected, and no request from
		// 10000002 may be stored for her.
		assertEquals("对方不接受好友请求", ShadowToast.getTextOfLatestToast());
		assertTrue(server.state().friendRequests.get(10000003L) == null || !server.state().friendRequests.get(10000003L).contains(10000002L));
	}
}
