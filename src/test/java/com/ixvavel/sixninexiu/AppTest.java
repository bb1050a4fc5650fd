package com.ixvavel.sixninexiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

	@AfterClass
	public static void stopBackend() {
		server.stop();
		System.clearProperty("app.backend");
		System.clearProperty("qiniu.upload.url");
	}

	/** Lets the main looper and the app's HTTP threads run for the given time. */
	public static void run(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		} while (System.currentTimeMillis() < end);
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
