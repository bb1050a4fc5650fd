package com.ixvavel.sixninexiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.BackendServer;

/**
 * Base of the app's tests: the backend stand-in runs on a free loopback port and the app is pointed
 * at it (system property app.backend), as the README's start does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected static BackendServer server;

	@BeforeClass
	public static void startBackend() {
		server = BackendServer.start(0);
		System.setProperty("app.backend", server.url());
		System.setProperty("qiniu.upload.url", server.url() + "/qiniu/upload");
	}

	/** The app drops taps less than 500 ms apart in real time, also across tests: start each test after that. */
	@org.junit.Before
	public void letLastTapExpire() throws InterruptedException {
		Thread.sleep(600);
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
		System.clearProperty("app.backend");
		System.clearProperty("qiniu.upload.url");
	}

	/**
	 * Lets the main looper and the app's HTTP threads run for the given simulated time, task by task
	 * and within ten times that in real time, so a screen that keeps animating can't stall the test.
	 */
	public static void run(long millis) {
		ShadowPausedLooper looper = (ShadowPausedLooper) Shadow.extract(Looper.getMainLooper());
		long simEnd = SystemClock.uptimeMillis() + millis;
		long wallEnd = System.currentTimeMillis() + Math.max(10 * millis, 5000);
		while (System.currentTimeMillis() < wallEnd && SystemClock.uptimeMillis() < simEnd) {
			long next = looper.getNextScheduledTaskTime().toMillis();
			if (next != 0 && next <= SystemClock.uptimeMillis()) {
				looper.runOneTask();
				continue;
			}
			long step = Math.min(10, simEnd - SystemClock.uptimeMillis());
			if (next != 0) step = Math.min(step, next - SystemClock.uptimeMillis());
			ShadowSystemClock.advanceBy(Duration.ofMillis(Math.max(step, 1)));
			try {
				Thread.sleep(Math.max(step / 2, 1));
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Runs until the condition holds, at most 10 s. */
	public static boolean runUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			if (condition.call()) return true;
			run(50);
		}
		return condition.call();
	}

	/** Logs in through the app's own login request, as LoginActivity does; returns the user. */
	public static com.ixvavel.sixninexiu.bean.UserBase login(String account, String password) throws Exception {
		final Object[] result = new Object[1];
		com.ixvavel.sixninexiu.login.LoginRequest.login(account, password, new com.ixvavel.sixninexiu.login.LoginRequest.LoginCallback() {
			public void success(Object object) {
				result[0] = object;
			}

			public void neterror(int code, String msg) {
				result[0] = "neterror " + code + " " + msg;
			}

			public void error(int errorMsg) {
				result[0] = "error " + errorMsg;
			}
		});
		runUntil(new java.util.concurrent.Callable<Boolean>() {
			public Boolean call() {
				return result[0] != null;
			}
		});
		if (!(result[0] instanceof com.ixvavel.sixninexiu.bean.UserBase)) throw new AssertionError("login failed: " + result[0]);
		return (com.ixvavel.sixninexiu.bean.UserBase) result[0];
	}

	/** A minute ago alice gave luna one 100-coin gift (gid 3) in her room 300001: today's boards count it. */
	public static void aliceGaveLunaToday() {
		com.google.gson.JsonObject gift = new com.google.gson.JsonObject();
		gift.addProperty("src", 10000001L);
		gift.addProperty("dst", 20000001L);
		gift.addProperty("gid", 3);
		gift.addProperty("count", 1);
		gift.addProperty("rid", 300001);
		gift.addProperty("value", 100);
		gift.addProperty("time", System.currentTimeMillis() / 1000 - 60);
		server.state().giftLog.add(gift);
	}

	/** True when a toast containing part was shown (any of them, not just the latest). */
	public static boolean toastShown(String part) {
		try {
			java.lang.reflect.Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			for (android.widget.Toast t : shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getShownToasts()) {
				Object shown = text.get(Shadow.extract(t));
				if (shown != null && shown.toString().contains(part)) return true;
			}
			return false;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The visible texts under v, in layout order. */
	public static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		texts(v, out);
		return out;
	}

	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/**
	 * Opens the personal centre (PersonalFragment) as a logged-in user reaches it: home header 发现,
	 * the claw-machine tile, then its 我的.
	 */
	public static com.ixvavel.sixninexiu.activity.SubPageActivity openPersonalCentre() {
		// frames only as the clock moves: the home tab's endless animations would hold setup() forever
		org.robolectric.shadows.ShadowChoreographer.setPaused(true);
		com.ixvavel.sixninexiu.activity.MainTabActivity main = Robolectric.buildActivity(com.ixvavel.sixninexiu.activity.MainTabActivity.class).setup().get();
		run(500);
		main.findViewById(R.id.tv_tt_discover).performClick();
		com.ixvavel.sixninexiu.activity.SubPageActivity hub = follow(main, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		hub.findViewById(R.id.discovery_wwj).performClick();
		com.ixvavel.sixninexiu.activity.SubPageActivity claw = follow(hub, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		claw.findViewById(R.id.tv_mine).performClick();
		com.ixvavel.sixninexiu.activity.SubPageActivity mine = follow(claw, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		run(1000);
		return mine;
	}

	/** Starts the activity the given one started last (the host's part of startActivity). */
	public static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && (next.getComponent() == null || !expected.getName().equals(next.getComponent().getClassName())))
			next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError("no " + expected.getSimpleName() + " started from " + from);
		T a = Robolectric.buildActivity(expected, next).setup().get();
		run(300);
		return a;
	}
}
