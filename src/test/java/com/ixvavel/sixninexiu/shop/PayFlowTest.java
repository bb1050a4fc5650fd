/*
 * Drives the wallet's data-pack purchase from start to finish. The path runs from login through
 * the personal centre's wealth entry to the recharge screen, whose right-hand title action opens
 * the data-pack screen. The test first checks that buying is refused before any phone number is
 * entered. It then types a number, waits for the buy panel, picks the second pack and confirms it
 * through the popup. Success is checked three ways: the balance text on screen, alice's money in
 * the backend state, and the toast.
 */
package com.ixvavel.sixninexiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.pay.PayFlowActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** From the wallet's recharge screen, 充流量 buys a mobile data pack with coins. */
public class PayFlowTest extends AppTest {

	@Test
	public void buyDataPackTakesCoins() throws Exception {
		login("alice", "alice123");
		SubPageActivity page = openPersonalCentre();
		page.findViewById(R.id.rl_account_wealth).performClick();
		ZhifuActivity pay = follow(page, ZhifuActivity.class);
		pay.findViewById(R.id.right_tv).performClick();
		final PayFlowActivity flow = follow(pay, PayFlowActivity.class);
		// The seeded balance of 5000 coins is the baseline that the final check subtracts the pack
		// price from.
		assertTrue(texts(flow.getWindow().getDecorView()).contains("九币余额 ：5000"));

		// no number yet: nothing to buy
		run(1000);
		flow.findViewById(R.id.tv_location_flowbuy).performClick();
		assertTrue("请选择要购买的流量包", toastShown("请选择要购买的流量包"));

		((EditText) flow.findViewById(R.id.ed_phoneNum)).setText("138 0013 8000");
		// Entering the number is what reveals the ll_buy panel, so the test waits for it to become
		// visible instead of sleeping; the first pack, priced 300, is then the one selected.
		runUntil(() -> flow.findViewById(R.id.ll_buy).getVisibility() == View.VISIBLE);
		System.out.println("SCREEN PayFlow: " + texts(flow.getWindow().getDecorView()));
		assertEquals("300九币", ((TextView) flow.findViewById(R.id.tv_location_value)).getText().toString());
		// Choosing the second pack switches the price shown to 500, the amount the purchase will
		// take.
		flow.findViewById(R.id.flowtype_02).performClick();
		assertEquals("500九币", ((TextView) flow.findViewById(R.id.tv_location_value)).getText().toString());
		run(1000);
		flow.findViewById(R.id.tv_location_flowbuy).performClick();
		PopupWindow confirm = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("SCREEN confirm: " + texts(confirm.getContentView()));
		assertTrue(texts(confirm.getContentView()).contains("流量包(本地)"));
		run(1000);
		confirm.getContentView().findViewById(R.id.tv_gotobuy).performClick();
		// 5000 less the 500 of the chosen pack leaves 4500, which must appear both on screen and
		// in the backend's record for alice.
		assertTrue(runUntil(() -> texts(flow.getWindow().getDecorView()).contains("九币余额 ：4500")));
		assertEquals(4500, server.state().userByAccount("alice").get("money").getAsLong());
		assertTrue("购买流量包成功，可通过手机营业厅查询流量", toastShown("购买流量包成功，可通过手机营业厅查询流量"));
	}
}
