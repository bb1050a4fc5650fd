/*
 * Logs bobby in, adds props to user 10000002 on the fake server, then drives the 我的道具 pages to
 * check what the server state holds afterwards. The car test checks the listed validity and that
 * the switch sets the car's status to 1. The number test renews a number, checking price, balance
 * and due date, then switches to it and checks that the user's accountid changes. Both tests reach
 * their list through openPropsTab.
 */
package com.ixvavel.sixninexiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;

import org.junit.Test;

/** My props (the personal centre's 我的道具 entry, MyPropsFragment): the car tab lists a bought car, its switch rides it (user/setcar); a number is renewed and switched to. */
public class MyPropsTest extends AppTest {

	@Test
	public void carTabListsCarAndSwitchActivatesIt() throws Exception {
		login("bobby", "bob123");
		// bob bought the 小摩托 for a month
		JsonObject car = new JsonObject();
		car.addProperty("id", 777);
		car.addProperty("gid", 101);
		car.addProperty("kind", "car");
		car.addProperty("name", "小摩托");
		car.addProperty("status", 0);
		// The due time is in seconds: now plus 30 × 86400 = 2,592,000, which the row shows as
		// 有效期:30天.
		car.addProperty("due", System.currentTimeMillis() / 1000 + 30 * 86400L);
		server.state().propsOf(10000002L).add(car);

		ListView cars = openPropsTab(R.id.myprop_tab_car, "小摩托");
		assertTrue(texts(cars).contains("有效期:30天"));
		cars.getChildAt(0).findViewById(R.id.v_switch_layout).performClick();
		// The switch's effect is seen as the server-side status flipping from 0 to 1.
		runUntil(() -> car.get("status").getAsInt() == 1);
		assertEquals(1, car.get("status").getAsInt());
	}

	@Test
	public void prettyNumberRenewedThenSwitchedTo() throws Exception {
		login("bobby", "bob123");
		// 2000 covers one month at 1314, leaving 686 after the renewal.
		server.state().userByAccount("bobby").addProperty("money", 2000);
		// bobby's number 520520 (1314 a month) has 5 days left
		JsonObject number = new JsonObject();
		number.addProperty("id", 778);
		number.addProperty("gid", "520520");
		number.addProperty("kind", "account");
		number.addProperty("name", "520520");
		number.addProperty("accountid", "520520");
		number.addProperty("status", 0);
		// Kept in a local so the renewed due time can be compared exactly: five days out, plus
		// 2,592,000 seconds for the month bought.
		long due = System.currentTimeMillis() / 1000 + 5 * 86400L;
		number.addProperty("due", due);
		server.state().propsOf(10000002L).add(number);

		ListView numbers = openPropsTab(R.id.myprop_tab_prerogative, "520520");
		System.out.println("SCREEN MyProps numbers: " + texts(numbers));
		assertTrue(texts(numbers).contains("剩余5天"));
		numbers.getChildAt(0).findViewById(R.id.tv_buy_car).performClick();
		run(300);
		// The renew dialog is the latest alert dialog; its price must read 1314.
		View dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
		System.out.println("SCREEN renew: " + texts(dialog));
		assertTrue(texts(dialog).contains("1314"));
		dialog.findViewById(R.id.shop_super_buy).performClick();
		runUntil(() -> toastShown("购买成功!"));
		// 2000 − 1314 = 686 must remain after the purchase.
		assertEquals(2000 - 1314, server.state().userByAccount("bobby").get("money").getAsLong());
		assertEquals(due + 30 * 86400L, number.get("due").getAsLong());

		// the switch shows the number instead of bobby's own id
		numbers.getChildAt(0).findViewById(R.id.v_switch_layout).performClick();
		// The switch shows up as user 10000002's accountid becoming the number's 520520.
		runUntil(() -> "520520".equals(server.state().users.get(10000002L).get("accountid").getAsString()));
		assertEquals("520520", server.state().users.get(10000002L).get("accountid").getAsString());
		assertEquals(1, number.get("status").getAsInt());
	}

	/** Personal centre -> 我的道具, then the given tab: the list (of the pager's pages) that shows the prop. */
	private static ListView openPropsTab(int tab, String prop) {
		// Goes personal centre → 我的道具 → the given tab, with fixed waits for each load.
		SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.rl_my_props).performClick();
		SubPageActivity page = follow(mine, SubPageActivity.class);
		run(1500);
		page.findViewById(tab).performClick();
		run(1000);
		ViewPager pager = (ViewPager) page.findViewById(R.id.myprops_viewpager);
		System.out.println("SCREEN MyProps: " + texts(page.getWindow().getDecorView()));
		ListView found = null;
		// Looks at each pager page and keeps a list that shows the prop. When more than one list
		// shows it, the one with fewer rows wins; with lists of 3 and 1 rows, the 1-row list is
		// kept.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView l = (ListView) pager.getChildAt(i).findViewById(R.id.myprops_listview);
			if (l != null && texts(l).contains(prop) && (found == null || l.getCount() < found.getCount())) found = l;
		}
		// Null if no page shows the prop.
		return found;
	}
}
