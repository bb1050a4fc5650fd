/*
 * Logs bobby in, expires his token on the server and starts the main screen, which must swap in a
 * new token. It then walks mine tab, more, settings and the logout confirm, and checks that the
 * app's user is cleared and the new token no longer matches bobby's uid.
 */
package com.ixvavel.sixninexiu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.moen.MoenSettingActivity;
import com.ixvavel.sixninexiu.moen.UserHomepageFragment;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** An expired token is refreshed on start (4101); logging out from the settings ends the session. */
public class SessionTest extends AccountTest {

	@Test
	public void tokenRefreshThenLogout() throws Exception {
		final String old = login("bobby", "bob123").getToken();
		// The next start sees this token as expired and asks the server for a new one.
		server.state().expireToken(old);

		MainTabActivity main = main();
		// The refresh runs after the main screen starts, so the wait ends when the in-app token
		// changes.
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !old.equals(ZalvoTiaApplication.mUserBase.getToken());
			}
		});
		// the token the server replaced the old one with (bob may hold other live tokens)
		final String fresh = server.state().currentToken(old);
		assertTrue(!old.equals(fresh));
		assertTrue(server.state().tokenMatches(fresh, 10000002L));
		assertEquals(fresh, ZalvoTiaApplication.mUserBase.getToken());

		// mine tab -> more -> settings -> log out -> confirm
		tab(main, 2);
		run(1000);
		// The mine tab's fragment is found by type among the loaded fragments; a later match
		// replaces an earlier one.
		UserHomepageFragment mine = null;
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof UserHomepageFragment) mine = (UserHomepageFragment) f;
		assertNotNull(mine);
		mine.getView().findViewById(R.id.iv_more).performClick();
		final MoenSettingActivity settings = open(main, MoenSettingActivity.class);
		settings.findViewById(R.id.bt_login_out).performClick();
		// The logout asks for confirmation; pressing its positive button ends the session.
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return settings.isFinishing();
			}
		});
		assertNull(ZalvoTiaApplication.mUserBase);
		// The server no longer accepts the refreshed token for bobby.
		assertTrue(!server.state().tokenMatches(fresh, 10000002L));
	}
}
