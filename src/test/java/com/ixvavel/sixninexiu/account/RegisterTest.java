/*
 * Runs the two flows of RegisterActivity reached from the login screen: registering a phone
 * account and resetting a forgotten password. Each requests an SMS code, waits for the success
 * toast and then submits; in register mode a wrong code is tried first and must create no account.
 * Results are checked on the server record, the used code and the app's static user.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.RegisterActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** Register with phone + SMS code, reset a forgotten password; both from the login screen. */
public class RegisterTest extends AccountTest {

	/**
	 * Fills one text field of the register screen by view id.
	 */
	static void set(RegisterActivity r, int id, String text) {
		((EditText) r.findViewById(id)).setText(text);
	}

	/**
	 * Waits for a toast containing the text, asserts it, then clears the toast record so a later
	 * wait cannot be satisfied by this one.
	 */
	static void waitToast(final String part) throws Exception {
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toastShown(part);
			}
		});
		assertTrue(part, toastShown(part));
		ShadowToast.reset();
	}

	@Test
	public void registerWithPhoneAndSmsCode() throws Exception {
		// The mine tab opens the login screen while logged out; its quick register link opens the
		// register mode.
		LoginActivity login = LoginTest.openLogin(main());
		login.findViewById(R.id.quick_regist).performClick();
		final RegisterActivity reg = open(login, RegisterActivity.class);
		assertEquals("注册账号", ((TextView) reg.findViewById(R.id.title)).getText().toString());
		Store st = server.state();

		set(reg, R.id.regist_account, "13900000009");
		reg.findViewById(R.id.get_vercation_code).performClick();
		waitToast("获取手机验证码成功");
		assertEquals("123456", st.smsCodes.get("13900000009"));
		// After a sent code the button switches to its resend countdown text.
		assertTrue(runUntil(() -> ((TextView) reg.findViewById(R.id.get_vercation_code)).getText().toString().startsWith("重新发送")));

		// a wrong code is refused by the backend: no account
		set(reg, R.id.regist_password, "pass1234");
		set(reg, R.id.regist_verifyCode, "654321");
		// 654321 differs from the server's 123456, so the backend refuses it and no account is
		// made for the number.
		reg.findViewById(R.id.register_regist_btn).performClick();
		waitToast("验证码错误");
		assertNull(st.userByAccount("13900000009"));

		set(reg, R.id.regist_verifyCode, "123456");
		reg.findViewById(R.id.register_regist_btn).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		assertTrue(toastShown("手机注册成功"));
		assertNotNull(st.userByAccount("13900000009"));
		// The account keeps the password typed on the screen.
		assertEquals("pass1234", Store.s(st.userByAccount("13900000009"), "password"));
		// Successful registration also logs the new user in.
		assertEquals(Store.l(st.userByAccount("13900000009"), "uid"), ZalvoTiaApplication.mUserBase.getUid());
	}

	@Test
	public void resetForgottenPassword() throws Exception {
		LoginActivity login = LoginTest.openLogin(main());
		// The same activity opens in reset mode, checked by its title.
		login.findViewById(R.id.find_password).performClick();
		final RegisterActivity reg = open(login, RegisterActivity.class);
		assertEquals("找回密码", ((TextView) reg.findViewById(R.id.title)).getText().toString());

		set(reg, R.id.regist_account, "13800000001");
		reg.findViewById(R.id.get_vercation_code).performClick();
		waitToast("获取手机验证码成功");
		set(reg, R.id.regist_password, "newpass9");
		set(reg, R.id.regist_verifyCode, "123456");
		reg.findViewById(R.id.register_regist_btn).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return reg.isFinishing();
			}
		});
		// The number 13800000001 belongs to alice in the server data, so the reset changes her
		// password.
		assertEquals("newpass9", Store.s(server.state().userByAccount("alice"), "password"));
		// The code is gone once used, so it cannot reset the password again.
		assertNull(server.state().smsCodes.get("13800000001"));
		// the new password logs in
		assertEquals(10000001L, login("alice", "newpass9").getUid());
	}
}
