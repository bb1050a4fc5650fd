/*
 * Drives a logged-out start through the one-key register dialog, then checks the new account on
 * both the server record and the app's static user. The same user then renames the account from
 * the settings: a name already taken is refused by toast, a free one finishes the screen, moves
 * the account to that name and lets the new name and password log in. Taps follow the 500 ms guard
 * through pause() before the settings entry.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.ChangeAccountActivity;
import com.ixvavel.sixninexiu.activity.SettingActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

/**
 * A guest's first start offers one-key register with a random nickname; taking it makes an account.
 * That one-key user then sets an account name and password.
 */
public class OneKeyRegisterTest extends AccountTest {

	@Test
	public void oneKeyRegisterGivesARandomIdentity() throws Exception {
		main();
		// The dialog comes up some time after main() returns, so the wait is on the latest dialog
		// holding the one-key button, not just on any dialog.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.findViewById(R.id.bt_onekeyregist) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String nick = ((TextView) dialog.findViewById(R.id.tv_onkeyregist_nickname)).getText().toString();
		// Only checks that a nickname was filled in before registering.
		assertTrue(nick, nick.length() > 2);
		// Count taken before the tap so the assert below proves exactly one account was added.
		int users = server.state().users.size();

		dialog.findViewById(R.id.bt_onekeyregist).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("一键注册成功");
			}
		});
		assertTrue(ShadowToast.showedToast("一键注册成功"));
		assertEquals(users + 1, server.state().users.size());
		assertNotNull(ZalvoTiaApplication.mUserBase);
		// The server record for the app's uid must carry the nickname shown in the dialog and an
		// onekey flag of 1.
		com.google.gson.JsonObject u = server.state().user(ZalvoTiaApplication.mUserBase.getUid());
		assertEquals(nick, Store.s(u, "nickname"));
		assertEquals(1, Store.l(u, "onekey"));
		assertEquals(server.state().tokenOf(Store.l(u, "uid")), ZalvoTiaApplication.mUserBase.getToken());
		assertTrue(ZalvoTiaApplication.isUseOnekeyReister());

		// 设置 -> 设置帐号 gives the one-key account a name and password; a taken name is refused
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = openPersonalCentre();
		mine.findViewById(R.id.bt_settting).performClick();
		SettingActivity settings = follow(mine, SettingActivity.class);
		// This label marks the one-key case: the entry offers to set an account rather than change
		// a password.
		assertEquals("设置帐号", ((TextView) settings.findViewById(R.id.tv_modify_pwd)).getText().toString());
		// The tap on bt_settting was the last guarded one; without the wait the next tap would be
		// dropped.
		pause();
		settings.findViewById(R.id.layout_modify_pwd).performClick();
		final ChangeAccountActivity change = open(settings, ChangeAccountActivity.class);
		((EditText) change.findViewById(R.id.et_set_accountname)).setText("alice");
		((EditText) change.findViewById(R.id.et_set_accountpwd)).setText("star2026");
		change.findViewById(R.id.bt_ok).performClick();
		// "alice" already exists on the server, so the backend refuses it and the screen stays
		// open.
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return toastShown("该用户名已被占用");
			}
		}));
		((EditText) change.findViewById(R.id.et_set_accountname)).setText("newstar");
		change.findViewById(R.id.bt_ok).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return change.isFinishing();
			}
		}));
		// The renamed account resolves to the same uid as the one-key user.
		assertEquals(Store.l(u, "uid"), Store.l(server.state().userByAccount("newstar"), "uid"));
		// the new password goes in the body of a POST, not in the URL of a GET
		assertTrue(server.state().requests.toString(), server.state().requests.toString().contains("POST auth/updateUserAccountInfo "));
		// A fresh login with the new name and password must reach the same uid.
		assertEquals(Store.l(u, "uid"), login("newstar", "star2026").getUid());
	}
}
