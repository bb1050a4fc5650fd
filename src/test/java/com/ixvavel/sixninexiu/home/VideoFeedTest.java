package com.ixvavel.sixninexiu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.login.LoginActivity;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.VideoShowActivity;
import com.ixvavel.sixninexiu.fragment.FollowFragment;
import com.ixvavel.sixninexiu.fragment.MicroVideoHallFragment2;
import com.ixvavel.sixninexiu.fragment.MvPlayFragment;
import com.ixvavel.sixninexiu.lib.pullloadmorerecyclerview.PullLoadMoreRecyclerView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** The short-video home's three tabs (recommended pager, newest grid, followed users' videos). */
public class VideoFeedTest extends HomeTest {

	@Test
	public void recommendedNewestAndFollowedVideos() throws Exception {
		final MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		// The recommended feed is the home's first tab: a vertical pager of videos from recommendList
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return find(main, MvPlayFragment.class) != null && find(main, MvPlayFragment.class).getView() != null;
			}
		}));
		String shown = all(main);
		assertTrue(shown, asked("dynamic/videoshort/recommendList", ""));
		assertTrue(shown, shown.contains(server.state().videos.values().iterator().next().get("title").getAsString()) || shown.matches(".*(月光下的歌|街舞一分钟|电台开场白|我的第一条视频|吉他独奏|清唱一段|舞蹈教学|家族聚会).*"));

		// The newest tab is a 2-column grid from newList, page 0 then page 1 on load-more
		main.findViewById(R.id.tv_tt_new).performClick();
		final MicroVideoHallFragment2 newest = find(main, MicroVideoHallFragment2.class);
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return newest.getView() != null && list(newest).getAdapter() != null && list(newest).getAdapter().getItemCount() == 8;
			}
		}));
		run(300);
		shown = all(main);
		// the newest video (id 8) comes first, under its owner's nickname
		assertTrue(shown, shown.contains(server.state().user(10000003L).get("nickname").getAsString() + ", 9人围观"));
		assertTrue(asked("dynamic/videoshort/newList", "page=0"));
		((PullLoadMoreRecyclerView) newest.getView().findViewById(R.id.pullLoadMoreRecyclerView)).loadMore();
		run(1000);
		assertTrue(server.state().requests.toString(), asked("dynamic/videoshort/newList", "page=1"));
		// tapping a cell opens the vertical player
		RecyclerView rv = list(newest);
		for (int i = 0; i < rv.getChildCount(); i++)
			if (texts(rv.getChildAt(i)).contains("9人围观")) rv.getChildAt(i).performClick();
		assertTrue(started(main, VideoShowActivity.class));

		// The follow tab needs a login; logged out it opens the login screen
		main.findViewById(R.id.tv_tt_fllow).performClick();
		assertTrue(started(main, LoginActivity.class));
		login("alice", "alice123");
		main.findViewById(R.id.tv_tt_fllow).performClick();
		final FollowFragment follow = find(main, FollowFragment.class);
		// it loaded while logged out: its empty view reloads on a tap
		follow.getView().findViewById(R.id.no_data).performClick();
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return follow.getView() != null && list(follow).getAdapter() != null && list(follow).getAdapter().getItemCount() > 0;
			}
		}));
		run(300);
		assertTrue(asked("dynamic/videoshort/videoFollow", "page=0"));
		// alice follows 20000001 and 20000002: their videos only
		shown = texts(follow.getView()).toString();
		assertTrue(shown, shown.contains(server.state().user(20000001L).get("nickname").getAsString()));
		assertTrue(shown, !shown.contains(server.state().user(20000003L).get("nickname").getAsString()));
	}

	@Test
	public void videoSquareInTheDynamicCentre() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(300);
		// the older video square: home header 动态 -> DynamicCenterFragment -> MicroVideoHallFragment
		main.findViewById(R.id.tv_tt_dynamic).performClick();
		final com.ixvavel.sixninexiu.activity.SubPageActivity centre = follow(main, com.ixvavel.sixninexiu.activity.SubPageActivity.class);
		assertTrue(runUntil(new Callable<Boolean>() {
			public Boolean call() {
				return asked("dynamic/videoshort/videoSquare", "page=");
			}
		}));
		run(1000);
		String shown = all(centre);
		assertTrue(shown, shown.contains(server.state().user(10000003L).get("nickname").getAsString()));
	}
}
