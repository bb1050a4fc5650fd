/*
 * Covers profile, social, settings, support, task, sign-in and H5 screens by launching each
 * activity or hosted fragment directly and checking both its views and the test server's state.
 * open builds an activity with optional fragment-class and uid extras. shows and listed poll the
 * screen texts or adapter rows, and print a dump of screen, rows and request log when the wait
 * runs out. Tests that change shared seed data (album pictures, page size, extra follows) put it
 * back in finally blocks, so that later tests see the seed values.
 */
package com.ixvavel.sixninexiu.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SplashActivity;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import server.Store;
import org.robolectric.Robolectric;

/** Profile, social graph, settings and support screens. */
public class ProfileTest extends AppTest {

	/**
	 * The same splash-to-main path that LiveRoomTest.enter takes, stopping before any room.
	 */
	static MainTabActivity start() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		run(3000);
		MainTabActivity main = follow(splash, MainTabActivity.class);
		run(1000);
		return main;
	}

	/** The "mine" tab shows my own profile with the counts the backend holds. */
	@Test
	public void myProfileTab() throws Exception {
		login("alice", "alice123");
		final MainTabActivity main = start();
		final TabHost tabs = (TabHost) main.findViewById(R.id.tb_main);
		// Tab index 2 is the "mine" tab, as the assertion on getCurrentTab confirms.
		tabs.getTabWidget().getChildAt(2).performClick();
		run(1000);
		assertEquals(2, tabs.getCurrentTab());
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(main.getWindow().getDecorView()).contains("魔音号：10000001");
			}
		});
		List<String> shown = texts(main.getWindow().getDecorView());
		System.out.println("SCREEN mine: " + shown);
		assertTrue(shown.toString(), shown.contains("爱丽丝"));
		assertTrue(shown.toString(), shown.contains("魔音号：10000001"));
		// fans and following as the backend holds them
		assertEquals(server.state().fansOf(10000001L).size() + "", ((android.widget.TextView) main.findViewById(R.id.user_fans)).getText().toString());
		assertEquals(set(server.state().follows, 10000001L).size() + "", ((android.widget.TextView) main.findViewById(R.id.user_attention)).getText().toString());
	}

	/**
	 * Adds the CLASSFRAMENT fragment class and the uid extra only when they are non-null, and
	 * passes the uid as a string. Waits after setup before returning the activity.
	 */
	static <T extends android.app.Activity> T open(Class<T> cls, Class<?> fragment, String uid) {
		android.content.Intent it = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls);
		if (fragment != null) it.putExtra("CLASSFRAMENT", fragment);
		if (uid != null) it.putExtra("uid", uid);
		T a = Robolectric.buildActivity(cls, it).setup().get();
		run(1500);
		return a;
	}

	/**
	 * True as soon as the texts contain the string. If the wait runs out, the false result falls
	 * through to dump, which prints the screen and returns false, so the assertion fails with the
	 * dump in the log.
	 */
	static boolean shows(final android.app.Activity a, final String text) throws Exception {
		return runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return texts(a.getWindow().getDecorView()).toString().contains(text);
			}
		}) || dump(a);
	}

	/** the texts of every row the lists under v hold (laid out or not) */
	static List<String> rows(View v) {
		// Builds every adapter row and also recurses into every child, so rows that are laid out
		// appear twice. Callers only test with contains, so duplicates do no harm, and null rows
		// are skipped.
		List<String> out = new java.util.ArrayList<String>();
		if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
			android.widget.Adapter ad = ((android.widget.AdapterView<?>) v).getAdapter();
			for (int i = 0; i < ad.getCount(); i++) {
				View row = ad.getView(i, null, (android.view.ViewGroup) v);
				if (row != null) out.addAll(texts(row));
			}
		}
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.addAll(rows(((android.view.ViewGroup) v).getChildAt(i)));
		return out;
	}

	/**
	 * Same wait-then-dump pattern as shows, but over adapter rows instead of screen texts.
	 */
	static boolean listed(final android.app.Activity a, final String text) throws Exception {
		return runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return rows(a.getWindow().getDecorView()).toString().contains(text);
			}
		}) || dump(a);
	}

	/**
	 * Returns false every time so that it can end an || chain after a failed wait.
	 */
	static boolean dump(android.app.Activity a) {
		System.out.println("SCREEN " + a.getClass().getSimpleName() + ": " + texts(a.getWindow().getDecorView()));
		System.out.println("ROWS " + rows(a.getWindow().getDecorView()));
		System.out.println("REQUESTS " + server.state().requests);
		return false;
	}

	/**
	 * A missing key gives a new empty set that is not put into the map, so callers can read sizes
	 * and membership without null checks.
	 */
	static java.util.Set<Long> set(java.util.Map<Long, java.util.Set<Long>> m, long k) {
		java.util.Set<Long> s = m.get(k);
		return s == null ? new java.util.HashSet<Long>() : s;
	}

	/** Another user's homepage (from a video avatar); follow and ask to be friends. */
	@Test
	public void otherUserHomepageFollowAndAddFriend() throws Exception {
		login("carol", "carol123");
		com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity page = open(com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.UserHomepageFragment.class, "10000002");
		// Waits for the user's nickname before any tap on the page.
		assertTrue(shows(page, "小波"));
		System.out.println("SCREEN user homepage: " + texts(page.getWindow().getDecorView()));
		page.findViewById(R.id.ll_attention).performClick();
		run(1500);
		// The follow is recorded as 10000003 following 10000002.
		assertTrue(set(server.state().follows, 10000003L).contains(10000002L));
		page.findViewById(R.id.ll_add_friend).performClick();
		run(1500);
		// Either direction of friendRequests is accepted as the recorded request.
		assertTrue(set(server.state().friendRequests, 10000002L).contains(10000003L) || set(server.state().friendRequests, 10000003L).contains(10000002L));
		// message is refused until they are friends
		page.findViewById(R.id.ll_sendMsg).performClick();
		run(300);
		assertEquals("加为好友之后沟通更方便哦~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	/** An anchor's homepage shows the anchor and its tabs; follow through the page. */
	@Test
	public void anchorHomepage() throws Exception {
		login("bobby", "bob123");
		// 回声: carol is her fan, she follows luna, alice guards her
		set(server.state().follows, 20000003L).add(20000001L);
		// Adds a guard prop for anchor 20000003 to the props of 10000001, due 86400 seconds (one
		// day) after Store.now(); this gives the homepage its single guard.
		com.google.gson.JsonObject guard = new com.google.gson.JsonObject();
		guard.addProperty("kind", "guard");
		guard.addProperty("anchor", 20000003L);
		guard.addProperty("due", Store.now() + 86400);
		server.state().propsOf(10000001L).add(guard);
		com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity page = open(com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment.class, "20000003");
		assertTrue(shows(page, "回声"));
		// Each count on the homepage must read 1, including the double space the fans label uses.
		assertTrue(shows(page, "1  粉丝") && shows(page, "1 守护") && shows(page, "1 关注"));
		System.out.println("SCREEN anchor homepage: " + texts(page.getWindow().getDecorView()) + rows(page.getWindow().getDecorView()));
		assertTrue(listed(page, "第一次开播"));
		page.findViewById(R.id.ll_attention).performClick();
		run(1500);
		assertTrue(set(server.state().follows, 10000002L).contains(20000003L));
		// the 回放 tab lists the anchor's videos (getVideos)
		android.view.ViewGroup tabs = (android.view.ViewGroup) ((android.view.ViewGroup) page.findViewById(R.id.moretab_indicator)).getChildAt(0);
		tabs.getChildAt(4).performClick();
		run(1500);
		assertEquals("回放", texts(tabs.getChildAt(4)).get(0));
		// The request log must contain a video/getVideos call whose parameter block has
		// uid=20000003 followed by a comma or the closing brace. That excludes, for example,
		// uid=200000031.
		assertTrue(server.state().requests.toString(), server.state().requests.toString().matches("(?s).*video/getVideos \\{[^}]*uid=20000003[,}].*"));
		assertTrue(rows(page.findViewById(R.id.voide_viewPager)).toString(), rows(page.findViewById(R.id.voide_viewPager)).contains("电台开场白"));
		// a blank padding row (the grid shows at least 3 rows) reused for the first row shows its video
		android.widget.ListView videos = (android.widget.ListView) page.findViewById(R.id.voide_viewPager).findViewById(R.id.listview);
		// The view built for row 2 is handed to getView for row 0 as the view to reuse, and the
		// reused view must then show row 0's video title.
		assertTrue(texts(videos.getAdapter().getView(0, videos.getAdapter().getView(2, null, videos), videos)).contains("电台开场白"));
	}

	/** Following and fans lists from my homepage; unfollow from the list. */
	@Test
	public void followingAndFansLists() throws Exception {
		login("alice", "alice123");
		com.ixvavel.sixninexiu.activity.SubPageActivity list = open(com.ixvavel.sixninexiu.activity.SubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.AttentionManageFragment.class, "10000001");
		assertTrue(listed(list, "阳光小哥"));
		System.out.println("SCREEN following: " + texts(list.getWindow().getDecorView()));
		com.ixvavel.sixninexiu.activity.SubPageActivity fans = open(com.ixvavel.sixninexiu.activity.SubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.FansListFragment.class, "10000001");
		assertTrue(shows(fans, "月光主播"));
		System.out.println("SCREEN fans: " + texts(fans.getWindow().getDecorView()));
	}

	/** The album (flag 1): the owner ticks both photos of her post and deletes them; the album is then empty. */
	@Test
	public void deletePhotosFromAlbum() throws Exception {
		// The post is taken before the test, so the finally block can put it back with its urls
		// removed and pics set to 2.
		final com.google.gson.JsonObject post = server.state().dynamics.get(1);
		try {
			login("luna", "luna123");
			android.content.Intent it = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.ixvavel.sixninexiu.activity.SubPageActivity.class)
					.putExtra("CLASSFRAMENT", com.ixvavel.sixninexiu.fragment.AnchorPhotoFragment.class).putExtra("uid", "20000001").putExtra("flag", 1);
			com.ixvavel.sixninexiu.activity.SubPageActivity album = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.SubPageActivity.class, it).setup().get();
			final android.widget.ListView list = (android.widget.ListView) album.findViewById(R.id.listview);
			// Waits until the second photo slot exists and is shown, which means both photos of
			// the post are laid out.
			assertTrue(runUntil(() -> list.findViewById(R.id.anchor_iv2) != null && list.findViewById(R.id.anchor_ll2).isShown()));
			// Both photos are ticked before the delete button is pressed.
			list.findViewById(R.id.anchor_iv1).performClick();
			list.findViewById(R.id.anchor_iv2).performClick();
			album.findViewById(R.id.rl_photo_delete).performClick();
			((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			// The server's post must fall to 0 pictures.
			assertTrue(runUntil(() -> post.get("pics").getAsInt() == 0));
			// The first photo slot is gone or hidden once the list has reloaded.
			assertTrue(runUntil(() -> list.findViewById(R.id.anchor_ll1) == null || !list.findViewById(R.id.anchor_ll1).isShown()));
		} finally {
			post.remove("urls");
			post.addProperty("pics", 2);
		}
	}

	/** Both following tabs page on; with one row a page, the first load-more brings the second row. */
	@Test
	public void followingListsPageOn() throws Exception {
		// Saves the seed config's pageSize and sets it to 1. Two extra follows then give each tab
		// two rows, so the first page holds one row and load-more must bring the other.
		com.google.gson.JsonObject config = server.state().seed.getAsJsonObject("config");
		com.google.gson.JsonElement pageSize = config.get("pageSize");
		java.util.Set<Long> follows = set(server.state().follows, 10000001L);
		config.addProperty("pageSize", 1);
		follows.add(10000002L);
		follows.add(10000003L);
		try {
			login("alice", "alice123");
			com.ixvavel.sixninexiu.activity.SubPageActivity list = open(com.ixvavel.sixninexiu.activity.SubPageActivity.class,
					com.ixvavel.sixninexiu.fragment.AttentionManageFragment.class, "10000001");
			int tabs = 0;
			// Only the two attention fragment types are checked, each with its own pair of names;
			// any other child fragment is skipped.
			for (android.support.v4.app.Fragment f : list.getSupportFragmentManager().findFragmentById(R.id.main).getChildFragmentManager().getFragments()) {
				final String[] names = f instanceof com.ixvavel.sixninexiu.fragment.AttentionAnchorFragment ? new String[] {"月光主播", "阳光小哥"}
						: f instanceof com.ixvavel.sixninexiu.fragment.AttentionAnchorFragment2 ? new String[] {"小波", "卡罗"} : null;
				if (names == null) continue;
				tabs++;
				final View tab = f.getView();
				// Waits for either name, since page 1 holds a single row in whichever order the
				// server returns them.
				runUntil(() -> rows(tab).toString().contains(names[0]) || rows(tab).toString().contains(names[1]));
				((com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout) tab.findViewById(R.id.ptrpFrameLayout)).loadMore();
				assertTrue(rows(tab).toString(), runUntil(() -> rows(tab).toString().contains(names[0]) && rows(tab).toString().contains(names[1])));
			}
			// Both tabs must have been found and checked.
			assertEquals(2, tabs);
		} finally {
			// Puts back the saved element; Gson's add stores JsonNull if pageSize had been absent.
			config.add("pageSize", pageSize);
			follows.remove(10000002L);
			follows.remove(10000003L);
		}
	}

	static android.app.AlertDialog alert() {
		return org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
	}

	/** taps the latest dialog's positive button */
	static void confirm() {
		// Taps the positive button of the latest AlertDialog, then waits 200 ms for its handler.
		alert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		run(200);
	}

	/**
	 * Depth-first search in which the first EditText found wins; returns null when the tree holds
	 * none.
	 */
	static android.widget.EditText editIn(View v) {
		if (v instanceof android.widget.EditText) return (android.widget.EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.widget.EditText e = editIn(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** my page (the "mine" tab's fragment) on its own host */
	static com.ixvavel.sixninexiu.activity.SubPageActivity myPage() {
		return open(com.ixvavel.sixninexiu.activity.SubPageActivity.class, com.ixvavel.sixninexiu.moen.UserHomepageFragment.class, null);
	}

	/** Edit my nickname (too short first) and upload an avatar through the crop and the served Qiniu upload SDK. */
	@Test
	public void editMyProfile() throws Exception {
		login("alice", "alice123");
		com.ixvavel.sixninexiu.activity.SubPageActivity main = myPage();
		main.findViewById(R.id.user_icon).performClick();
		com.ixvavel.sixninexiu.moen.MoenEditUserInfoActivity edit = follow(main, com.ixvavel.sixninexiu.moen.MoenEditUserInfoActivity.class);
		edit.findViewById(R.id.layout_nickname).performClick();
		// "ab" has 2 characters, below the 3 to 7 that the length toast names.
		editIn(alert().getWindow().getDecorView()).setText("ab");
		confirm();
		// right_tv saves the form; the short nickname is refused with the length toast and not
		// sent.
		edit.findViewById(R.id.right_tv).performClick();
		run(300);
		assertEquals("昵称长度只能是3~7个字符", toast());
		edit.findViewById(R.id.layout_nickname).performClick();
		editIn(alert().getWindow().getDecorView()).setText("爱丽丝酱");
		confirm();
		edit.findViewById(R.id.right_tv).performClick();
		run(1500);
		assertEquals("爱丽丝酱", server.state().users.get(10000001L).get("nickname").getAsString());
		assertEquals("爱丽丝酱", ((android.widget.TextView) edit.findViewById(R.id.tv_nickname)).getText().toString());
		// the location from the login stays as it was
		assertEquals("广东  深圳", ((android.widget.TextView) edit.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("深圳", server.state().users.get(10000001L).get("city").getAsString());

		// avatar: gallery -> crop -> upload (the device has its storage mounted)
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		edit.findViewById(R.id.iv_user_head).performClick();
		android.widget.ListView choices = (android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.shop_pop_listview);
		// Choice 1 of the photo-source list is clicked with a null view.
		choices.performItemClick(null, 1, 1);
		org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(edit);
		android.content.Intent pick = sa.getNextStartedActivityForResult().intent;
		while (pick != null && pick.getAction() == null) pick = sa.getNextStartedActivityForResult().intent;
		assertEquals(pick.toString(), android.content.Intent.ACTION_PICK, pick.getAction());
		// Returns a media URI as the picked image, after which the screen starts the crop intent
		// read next.
		sa.receiveResult(pick, android.app.Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/1")));
		android.content.Intent crop = sa.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// Writes a few bytes to the crop's EXTRA_OUTPUT path, creating its folders first, so that
		// the upload has a file to read.
		android.net.Uri out = crop.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
		java.io.File f = new java.io.File(out.getPath());
		f.getParentFile().mkdirs();
		java.nio.file.Files.write(f.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
		// Snapshot of the upload count; exactly one new upload is expected.
		int before = server.state().uploads.size();
		sa.receiveResult(crop, android.app.Activity.RESULT_OK, null);
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return "头像上传并保存成功".equals(toast());
			}
		});
		assertEquals("头像上传并保存成功", toast());
		assertEquals(before + 1, server.state().uploads.size());
	}

	/** Changing only the sex saves it and leaves a two-character nickname as it is. */
	@Test
	public void editSexOnly() throws Exception {
		login("bobby", "bob123");
		com.ixvavel.sixninexiu.activity.SubPageActivity main = myPage();
		main.findViewById(R.id.user_icon).performClick();
		com.ixvavel.sixninexiu.moen.MoenEditUserInfoActivity edit = follow(main, com.ixvavel.sixninexiu.moen.MoenEditUserInfoActivity.class);
		edit.findViewById(R.id.layout_sex).performClick();
		((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.shop_pop_listview)).performItemClick(null, 1, 1);
		edit.findViewById(R.id.right_tv).performClick();
		// sex is read with getAsString, which works whether the stored value is a JSON number or a
		// string.
		runUntil(() -> "2".equals(server.state().users.get(10000002L).get("sex").getAsString()));
		assertEquals("2", server.state().users.get(10000002L).get("sex").getAsString());
		assertEquals("小波", server.state().users.get(10000002L).get("nickname").getAsString());
	}

	/** The settings hub from my page: problem report opens, and logout ends the session. */
	@Test
	public void settingsHubAndLogout() throws Exception {
		login("alice", "alice123");
		com.ixvavel.sixninexiu.activity.SubPageActivity main = myPage();
		main.findViewById(R.id.iv_more).performClick();
		com.ixvavel.sixninexiu.moen.MoenSettingActivity settings = follow(main, com.ixvavel.sixninexiu.moen.MoenSettingActivity.class);
		System.out.println("SCREEN settings: " + texts(settings.getWindow().getDecorView()));
		settings.findViewById(R.id.layout_feedback_problem).performClick();
		follow(settings, com.ixvavel.sixninexiu.activity.FeedbackActivity.class);
		String token = com.ixvavel.sixninexiu.application.ZalvoTiaApplication.mUserBase.getToken();
		settings.findViewById(R.id.bt_login_out).performClick();
		// Confirms the logout prompt through the latest dialog.
		confirm();
		// Polls until the app's static mUserBase has been cleared.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return com.ixvavel.sixninexiu.application.ZalvoTiaApplication.mUserBase == null;
			}
		});
		assertTrue(settings.isFinishing());
		// The request log must show the loginout call.
		assertTrue(server.state().requests.toString().contains("auth/loginout"));
	}

	/** The legacy settings hub: the personal centre's 设置, then the blacklist; take a user off it. */
	@Test
	public void blacklist() throws Exception {
		login("alice", "alice123");
		// Puts 20000004 on the server blacklist of 10000001 before the list is opened.
		Store(10000001L).add(20000004L);
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_settting).performClick();
		com.ixvavel.sixninexiu.activity.SettingActivity settings = follow(mine, com.ixvavel.sixninexiu.activity.SettingActivity.class);
		List<String> shown = texts(settings.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("修改密码") && shown.contains("解除绑定") && shown.contains("黑名单"));
		settings.findViewById(R.id.layout_blacklist).performClick();
		com.ixvavel.sixninexiu.activity.BlackListActivity black = follow(settings, com.ixvavel.sixninexiu.activity.BlackListActivity.class);
		assertTrue(listed(black, "摇滚老王"));
		android.widget.ListView lv = (android.widget.ListView) black.findViewById(R.id.blacklist_lv);
		View row = lv.getAdapter().getView(0, null, lv);
		// The row's button removes the user once the prompt is confirmed.
		row.findViewById(R.id.ll_subscribe_btn).performClick();
		confirm();
		run(1500);
		assertTrue(!set(server.state().blacks, 10000001L).contains(20000004L));
	}

	/**
	 * Unlike set, creates and stores an insertion-ordered set for a missing uid, so additions
	 * reach the server state.
	 */
	static java.util.Set<Long> Store(long uid) {
		java.util.Set<Long> s = server.state().blacks.get(uid);
		if (s == null) server.state().blacks.put(uid, s = new java.util.LinkedHashSet<Long>());
		return s;
	}

	/** Problem report with the network check; empty contact is refused first. */
	@Test
	public void problemReport() throws Exception {
		login("carol", "carol123");
		android.content.Intent it = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.ixvavel.sixninexiu.activity.FeedbackActivity.class);
		it.putExtra("intoType", 0);
		com.ixvavel.sixninexiu.activity.FeedbackActivity fb = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.FeedbackActivity.class, it).setup().get();
		// Submitting with no contact is refused with a toast straight away, before any wait.
		fb.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入联系方式", toast());
		final android.widget.TextView info = (android.widget.TextView) fb.findViewById(R.id.tv_problem_info);
		// Waits for the network check to print a timing that contains " ms".
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return info.getText().toString().contains(" ms");
			}
		});
		System.out.println("SCREEN problem report: " + texts(fb.getWindow().getDecorView()));
		((android.widget.EditText) fb.findViewById(R.id.et_contactway)).setText("13800000003");
		// Picks the second problem type before the content is filled in.
		fb.findViewById(R.id.ll_selector_2).performClick();
		((android.widget.EditText) fb.findViewById(R.id.et_problem_content)).setText("聊天总是断开");
		fb.findViewById(R.id.tv_submit).performClick();
		run(1500);
		assertEquals("上传成功", toast());
		// The request log must hold the problem text as problemDescribe.
		assertTrue(server.state().requests.toString().contains("problemDescribe=聊天总是断开"));
	}

	/** Report an anchor's dynamic from its row on the anchor's homepage; missing type is refused first. */
	@Test
	public void reportDynamic() throws Exception {
		login("carol", "carol123");
		com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity page = open(com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.PersonalHomePageFragment.class, "20000003");
		assertTrue(listed(page, "第一次开播"));
		android.widget.ListView lv = (android.widget.ListView) page.findViewById(R.id.subscribe_list);
		// Position getHeaderViewsCount() is the first data row after the list's headers; its
		// report button opens ReportActivity.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv).findViewById(R.id.ll_freshnews_report).performClick();
		com.ixvavel.sixninexiu.activity.ReportActivity r = follow(page, com.ixvavel.sixninexiu.activity.ReportActivity.class);
		((android.widget.EditText) r.findViewById(R.id.et_contactway)).setText("123456");
		r.findViewById(R.id.tv_submit).performClick();
		// With a contact filled in but no type chosen, the type toast comes first.
		assertEquals("举报类型不能为空", toast());
		r.findViewById(R.id.ll_selector_2).performClick();
		// a blank reason is refused by the server (4001): the report failed, the screen stays
		((android.widget.EditText) r.findViewById(R.id.et_report_content)).setText(" ");
		run(1000);
		r.findViewById(R.id.tv_submit).performClick();
		run(1500);
		assertEquals("举报失败", toast());
		assertTrue(!r.isFinishing());
		((android.widget.EditText) r.findViewById(R.id.et_report_content)).setText("发广告");
		run(1000);
		r.findViewById(R.id.tv_submit).performClick();
		run(1500);
		assertEquals("举报成功", toast());
		// rid=3 must be followed by a comma or a closing brace, so a report carrying rid=300003
		// would not match.
		assertTrue(server.state().requests.toString(), server.state().requests.toString().matches("(?s).*anchreport/addRoomReport \\{[^}]*rid=3[,}].*"));
	}

	/** Customer service lists the service QQs from the backend, the phone and help rows. */
	@Test
	public void customerService() throws Exception {
		com.ixvavel.sixninexiu.activity.ServiceCenterActivity sc = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.ServiceCenterActivity.class).setup().get();
		assertTrue(listed(sc, "客服小美"));
		System.out.println("SCREEN customer service: " + texts(sc.getWindow().getDecorView()) + rows(sc.getWindow().getDecorView()));
		// The phone number must appear among the adapter rows as a whole text.
		assertTrue(rows(sc.getWindow().getDecorView()).contains("010-55501234"));
	}

	/**
	 * The legacy personal centre: the centre shows the wallet and badges the backend holds; its 新手任务
	 * lists the tasks, a done one is claimed with the captcha; a wrong captcha is refused.
	 */
	@Test
	public void personalCentreAndNewbieTasks() throws Exception {
		login("alice", "alice123");
		// Wealth snapshot that both the refused claim and the accepted claim are compared against.
		long wealth = server.state().users.get(10000001L).get("wealth").getAsLong();
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = openPersonalCentre();
		assertTrue(shows(mine, "5000 100"));
		// no task done yet: only the activity badge
		android.widget.Adapter badges = ((android.widget.AdapterView<?>) mine.findViewById(R.id.hlv_badge_list)).getAdapter();
		// Exactly one badge, whose item text ends with badge1.png.
		assertEquals(1, badges.getCount());
		assertTrue(badges.getItem(0).toString().endsWith("badge1.png"));
		mine.findViewById(R.id.rl_task).performClick();
		com.ixvavel.sixninexiu.activity.NewerTaskActivity tasks = follow(mine, com.ixvavel.sixninexiu.activity.NewerTaskActivity.class);
		assertTrue(listed(tasks, "已完成"));
		System.out.println("SCREEN tasks: " + rows(tasks.getWindow().getDecorView()));
		android.widget.ListView lv = (android.widget.ListView) tasks.findViewById(R.id.tasklist);
		// row 1 (follow an anchor) is done: alice follows two anchors
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.taskbtn).performClick();
		// A one-element array lets the anonymous Callable hand the dialog out to the test.
		final android.app.Dialog[] d = new android.app.Dialog[1];
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				d[0] = org.robolectric.shadows.ShadowDialog.getLatestDialog();
				return d[0] != null && d[0].findViewById(R.id.edittext) != null;
			}
		});
		((android.widget.EditText) d[0].findViewById(R.id.edittext)).setText("0000x");
		// A wrong code is refused, and the wealth stays unchanged.
		d[0].findViewById(R.id.confirm).performClick();
		run(1500);
		assertEquals("验证码错误", toast());
		assertEquals(wealth, server.state().users.get(10000001L).get("wealth").getAsLong());
		// the code is the one on the captcha image (its t's last 4 digits)
		String t = new java.util.ArrayList<String>(server.state().captchas).get(server.state().captchas.size() - 1);
		((android.widget.EditText) d[0].findViewById(R.id.edittext)).setText(t.substring(t.length() - 4));
		d[0].findViewById(R.id.confirm).performClick();
		run(1500);
		assertTrue(toast(), toast().startsWith("领取成功"));
		// Claiming the task adds 20 to wealth.
		assertEquals(wealth + 20, server.state().users.get(10000001L).get("wealth").getAsLong());
		assertTrue(listed(tasks, "已领取"));
	}

	/** The sign-in centre (discovery page) opens the calendar; signing in records today and adds the experience it shows. */
	@Test
	public void dailySignIn() throws Exception {
		login("bobby", "bob123");
		long coins = server.state().users.get(10000002L).get("money").getAsLong();
		long exp = server.state().users.get(10000002L).get("wealth").getAsLong();
		com.ixvavel.sixninexiu.activity.SubPageActivity disc = open(com.ixvavel.sixninexiu.activity.SubPageActivity.class,
				com.ixvavel.sixninexiu.fragment.DiscoveryFragment.class, null);
		disc.findViewById(R.id.discovery_sign_centre).performClick();
		run(1500);
		com.ixvavel.sixninexiu.activity.SignNewActivity sign = follow(disc, com.ixvavel.sixninexiu.activity.SignNewActivity.class);
		System.out.println("SCREEN sign-in: " + texts(sign.getWindow().getDecorView()));
		// the grid is the whole month, and today's cell offers today's reward, not a make-up (补签)
		java.util.Calendar cal = java.util.Calendar.getInstance();
		// Day of the month from the device clock, used for the 0-based cell index and the make-up
		// branch.
		int today = cal.get(java.util.Calendar.DAY_OF_MONTH);
		android.widget.GridView grid = sign.findViewById(R.id.gv_sign_area);
		// One cell per day of the current month, for example 30 cells in a 30-day month.
		assertEquals(cal.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), grid.getAdapter().getCount());
		// Cell today−1 is today's cell, and clicking it must not raise the make-up dialog.
		grid.performItemClick(grid.getChildAt(today - 1), today - 1, 0);
		assertTrue(alert() == null || !alert().isShowing());
		sign.findViewById(R.id.iv_sign_btn).performClick();
		run(2000);
		// signDays for the user must hold Store.today().
		assertTrue(server.state().signDays.get(10000002L).contains(Store.today()));
		// the reward is experience: 恭喜你获得 10 经验
		assertEquals(exp + 10, server.state().users.get(10000002L).get("wealth").getAsLong());
		assertEquals(coins, server.state().users.get(10000002L).get("money").getAsLong());
		// The sign button is disabled after today's sign-in.
		assertTrue(!sign.findViewById(R.id.iv_sign_btn).isEnabled());
		if (today > 1) { // the missed 1st is made up for the price the dialog names
			grid.performItemClick(grid.getChildAt(0), 0, 0);
			assertTrue(org.robolectric.Shadows.shadowOf(alert()).getMessage().toString().contains("消耗10九币"));
			confirm();
			run(1500);
			assertEquals(coins - 10, server.state().users.get(10000002L).get("money").getAsLong());
			// The 1st of the month is built from the first 8 characters of Store.today() with "01"
			// appended.
			assertTrue(server.state().signDays.get(10000002L).contains(Store.today().substring(0, 8) + "01"));
		}
	}

	/** An H5 page loads through the backend and its page script reaches the app bridge "myFun". */
	@Test
	public void h5PageWithBridge() throws Exception {
		login("alice", "alice123");
		android.content.Intent it = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), com.ixvavel.sixninexiu.activity.AdvertiseActivity.class);
		it.putExtra("url", "http://www.showsite.example/activity/activity_useragreement");
		it.putExtra("title", "用户协议");
		it.putExtra("advertiseMentTitle", "用户协议");
		com.ixvavel.sixninexiu.activity.AdvertiseActivity ad = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.AdvertiseActivity.class, it).setup().get();
		run(500);
		android.webkit.WebView web = findWeb(ad.getWindow().getDecorView());
		org.robolectric.shadows.ShadowWebView sw = org.robolectric.Shadows.shadowOf(web);
		System.out.println("SCREEN H5 page: " + texts(ad.getWindow().getDecorView()) + " " + sw.getLastLoadedUrl());
		// The object registered under "myFun" is taken from the WebView shadow and called
		// directly, just as page script would call it.
		com.ixvavel.sixninexiu.common.util.WebViewInterface bridge = (com.ixvavel.sixninexiu.common.util.WebViewInterface) sw.getJavascriptInterface("myFun");
		// The user data the bridge hands the page must contain the logged-in uid.
		assertTrue(bridge.getUserData(), bridge.getUserData().contains("10000001"));
		// the page's "enter room" button: the bridge asks the backend for the room and opens it
		bridge.openPage("room", "{\"rid\":\"300001\"}");
		run(1500);
		// The enterRoom request must carry rid=300001 somewhere after the opening brace of its
		// parameters.
		assertTrue(server.state().requests.toString(), server.state().requests.toString().matches("(?s).*v2/room_live/enterRoom \\{[^}]*rid=300001.*"));
		android.content.Intent next = org.robolectric.Shadows.shadowOf(ad).getNextStartedActivity();
		System.out.println("H5 page next: " + next);
		// Some activity was started from the page; its kind is not checked.
		assertNotNull(next);
	}

	static android.webkit.WebView findWeb(View v) {
		// Depth-first search in which the first WebView found wins; returns null if the tree holds
		// none.
		if (v instanceof android.webkit.WebView) return (android.webkit.WebView) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				android.webkit.WebView w = findWeb(((android.view.ViewGroup) v).getChildAt(i));
				if (w != null) return w;
			}
		return null;
	}
}
