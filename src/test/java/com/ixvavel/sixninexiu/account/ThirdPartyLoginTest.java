/*
 * Signs in from the login screen with Weibo, QQ and WeChat, where a JSON profile placed in a
 * system property decides the sign-in result for each platform. With no profile Weibo reports
 * cancel and nobody is logged in; QQ and WeChat create accounts named from their ids and log the
 * app in with the server's token.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/** QQ / WeChat / Weibo sign-in from the login screen, through the UMeng stand-in. */
public class ThirdPartyLoginTest extends AccountTest {

	/**
	 * System properties outlive a test in the same JVM, so each profile is removed after every
	 * test.
	 */
	@After
	public void clear() {
		System.clearProperty("umeng.auth.profile.qq");
		System.clearProperty("umeng.auth.profile.weixin");
	}

	/**
	 * Matches the exact toast text, then clears the record so the same text from an earlier
	 * sign-in cannot end a later wait.
	 */
	static void waitToast(final String text) throws Exception {
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
		assertTrue(text, ShadowToast.showedToast(text));
		ShadowToast.reset();
	}

	@Test
	public void qqAndWechatSignInAndWeiboCancel() throws Exception {
		MainTabActivity main = main();
		LoginActivity login = LoginTest.openLogin(main);
		Store st = server.state();

		// no Weibo profile given: the sign-in reports cancel and nobody is logged in
		login.findViewById(R.id.login_sina_btn).performClick();
		waitToast("操作已取消");
		assertNull(ZalvoTiaApplication.mUserBase);
		// With no profile there is no id, so no account named with the Weibo prefix exists.
		assertNull(st.userByAccount("weibo_"));

		// The QQ profile's openid becomes the account name "qq_QQ0001" checked below.
		System.setProperty("umeng.auth.profile.qq", "{\"openid\":\"QQ0001\",\"accessToken\":\"qqtok\",\"name\":\"QQ友\"}");
		run(1000);
		// The Weibo tap was guarded; without the wait the QQ tap would be dropped.
		pause();
		login.findViewById(R.id.login_tencent_btn).performClick();
		waitToast("登录成功");
		assertNotNull(st.userByAccount("qq_QQ0001"));
		long qqUid = Store.l(st.userByAccount("qq_QQ0001"), "uid");
		assertEquals(qqUid, ZalvoTiaApplication.mUserBase.getUid());
		assertEquals(st.tokenOf(qqUid), ZalvoTiaApplication.mUserBase.getToken());

		// WeChat from a fresh login screen, after signing out
		com.ixvavel.sixninexiu.common.util.CommonUtils.clearUserInfo();
		// WeChat uses the unionid, giving the account "weixin_WX0001".
		System.setProperty("umeng.auth.profile.weixin", "{\"unionid\":\"WX0001\",\"accessToken\":\"wxtok\"}");
		ShadowToast.reset();
		LoginActivity again = LoginTest.openLogin(main);
		run(1000);
		pause();
		again.findViewById(R.id.login_wx_btn).performClick();
		waitToast("登录成功");
		assertNotNull(st.userByAccount("weixin_WX0001"));
		assertEquals(Store.l(st.userByAccount("weixin_WX0001"), "uid"), ZalvoTiaApplication.mUserBase.getUid());
	}
}
