package com.ixvavel.sixninexiu.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.event.BroadcastManager;
import com.ixvavel.sixninexiu.event.EventBus;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: request signing, levels from values, the event bus, the login gate. */
public class SharedRulesTest extends AppTest {

	@Test
	public void signingHashesKeyAndFields() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CommonUtils.md5("abc"));
		assertEquals(CommonUtils.md5(CommonUtils.SIGN_KEY + "tok" + "imei" + "1" + "123"),
				CommonUtils.sign("tok" + "imei" + "1" + "123"));
		assertFalse(CommonUtils.sign("a").equals(CommonUtils.sign("b")));
	}

	@Test
	public void levelsFollowThresholds() {
		long[] coins = CommonUtils.WEALTH_LEVEL_COINS;
		assertEquals(0, CommonUtils.getWealthLevel(0L));
		assertEquals(0, CommonUtils.getWealthLevel(coins[1] - 1));
		assertEquals(1, CommonUtils.getWealthLevel(coins[1]));
		assertEquals(coins.length - 1, CommonUtils.getWealthLevel(Long.MAX_VALUE));
		assertEquals(CommonUtils.getAnchorLevel(CommonUtils.ANCHOR_LEVEL_CREDITS[5]), CommonUtils.getAnchorLevel(String.valueOf(CommonUtils.ANCHOR_LEVEL_CREDITS[5])));
	}

	@Test
	public void busDeliversToListenersOfTheAction() {
		EventBus.init();
		final List<String> got = new ArrayList<String>();
		BroadcastManager manager = EventBus.getInstance().getBroadcastManager();
		manager.registerReceiver(manager.createReceiver(new BroadcastManager.BroadcastListener() {
			public void onReceive(String action, int code, Bundle data) {
				got.add(action + ":" + code + ":" + (data == null ? null : data.getString("k")));
			}
		}), new IntentFilter("action_a"));
		Bundle b = new Bundle();
		b.putString("k", "v");
		EventBus.getInstance().post("action_a", 7, b);
		EventBus.getInstance().post("action_b", 8, null);
		run(100);
		assertEquals(1, got.size());
		assertEquals("action_a:7:v", got.get(0));
	}

	@Test
	public void loginGateOpensLoginOnlyWhenLoggedOut() {
		ZalvoTiaApplication.mUserBase = null;
		assertTrue(CommonUtils.isLoginRequired());
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		ZalvoTiaApplication.mUserBase = new UserBase();
		assertFalse(CommonUtils.isLoginRequired());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
