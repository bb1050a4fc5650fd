/*
 * Exercises the shop's purchases against the backend state: VIP months, a car, a pretty account
 * number sent as a gift, and the stealth card. Each test logs in, may top up the user's money in
 * server.state(), and opens the shop through openShop. It then confirms a dialog and waits for the
 * success toast before reading money and props back from the server state. Prices follow from the
 * balances; for instance, buying the car turns 1000 coins into 500. One test edits the shared
 * seed's car list and restores it in a finally block, because other tests read the same seed.
 */
package com.ixvavel.sixninexiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.common.util.PayGuideDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The shop (personal centre's Shop / Stealth entries, ShopFragment) sells VIP and cars for the coins the backend holds. */
public class ShopTest extends AppTest {

	/** the personal centre's entry (Shop, or Stealth which opens the props tab), then the tab page (0: as opened) */
	private SubPageActivity openShop(int entry, int page) {
		SubPageActivity mine = openPersonalCentre();
		mine.findViewById(entry).performClick();
		SubPageActivity shop = follow(mine, SubPageActivity.class);
		// Each wait gives the shop's network loads time to finish, once before the tab switch and
		// once before the caller reads the screen.
		run(1000);
		// The indicator's first child holds the tabs, so page indexes its children. With page 0 no
		// click is made and the shop stays on the tab its entry opened, which for Stealth is pager
		// item 3.
		if (page > 0) ((ViewGroup) ((ViewGroup) shop.findViewById(R.id.shop_moretab_indicator)).getChildAt(0)).getChildAt(page).performClick();
		run(1000);
		return shop;
	}

	/**
	 * Reads the coin balance straight from the server state's user record, so it reflects what the
	 * backend charged rather than what the screen shows.
	 */
	private long money(String account) {
		return server.state().userByAccount(account).get("money").getAsLong();
	}

	@Test
	public void buyVipTakesCoinsAndRefusesWhenTooFew() throws Exception {
		login("alice", "alice123");
		SubPageActivity shop = openShop(R.id.rl_shop, 0);
		View root = shop.getWindow().getDecorView();
		System.out.println("SCREEN ShopVip: " + texts(root));
		// 黄金 one month costs 50000: alice's 5000 are too few
		shop.findViewById(R.id.shop_vip_month_one_ll).performClick();
		shop.findViewById(R.id.shop_vip_now_open).performClick();
		run(300);
		// The first dialog is the purchase confirmation. Confirming with too few coins leads to a
		// second dialog whose message must be PayGuideDialog.MESSAGE, while money stays 5000 and
		// viplevel stays 1.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.findViewById(R.id.confirm).performClick();
		run(1500);
		assertEquals(5000, money("alice"));
		assertEquals(1, server.state().userByAccount("alice").get("viplevel").getAsInt());
		assertEquals(PayGuideDialog.MESSAGE, org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// 3个月 buys three months
		server.state().userByAccount("alice").addProperty("money", 160000);
		// The balance was just set to 160000 and ends at 10000, so three months cost 150000.
		shop.findViewById(R.id.shop_vip_month_three_ll).performClick();
		shop.findViewById(R.id.shop_vip_now_open).performClick();
		run(300);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.confirm).performClick();
		runUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10000, money("alice"));
		// The prop's due is in seconds, so the gap from now divided by 86400 and rounded gives
		// whole days. 90 days is three 30-day months, and rounding absorbs the seconds the test
		// itself takes.
		long days = Math.round((server.state().props.get(10000001L).get(0).get("due").getAsLong() - System.currentTimeMillis() / 1000) / 86400.0);
		assertEquals(90, days);
	}

	@Test
	public void buyCarTakesCoins() throws Exception {
		login("bobby", "bob123");
		server.state().userByAccount("bobby").addProperty("money", 1000);
		SubPageActivity shop = openShop(R.id.rl_shop, 2);
		ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.shop_car_listView);
		// The expandable list fills asynchronously and its child 0 is a category header, so more
		// than one child means at least one car row exists.
		runUntil(() -> list.getChildCount() > 1);
		System.out.println("SCREEN CarList: " + texts(list));
		// Child 1 is the first car row under the first category, and its left cell's buy button
		// opens the buy dialog. The car costs 500, since 1000 becomes 500.
		list.getChildAt(1).findViewById(R.id.car_left).findViewById(R.id.buy_car).performClick();
		run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("SCREEN buy car: " + texts(dialog.getWindow().getDecorView()));
		dialog.getWindow().getDecorView().findViewById(R.id.shop_super_buy).performClick();
		runUntil(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(500, money("bobby"));
		assertTrue(server.state().props.get(10000002L).toString().contains("小摩托"));
	}

	@Test
	public void carListShowsWithAnEmptyCategory() throws Exception {
		// no car costs 5000 or more: the 豪华座驾 category comes back as an empty list
		com.google.gson.JsonArray cars = server.state().seed.getAsJsonObject("shop").getAsJsonArray("cars");
		// The seed object is shared with later tests, so the removed car is kept and put back in
		// the finally block whether or not the assertions pass.
		com.google.gson.JsonElement yacht = cars.remove(2);
		try {
			login("bobby", "bob123");
			SubPageActivity shop = openShop(R.id.rl_shop, 2);
			ExpandableListView list = (ExpandableListView) shop.findViewById(R.id.shop_car_listView);
			runUntil(() -> list.getChildCount() > 1);
			// With one category empty, the first header must still read 普通座驾 and its cars must
			// still render.
			assertEquals("普通座驾", texts(list.getChildAt(0)).get(0));
			assertTrue(texts(list).toString(), texts(list).contains("小摩托"));
		} finally {
			cars.add(yacht);
		}
	}

	@Test
	public void buyPrettyNumberTakesCoins() throws Exception {
		login("carol", "carol123");
		SubPageActivity shop = openShop(R.id.rl_shop, 4);
		final android.widget.ListView list = (android.widget.ListView) shop.findViewById(R.id.shop_superaccount_listView);
		runUntil(() -> texts(list).contains("123123"));
		System.out.println("SCREEN SuperAccount: " + texts(list));
		View cell = null;
		// Each list row holds up to three number cells. The loop scans every cell of every visible
		// row and keeps the last one whose texts include 123123, whose buy button is then pressed.
		for (int i = 0; i < list.getChildCount(); i++)
			for (int id : new int[] {R.id.item_left_view, R.id.item_middle_view, R.id.item_right_view}) {
				View c = list.getChildAt(i).findViewById(id);
				if (c != null && texts(c).contains("123123")) cell = c;
			}
		cell.findViewById(R.id.shop_super_buybtn).performClick();
		run(300);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		System.out.println("SCREEN buy number: " + texts(dialog.getWindow().getDecorView()));
		// a gift: to an id nobody has, then to bobby's
		dialog.findViewById(R.id.shop_super_sendtype).performClick();
		((android.widget.EditText) dialog.findViewById(R.id.shop_super_recieveraccount)).setText("99999999");
		// A gift to 99999999 must fail with a dialog whose message contains 查无此人. The same buy
		// dialog is then reused with bobby's id typed in.
		dialog.getWindow().getDecorView().findViewById(R.id.shop_super_buy).performClick();
		runUntil(() -> String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("查无此人"));
		assertTrue(String.valueOf(org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("查无此人"));
		((android.widget.EditText) dialog.findViewById(R.id.shop_super_recieveraccount)).setText("10000002");
		dialog.getWindow().getDecorView().findViewById(R.id.shop_super_buy).performClick();
		runUntil(() -> "购买靓号成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(300, money("carol"));
		String owned = server.state().props.get(10000002L).toString();
		assertTrue(owned, owned.contains("123123") && owned.contains("\"due\""));
		run(1000);
		// After a further second the list has reloaded and the sold number no longer appears in
		// it.
		assertTrue(!texts(list).contains("123123"));
	}

	@Test
	public void buyStealthCardTakesCoins() throws Exception {
		login("sunny", "sunny123");
		server.state().userByAccount("sunny").addProperty("money", 120000);
		SubPageActivity shop = openShop(R.id.rl_stealth, 0);
		// Opening from the Stealth entry must land on pager item 3 without any tab click.
		assertEquals(3, ((ViewPager) shop.findViewById(R.id.shop_viewPager)).getCurrentItem());
		shop.findViewById(R.id.invisibility_card_buy).performClick();
		run(300);
		View dialog = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		System.out.println("SCREEN buy stealth: " + texts(dialog));
		dialog.findViewById(R.id.shop_super_buy).performClick();
		runUntil(() -> "购买成功!".equals(ShadowToast.getTextOfLatestToast()));
		// 120000 less 20000 means the card costs 100000, and it must then be listed in the props
		// kept under 20000002.
		assertEquals(20000, money("sunny"));
		assertTrue(server.state().props.get(20000002L).toString().contains("隐身卡"));
	}
}
