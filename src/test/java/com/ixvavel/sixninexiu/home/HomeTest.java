package com.ixvavel.sixninexiu.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import org.junit.Before;
import org.robolectric.Shadows;

/** What the home and list tests share. */
public abstract class HomeTest extends AppTest {

	/**
	 * Animator duration scale 0, as the developer setting does: the test clock jumps, so animations
	 * that keep running (the player's rising music notes) would otherwise replay every skipped frame.
	 */
	@Before
	public void noAnimations() throws Exception {
		android.animation.ValueAnimator.class.getMethod("setDurationScale", float.class).invoke(null, 0f);
	}

	static <T extends Fragment> T find(FragmentActivity a, Class<T> c) {
		return find(a.getSupportFragmentManager().getFragments(), c);
	}

	private static <T extends Fragment> T find(java.util.List<Fragment> fragments, Class<T> c) {
		for (Fragment f : fragments) {
			if (c.isInstance(f)) return c.cast(f);
			T g = f != null && f.isAdded() ? find(f.getChildFragmentManager().getFragments(), c) : null;
			if (g != null) return g;
		}
		return null;
	}

	static String all(FragmentActivity a) {
		return texts(a.getWindow().getDecorView()).toString();
	}

	static boolean asked(String path, String param) {
		synchronized (server.state().requests) {
			for (String r : server.state().requests)
				if (r.contains(path) && r.contains(param)) return true;
		}
		return false;
	}

	/** whether the activity started one of the given class (since the last look) */
	static boolean started(android.app.Activity a, Class<?> c) {
		android.content.Intent i;
		while ((i = Shadows.shadowOf(a).getNextStartedActivity()) != null)
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return true;
		return false;
	}

	static RecyclerView list(Fragment f) {
		return ((PullLoadMoreRecyclerView) f.getView().findViewById(R.id.pullLoadMoreRecyclerView)).getRecyclerView();
	}

}
