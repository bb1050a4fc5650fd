package com.ixvavel.sixninexiu.anchor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ContractActivity;
import com.ixvavel.sixninexiu.activity.ContractEditActivity;
import com.ixvavel.sixninexiu.activity.MBPhoneLiveActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * An anchor not yet verified taps 手机直播 and is sent to the contract page, where the real-name
 * verification starts. Alipay's verification
 * is a sign-in service: it is not installed here and its stand-in never passes anyone, so the
 * poll ends "not verified" and the contract page says so.
 */
public class ContractTest extends AppTest {

	@Test
	public void realNameVerificationEndsUnverified() throws Exception {
		// 回声 is an anchor who has not passed the real-name verification yet
		server.state().user(20000003).addProperty("isCert", 0);
		login("echo", "echo123");
		MBPhoneLiveActivity pre = GoLiveTest.openPhoneLive();
		pre.findViewById(R.id.btn_phonelive_start).performClick();
		run(300);
		assertTrue("签约成为主播后才能开播", toastShown("签约成为主播后才能开播"));
		ContractActivity contract = follow(pre, ContractActivity.class);
		assertEquals("实名认证", ((TextView) contract.findViewById(R.id.title)).getText().toString());
		contract.findViewById(R.id.btn_start_verify).performClick();
		Intent next = shadowOf(contract).getNextStartedActivityForResult().intent;
		ActivityController<ContractEditActivity> ctl = Robolectric.buildActivity(ContractEditActivity.class, next).setup();
		ContractEditActivity edit = ctl.get();

		// a harmless mistake: fields left empty
		edit.findViewById(R.id.btn_commit).performClick();
		assertTrue("请完善资料!", toastShown("请完善资料!"));
		assertTrue(server.state().certs.isEmpty());

		((EditText) edit.findViewById(R.id.et_real_name)).setText("王小波");
		((EditText) edit.findViewById(R.id.et_phoneNumber)).setText("13800000002");
		((EditText) edit.findViewById(R.id.et_id_number)).setText("110101199003071234");
		edit.findViewById(R.id.btn_commit).performClick();
		run(1000);
		JsonObject cert = server.state().certs.get(20000003L);
		assertEquals("王小波", cert.get("realname").getAsString());
		assertEquals(0, cert.get("status").getAsInt());
		// the ID card number goes in the body of a POST, not in the URL of a GET
		assertTrue(server.state().requests.toString(), server.state().requests.toString().contains("POST oAuth/certification/getUrl "));

		// no Alipay here: the app offers to get it, the user goes to its page and comes back
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否下载并安装支付宝完成认证?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		run(100);
		assertEquals("https://m.alipay.com", shadowOf(edit).getNextStartedActivity().getDataString());
		ctl.pause().resume();
		run(25000);
		assertTrue("验证失败，请重试！", toastShown("验证失败，请重试！"));
		assertTrue(edit.isFinishing());
		assertEquals(400, shadowOf(edit).getResultCode());
		shadowOf(contract).receiveResult(next, 400, null);
		System.out.println("SCREEN Contract: " + texts(contract.getWindow().getDecorView()));
		assertEquals("授权失败", ((TextView) contract.findViewById(R.id.iv_verify_title)).getText().toString());
		assertEquals(0, server.state().user(20000003).get("isCert").getAsInt());
	}
}
