/*
 * Exercises the family screens against the test server's state. The tests cover the hall list and
 * a family's detail page (its rich board, then applying and withdrawing), the detail reloading on
 * resume, one family's anchor list, an empty hall, search and the two rankings, and creating a
 * family whose poster is later changed. Tests that edit server.state() directly put it back in
 * finally blocks, so later tests still see the seeded families. pickPoster answers the page's
 * gallery and crop requests itself, and started pops started intents until it finds one with the
 * wanted action.
 */
package com.ixvavel.sixninexiu.family;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.FamilyActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.fragment.DiscoveryFragment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The family hall from Discovery, then a family's page: apply, cancel the application; create a family with a poster. */
public class FamilyTest extends AppTest {

	@Test
	public void hallListsFamiliesAndDetailAppliesAndCancels() throws Exception {
		login("bobby", "bob123");
		// The discovery page is built directly as a SubPageActivity whose CLASSFRAMENT extra names
		// DiscoveryFragment.
		Intent in = new Intent().putExtra("CLASSFRAMENT", DiscoveryFragment.class);
		SubPageActivity discovery = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		run(500);
		discovery.findViewById(R.id.discovery_family).performClick();
		FamilyActivity hall = follow(discovery, FamilyActivity.class);
		final ListView list = (ListView) hall.findViewById(R.id.listview);
		// The hall rows load asynchronously, so the test waits for 月影家族 before reading the list.
		runUntil(() -> texts(list).contains("月影家族"));
		System.out.println("SCREEN FamilyHall: " + texts(hall.getWindow().getDecorView()));
		assertTrue(texts(list).contains("星光家族"));

		// row ends as the last visible child that has an item_left view, so children without one
		// are skipped. If none has it, row stays null and the click below throws.
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_left) != null) row = list.getChildAt(i);
		row.findViewById(R.id.item_left).performClick();
		SubPageActivity detail = follow(hall, SubPageActivity.class);
		run(1000);
		System.out.println("SCREEN FamilyDetail: " + texts(detail.getWindow().getDecorView()));
		final TextView action = (TextView) detail.findViewById(R.id.right_tv);
		String fidName = ((TextView) detail.findViewById(R.id.family_name_tv)).getText().toString();
		// The family id comes from the shown name: a name with 星光 is family 1, any other is 2.
		// These are the keys of server.state().families used below.
		int fid = fidName.contains("星光") ? 1 : 2;

		// 家族富豪 opens the family's rich board; its 超级榜 (by wealth) lists the leader
		detail.findViewById(R.id.family_honour).performClick();
		SubPageActivity rich = follow(detail, SubPageActivity.class);
		// The tab is found by its text among all touchable views, and any TextView reading 超级榜 is
		// clicked.
		for (View tab : rich.getWindow().getDecorView().getTouchables())
			if (tab instanceof TextView && "超级榜".contentEquals(((TextView) tab).getText())) tab.performClick();
		final View richPages = rich.findViewById(R.id.family_rich_rankviewpager);
		// The expected leader follows from fid: 卡罗 for family 1, 月光主播 for family 2.
		final String leader = fid == 1 ? "卡罗" : "月光主播";
		runUntil(() -> texts(richPages).contains(leader));
		System.out.println("SCREEN FamilyRichRank: " + texts(rich.getWindow().getDecorView()));
		assertTrue(texts(richPages).toString(), texts(richPages).contains(leader));

		// The same right-hand button toggles. The first confirmed click applies and its text
		// becomes the withdraw label; the second withdraws and its text goes back to the apply
		// label.
		action.performClick();
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> action.getText().toString().equals(detail.getString(R.string.family_exit_apply)));
		// After applying, the family's applicants array holds bobby's id 10000002. After
		// withdrawing it is empty again.
		assertTrue(server.state().families.get(fid).getAsJsonArray("applicants").contains(new JsonPrimitive(10000002L)));

		action.performClick();
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(() -> action.getText().toString().equals(detail.getString(R.string.family_apply_join)));
		assertEquals(0, server.state().families.get(fid).getAsJsonArray("applicants").size());
		assertEquals(detail.getString(R.string.family_apply_join), action.getText().toString());
	}

	/** Back on a family's page after someone joined, the new member's head shows; a family closed meanwhile leaves the page as it was. */
	@Test
	public void detailReloadsOnReturn() throws Exception {
		login("bobby", "bob123");
		FamilyActivity hall = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		final ListView list = (ListView) hall.findViewById(R.id.listview);
		runUntil(() -> texts(list).contains("星光家族"));
		View row = null;
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i).findViewById(R.id.item_left) != null) row = list.getChildAt(i);
		row.findViewById(R.id.item_left).performClick();
		// The detail activity is built from the intent the hall started, and its controller is
		// kept so that pause().resume() can be driven later.
		Intent next = shadowOf(hall).getNextStartedActivity();
		org.robolectric.android.controller.ActivityController<SubPageActivity> page = Robolectric.buildActivity(SubPageActivity.class, next).setup();
		run(1000);
		SubPageActivity detail = page.get();
		String name = ((TextView) detail.findViewById(R.id.family_name_tv)).getText().toString();
		int fid = name.contains("星光") ? 1 : 2;
		// There are five head slots and shown() counts the visible ones, so the count can equal
		// the member count only while the family has five members or fewer.
		int[] heads = {R.id.family_member_head1, R.id.family_member_head2, R.id.family_member_head3, R.id.family_member_head4, R.id.family_member_head5};
		JsonObject family = server.state().families.get(fid);
		int members = family.getAsJsonArray("members").size();
		assertEquals(members, shown(detail, heads));
		try {
			// A member is added under the state's lock. Pausing and resuming then makes the page
			// reload and show one more head.
			synchronized (server.state()) {
				family.getAsJsonArray("members").add(20000002L);
			}
			page.pause().resume();
			run(1000);
			assertEquals(members + 1, shown(detail, heads));

			synchronized (server.state()) {
				// With the family removed from the server, the reload must leave the old name on
				// the page.
				server.state().families.remove(fid);
			}
			page.pause().resume();
			run(1000);
			assertEquals(name, ((TextView) detail.findViewById(R.id.family_name_tv)).getText().toString());
		} finally {
			// Undoes both edits whether or not the asserts passed: the added id is removed and the
			// family is put back under fid.
			synchronized (server.state()) {
				family.getAsJsonArray("members").remove(new JsonPrimitive(20000002L));
				server.state().families.put(fid, family);
			}
		}
	}

	/** A family's anchor list shows that family's anchors. */
	@Test
	public void anchorListIsTheFamilys() throws Exception {
		// Family 2 is requested as the string "2" inside the bundle extra. The list must show its
		// anchor 月光主播 and not 回声.
		android.os.Bundle args = new android.os.Bundle();
		args.putString("fid", "2");
		Intent in = new Intent().putExtra("CLASSFRAMENT", com.ixvavel.sixninexiu.fragment.FamilyAnchorFragment.class).putExtra("bundle", args);
		SubPageActivity page = Robolectric.buildActivity(SubPageActivity.class, in).setup().get();
		final ListView list = (ListView) page.findViewById(R.id.listview);
		runUntil(() -> texts(list).contains("月光主播"));
		System.out.println("SCREEN FamilyAnchors: " + texts(page.getWindow().getDecorView()));
		assertTrue(texts(list).toString(), texts(list).contains("月光主播") && !texts(list).contains("回声"));
	}

	private static int shown(Activity a, int[] ids) {
		int n = 0;
		// Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		for (int id : ids) if (a.findViewById(id).getVisibility() == View.VISIBLE) n++;
		return n;
	}

	@Test
	public void hallWithNoFamiliesShowsNoRow() throws Exception {
		// The copy keeps insertion order, and putAll in finally restores every family under its
		// own key after clear().
		java.util.Map<Integer, JsonObject> saved = new java.util.LinkedHashMap<Integer, JsonObject>(server.state().families);
		server.state().families.clear();
		try {
			FamilyActivity hall = Robolectric.buildActivity(FamilyActivity.class).setup().get();
			final ListView list = (ListView) hall.findViewById(R.id.listview);
			runUntil(() -> list.getAdapter() != null);
			run(500);
			// A ListView with headers or footers reports them in its adapter count. They are
			// subtracted so that only family rows are compared with zero.
			assertEquals(0, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		} finally {
			server.state().families.putAll(saved);
		}
	}

	@Test
	public void hallSearchAndRankings() throws Exception {
		login("carol", "carol123");
		// earlier today alice (月影家族) gave luna 100 coins of gifts: the family's day board
		aliceGaveLunaToday();
		FamilyActivity hall = Robolectric.buildActivity(FamilyActivity.class).setup().get();
		run(1000);
		hall.findViewById(R.id.family_search_fl).performClick();
		SubPageActivity search = follow(hall, SubPageActivity.class);
		((android.widget.EditText) search.findViewById(R.id.family_search_input)).setText("星光");
		// Searching for 星光 must list 星光家族 and leave out 月影家族.
		search.findViewById(R.id.family_search_btn).performClick();
		final ListView found = (ListView) search.findViewById(R.id.listview);
		runUntil(() -> texts(found).contains("星光家族"));
		System.out.println("SCREEN FamilySearch: " + texts(search.getWindow().getDecorView()));
		assertTrue(texts(found).contains("星光家族"));
		assertTrue(!texts(found).contains("月影家族"));

		hall.findViewById(R.id.family_rank_ll).performClick();
		SubPageActivity rank = follow(hall, SubPageActivity.class);
		run(1500);
		System.out.println("SCREEN FamilyRank: " + texts(rank.getWindow().getDecorView()));
		assertTrue(texts(rank.getWindow().getDecorView()).toString(), texts(rank.getWindow().getDecorView()).contains("月影家族"));

		// 主播榜排名 from the board's menu lists the families by their anchors
		rank.findViewById(R.id.family_rank_topbtn).performClick();
		run(300);
		// The board's menu is a PopupWindow, found as the application's latest popup. Item 1 of
		// its list switches the board to the anchor ranking checked below.
		ListView menu = (ListView) org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.family_rank_pop_listview);
		menu.performItemClick(menu.getChildAt(1), 1, 1);
		final ListView anchorBoard = (ListView) rank.findViewById(R.id.lv_rank_listview);
		runUntil(() -> texts(anchorBoard).contains("星光家族"));
		System.out.println("SCREEN FamilyAnchorRank: " + texts(rank.getWindow().getDecorView()));
		assertTrue(texts(anchorBoard).toString(), texts(anchorBoard).contains("星光家族"));
	}

	@Test
	public void createFamilyWithPosterThenLeaderChangesIt() throws Exception {
		login("bobby", "bob123");
		// Frames are paused before the main tab is set up, just as GoLiveTest.openDiscovery does.
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(500);
		main.findViewById(R.id.tv_tt_discover).performClick();
		SubPageActivity discovery = follow(main, SubPageActivity.class);
		discovery.findViewById(R.id.discovery_family).performClick();
		FamilyActivity hall = follow(discovery, FamilyActivity.class);
		run(1000);
		hall.findViewById(R.id.right_tv).performClick();
		SubPageActivity create = follow(hall, SubPageActivity.class);
		System.out.println("SCREEN FamilyCreate: " + texts(create.getWindow().getDecorView()));
		// The first click fails bob's wealth check, so the name step stays hidden.
		create.findViewById(R.id.family_surebtn).performClick();
		run(1500);
		// bob's wealth level is below 5: no name step
		assertTrue(create.findViewById(R.id.family_createname).getVisibility() != View.VISIBLE);
		assertEquals("财富等级达到5级才能创建家族", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

		// Wealth 12000 and money 2000 are written into bob's server record, so the next click
		// passes the check that the toast names.
		server.state().userByAccount("bobby").addProperty("wealth", 12000);
		server.state().userByAccount("bobby").addProperty("money", 2000);
		create.findViewById(R.id.family_surebtn).performClick();
		runUntil(() -> create.findViewById(R.id.family_createname).getVisibility() == View.VISIBLE);
		((EditText) create.findViewById(R.id.family_username_et)).setText("疾风家族");
		((EditText) create.findViewById(R.id.family_badgename_et)).setText("疾风");
		// Each click on family_surebtn moves one step forward: name and badge, then the
		// introduction, then the poster step, whose right-hand button submits.
		create.findViewById(R.id.family_surebtn).performClick();
		runUntil(() -> create.findViewById(R.id.family_introduce_ll).getVisibility() == View.VISIBLE);
		((EditText) create.findViewById(R.id.family_editor_et)).setText("一起唱歌一起玩");
		create.findViewById(R.id.family_surebtn).performClick();
		runUntil(() -> create.findViewById(R.id.right_tv).getVisibility() == View.VISIBLE);
		pickPoster(create);
		create.findViewById(R.id.right_tv).performClick();
		// Creation is done once the same button reads 完成.
		runUntil(() -> "完成".contentEquals(((TextView) create.findViewById(R.id.family_surebtn)).getText()));
		System.out.println("SCREEN FamilyCreate done: " + texts(create.getWindow().getDecorView()));
		JsonObject family = null;
		// The new family is looked up by name among all families; if several match, the last one
		// is kept.
		for (JsonObject f : server.state().families.values()) if (f.get("name").getAsString().equals("疾风家族")) family = f;
		assertEquals("疾风", family.get("badge").getAsString());
		assertEquals(10000002L, family.get("leader").getAsLong());
		String poster = family.get("fbackground").getAsString();
		// fbackground is a URL, and its part after /static/ is a key in the uploads map. The
		// poster must therefore have been uploaded, not just named.
		assertTrue(poster, server.state().uploads.containsKey(poster.substring(poster.indexOf("/static/") + 8)));

		// The new leader changes the poster the same way (my family -> 管理 -> 海报)
		create.findViewById(R.id.family_surebtn).performClick();
		// After the 完成 click, the hall is opened again from the discovery page the test still
		// holds.
		discovery.findViewById(R.id.discovery_family).performClick();
		SubPageActivity manager = FamilyManageTest.openManager(follow(discovery, FamilyActivity.class));
		manager.findViewById(R.id.poster).performClick();
		SubPageActivity edit = follow(manager, SubPageActivity.class);
		pickPoster(edit);
		edit.findViewById(R.id.right_tv).performClick();
		// The lambda below needs an effectively final variable, and family is reassigned inside
		// the loop above, so it is copied here.
		JsonObject led = family;
		// Polls until the server's fbackground differs from the first poster's URL.
		runUntil(() -> !led.get("fbackground").getAsString().equals(poster));
		assertTrue(runUntil(() -> toastShown("发布成功")));
	}

	/** taps 上传海报 -> 相册, then answers as the device: the gallery with a picture file, the crop screen with it at 320x240 */
	private static void pickPoster(SubPageActivity page) throws Exception {
		// External storage is reported as mounted before the poster step is tapped.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		page.findViewById(R.id.family_surebtn).performClick();
		run(300);
		ListView choices = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shop_pop_listview);
		// Choosing item 1 makes the page start an ACTION_PICK request, which is answered below.
		choices.performItemClick(choices.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult pick = started(page, Intent.ACTION_PICK);
		File file = new File(page.getCacheDir(), "poster.png");
		// A 640x480 solid-colour picture is written as a PNG into the cache directory, so the
		// picked Uri points to a real file.
		Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(40, 120, 200));
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		// The crop request must carry the picked file's Uri. The file is read back through it and
		// returned, scaled to 320x240, as the data extra.
		ShadowActivity.IntentForResult crop = started(page, "com.android.camera.action.CROP");
		Bitmap read = BitmapFactory.decodeStream(page.getContentResolver().openInputStream(crop.intent.getData()));
		shadowOf(page).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createScaledBitmap(read, 320, 240, true)));
		// The upload count is taken after both results have been delivered, so the poll waits for
		// the one new upload they cause.
		int before = server.state().uploads.size();
		runUntil(() -> server.state().uploads.size() > before);
		run(500);
	}

	private static ShadowActivity.IntentForResult started(SubPageActivity page, String action) {
		// Started intents are popped in order, and any with another action is discarded. If
		// nothing matches, the test fails with the action's name.
		ShadowActivity.IntentForResult next = shadowOf(page).getNextStartedActivityForResult();
		while (next != null && !action.equals(next.intent.getAction())) next = shadowOf(page).getNextStartedActivityForResult();
		assertTrue("no " + action, next != null);
		return next;
	}
}
