package com.ixvavel.sixninexiu.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * Base of the account jobs' tests. The main screen keeps redrawing, so the screens opened on top
 * of it are brought up to resumed without the looper idle of setup() (which would never end);
 * run(ms) then lets them work.
 */
public abstract class AccountTest extends AppTest {

	/** each test starts logged out (the app keeps its user in a static field) */
	@Before
	public void loggedOut() {
		com.ixvavel.sixninexiu.common.util.CommonUtils.clearUserInfo();
	}

	/** the app drops taps closer than 500 ms (wall clock) to the last one */
	static void pause() {
		try {
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	static MainTabActivity main() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(500);
		return main;
	}

	static void tab(MainTabActivity main, int index) {
		((TabHost) main.findViewById(R.id.tb_main)).getTabWidget().getChildAt(index).performClick();
	}

	/** Starts the activity of class expected that from started last, as the host does. */
	static <T extends Activity> T open(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && (next.getComponent() == null || !expected.getName().equals(next.getComponent().getClassName())))
			next = shadowOf(from).getNextStartedActivity();
		if (next == null) throw new AssertionError("no " + expected.getSimpleName() + " started from " + from);
		T a = Robolectric.buildActivity(expected, next).create().start().postCreate(null).resume().get();
		run(300);
		return a;
	}
}
