package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.login.LoginDialogActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Log in with account + password from the "mine" tab of the main screen. */
public class LoginTest extends AccountTest {

	static LoginActivity openLogin(MainTabActivity main) {
		// "mine" needs a user: tapping it while logged out opens the login screen
		tab(main, 2);
		return open(main, LoginActivity.class);
	}

	static void type(LoginActivity login, String account, String pwd) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(pwd);
		login.findViewById(R.id.login_login_btn).performClick();
	}

	@Test
	public void logInWithAccountAndPassword() throws Exception {
		MainTabActivity main = main();
		final LoginActivity login = openLogin(main);

		// an empty password is caught on the screen, no request goes out
		int before = server.state().requests.size();
		type(login, "alice", "");
		run(300);
		assertTrue("参数不能为空", toastShown("参数不能为空"));
		for (String r : server.state().requests.subList(before, server.state().requests.size()))
			assertTrue(r, !r.contains("regLogin/login"));

		// a wrong password is refused by the backend and the user stays logged out
		type(login, "alice", "wrong1");
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("密码错误");
			}
		});
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("密码错误"));
		assertNull(ZalvoTiaApplication.mUserBase);
		assertNull(server.state().tokenOf(10000001L));

		type(login, "alice", "alice123");
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		assertTrue("登录成功", toastShown("登录成功"));
		assertEquals(20, org.robolectric.Shadows.shadowOf(login).getResultCode());
		assertEquals(10000001L, ZalvoTiaApplication.mUserBase.getUid());
		String token = server.state().tokenOf(10000001L);
		assertNotNull(token);
		assertEquals(token, ZalvoTiaApplication.mUserBase.getToken());
	}

	@Test
	public void likeWhileLoggedOutAsksToLogInFirst() throws Exception {
		MainTabActivity main = main();
		// the feed's like needs a user: the login prompt slides up with its reason
		main.findViewById(R.id.iv_like).performClick();
		LoginDialogActivity ask = open(main, LoginDialogActivity.class);
		assertEquals("[登录后才能使用更多功能, 微信, QQ, 账号]", texts(ask.getWindow().getDecorView()).toString());
		assertNull(server.state().tokenOf(10000003L));

		// 账号 opens the login screen; once it reports the login, the prompt closes
		ask.findViewById(R.id.login_zalvotia_btn).performClick();
		final LoginActivity login = open(ask, LoginActivity.class);
		type(login, "carol", "carol123");
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
		org.robolectric.Shadows.shadowOf(ask).receiveResult(login.getIntent(), org.robolectric.Shadows.shadowOf(login).getResultCode(), null);
		run(300);
		assertTrue(ask.isFinishing());
		assertEquals(server.state().tokenOf(10000003L), ZalvoTiaApplication.mUserBase.getToken());
	}
}
