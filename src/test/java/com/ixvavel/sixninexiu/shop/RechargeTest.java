package com.ixvavel.sixninexiu.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.pay.ZhifuActivity;

import org.junit.Test;

/** Recharge from the personal centre's wallet; the pay stand-ins answer unpaid, so the coins stay. */
public class RechargeTest extends AppTest {

	@Test
	public void rechargeCreatesOrderButLeavesCoinsWhenUnpaid() throws Exception {
		login("alice", "alice123");
		SubPageActivity page = openPersonalCentre();
		page.findViewById(R.id.rl_account_wealth).performClick();
		ZhifuActivity pay = follow(page, ZhifuActivity.class);
		final TextView status = (TextView) pay.findViewById(R.id.tv_pay_status);

		// no amount picked: refused before any order
		pay.findViewById(R.id.bt_pay).performClick();
		run(300);
		assertEquals(0, server.state().orders.size());

		GridView grid = (GridView) pay.findViewById(R.id.gv_amount);
		grid.performItemClick(grid.getChildAt(0), 1, 1);
		// WeChat Pay (the default channel): the WeChat stand-in has no client installed
		run(1000);
		pay.findViewById(R.id.bt_pay).performClick();
		runUntil(() -> status.getText().toString().startsWith("订单未支付"));
		assertEquals("订单未支付：未安装微信或微信版本过低", status.getText().toString());
		// Alipay: the stand-in reports the payment page left unpaid
		pay.findViewById(R.id.rl_pay_alipay).performClick();
		run(1000);
		pay.findViewById(R.id.bt_pay).performClick();
		runUntil(() -> status.getText().toString().equals("订单未支付：支付已取消"));
		System.out.println("SCREEN ZhifuActivity: " + texts(pay.getWindow().getDecorView()));
		assertEquals("订单未支付：支付已取消", status.getText().toString());
		assertEquals(2, server.state().orders.size());
		for (JsonObject order : server.state().orders.values()) {
			assertEquals(30, order.get("amount").getAsLong());
			assertEquals(false, order.get("is_pay").getAsBoolean());
		}
		assertEquals(5000, server.state().userByAccount("alice").get("money").getAsLong());
		assertTrue(texts(pay.getWindow().getDecorView()).contains("九币余额：5000"));
	}
}
