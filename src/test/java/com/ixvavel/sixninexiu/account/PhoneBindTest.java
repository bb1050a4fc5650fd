/*
 * Binds and unbinds a phone through RegisterActivity, which the same settings entry opens in bind
 * or unbind mode depending on whether the user already has a phone. Each flow requests an SMS
 * code, types it and waits for the screen to finish, then compares the server's user record with
 * the app's static user. The second test checks that binding leaves the stored password as it was.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Bind a phone from the settings (personal centre -> 设置), then unbind it. */
public class PhoneBindTest extends AccountTest {

	/**
	 * The same settings row opens both modes; callers read the title to know which one came up.
	 */
	static RegisterActivity openBind(SettingActivity settings) {
		settings.findViewById(R.id.layout_mobile_register).performClick();
		return open(settings, RegisterActivity.class);
	}

	/**
	 * The assertion message carries the latest toast, so a refused request shows what the screen
	 * reported.
	 */
	static void finish(final RegisterActivity r) throws Exception {
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return r.isFinishing();
			}
		});
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), r.isFinishing());
	}

	@Test
	public void bindThenUnbindPhone() throws Exception {
		login("bobby", "bob123");
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_settting).performClick();
		SettingActivity settings = follow(mine, SettingActivity.class);
		// The label shows this user has no phone yet, so the entry opens in bind mode.
		assertEquals("绑定手机", ((TextView) settings.findViewById(R.id.tv_mobile_option)).getText().toString());
		pause(); // 设置 was the last guarded tap
		Store st = server.state();

		RegisterActivity bind = openBind(settings);
		assertEquals("绑定手机号", ((TextView) bind.findViewById(R.id.title)).getText().toString());
		((EditText) bind.findViewById(R.id.regist_account)).setText("13700000007");
		// a short code is caught on the screen
		((EditText) bind.findViewById(R.id.regist_verifyCode)).setText("12");
		// A two-digit code is rejected on the screen before any request.
		bind.findViewById(R.id.register_regist_btn).performClick();
		assertTrue("短信验证码长度不正确", toastShown("短信验证码长度不正确"));

		bind.findViewById(R.id.get_vercation_code).performClick();
		// run(1000) lets the code request reach the server, which then holds "123456" for this
		// number.
		run(1000);
		assertEquals("123456", st.smsCodes.get("13700000007"));
		((EditText) bind.findViewById(R.id.regist_verifyCode)).setText("123456");
		bind.findViewById(R.id.register_regist_btn).performClick();
		finish(bind);
		// Both the server record and the in-app user must carry the new phone.
		assertEquals("13700000007", Store.s(st.userByAccount("bobby"), "phone"));
		assertEquals("13700000007", ZalvoTiaApplication.mUserBase.getPhone());
		// the password and SMS code go in the body of a POST, not in the URL of a GET
		assertTrue(st.requests.toString(), st.requests.toString().contains("POST user/bindingMobile "));

		// With a phone now bound, the same row opens the unbind mode, checked by title.
		RegisterActivity unbind = openBind(settings);
		assertEquals("解绑手机号", ((TextView) unbind.findViewById(R.id.title)).getText().toString());
		unbind.findViewById(R.id.get_vercation_code).performClick();
		run(1000);
		assertEquals("123456", st.smsCodes.get("13700000007"));
		((EditText) unbind.findViewById(R.id.regist_verifyCode)).setText("123456");
		unbind.findViewById(R.id.register_regist_btn).performClick();
		finish(unbind);
		// Unbinding leaves an empty string, not null, on both sides.
		assertEquals("", Store.s(st.userByAccount("bobby"), "phone"));
		assertEquals("", ZalvoTiaApplication.mUserBase.getPhone());
	}

	/** Binding a phone on the settings screen (no password field) keeps the account's password. */
	@Test
	public void bindPhoneKeepsPassword() throws Exception {
		login("sunny", "sunny123");
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_settting).performClick();
		SettingActivity settings = follow(mine, SettingActivity.class);
		// The settings tap was guarded; waiting keeps the next tap from being dropped.
		pause();
		RegisterActivity bind = openBind(settings);
		((EditText) bind.findViewById(R.id.regist_account)).setText("13700000008");
		bind.findViewById(R.id.get_vercation_code).performClick();
		run(1000);
		((EditText) bind.findViewById(R.id.regist_verifyCode)).setText("123456");
		bind.findViewById(R.id.register_regist_btn).performClick();
		finish(bind);
		assertEquals("13700000008", Store.s(server.state().userByAccount("sunny"), "phone"));
		// The bind screen sends no password, and the stored one stays "sunny123".
		assertEquals("sunny123", Store.s(server.state().userByAccount("sunny"), "password"));
	}
}
