package com.ixvavel.sixninexiu.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.ixvavel.sixninexiu.AppTest;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MainTabActivity;
import com.ixvavel.sixninexiu.activity.SubPageActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The live hall (opened from the home header "直播"), its tabs and its search. */
@Config(qualifiers = "w360dp-h1800dp")
public class LiveHallTest extends HomeTest {

	static SubPageActivity openHall() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(500);
		main.findViewById(R.id.tv_tt_live).performClick();
		SubPageActivity hall = follow(main, SubPageActivity.class);
		run(1500);
		return hall;
	}

	static boolean shows(final SubPageActivity a, final String... words) throws Exception {
		return runUntil(new Callable<Boolean>() {
			public Boolean call() {
				String s = texts(a.getWindow().getDecorView()).toString();
				for (String w : words)
					if (!s.contains(w)) return false;
				return true;
			}
		});
	}


	@Test
	public void hotAndNewTabsShowLiveRooms() throws Exception {
		SubPageActivity hall = openHall();
		ViewPager pager = (ViewPager) hall.findViewById(R.id.moretab_viewPager);
		// The hall opens on 热门: live rooms from v2/main, banners from channel/main/ad
		assertEquals(1, pager.getCurrentItem());
		assertTrue(all(hall), shows(hall, "月光主播", "阳光小哥"));
		assertTrue(asked("v2/main", "") && asked("channel/main/ad", ""));
		// one dot per banner of the stand-in
		assertEquals(server.state().seed.getAsJsonArray("banners").size(), ((android.view.ViewGroup) hall.findViewById(R.id.plan)).getChildCount());
		// a card enters its room; a group's 更多 opens the channel's full list
		android.widget.ExpandableListView elv = (android.widget.ExpandableListView) find(hall, com.ixvavel.sixninexiu.fragment.HomeHotFragment.class).getView().findViewById(R.id.expand_listview);
		for (int i = 0; i < elv.getChildCount(); i++)
			if (texts(elv.getChildAt(i)).contains("月光主播")) {
				elv.getChildAt(i).findViewById(R.id.item_left).performClick();
				break;
			}
		assertTrue(started(hall, com.ixvavel.sixninexiu.activity.MBLiveRoomActivity.class));
		for (int i = 0; i < elv.getChildCount(); i++)
			if (texts(elv.getChildAt(i)).contains("更多")) {
				elv.performItemClick(elv.getChildAt(i), elv.getFirstVisiblePosition() + i, 0);
				break;
			}
		long t = System.currentTimeMillis();
		SubPageActivity more = follow(hall, SubPageActivity.class);
		// 今日精选 tops up from only 3 live anchors: the page opens at once, no main-thread freeze (ANR at 5 s)
		assertTrue(System.currentTimeMillis() - t < 5000);
		run(500);
		assertTrue(all(more), find(more, com.ixvavel.sixninexiu.fragment.HotTableFragment.class) != null && shows(more, "月光主播"));
		more.finish();
		// 新人 lists channelTag 17 from page 0
		pager.setCurrentItem(2);
		run(1500);
		assertTrue(asked("channel/main/channelTag", "tag=17"));
		// no room has tag 17: the empty page ends load-more
		assertTrue(!((com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout) find(hall, com.ixvavel.sixninexiu.fragment.TypePageFragment.class)
				.getView().findViewById(R.id.ptrpFrameLayout)).hasMore());
	}

	@Test
	public void sameCityAnchorsFollowTheChosenCity() throws Exception {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		run(300);
		main.findViewById(R.id.tv_tt_live).performClick();
		org.robolectric.android.controller.ActivityController<SubPageActivity> c =
				Robolectric.buildActivity(SubPageActivity.class, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity()).setup();
		SubPageActivity hall = c.get();
		run(1000);
		// 同城, not located yet: every live anchor
		((ViewPager) hall.findViewById(R.id.moretab_viewPager)).setCurrentItem(4);
		run(1500);
		assertTrue(asked("channel/main/city", "id=0, page=0"));
		// change the city: the city list, pick 上海
		android.widget.ListView cityList = null;
		for (android.support.v4.app.Fragment f : find(hall, com.ixvavel.sixninexiu.fragment.LiveHallFragment.class).getChildFragmentManager().getFragments())
			if (f instanceof com.ixvavel.sixninexiu.fragment.SameCityFragment) cityList = (android.widget.ListView) f.getView().findViewById(R.id.listview);
		cityList.findViewById(R.id.group_layout).performClick();
		SubPageActivity select = follow(hall, SubPageActivity.class);
		run(500);
		android.widget.ListView cities = (android.widget.ListView) select.findViewById(R.id.quick_listview_noSwipe);
		// the picker is sorted by pinyin: jump to 上海 as the index bar does, then tap it
		for (int i = 0; i < cities.getAdapter().getCount(); i++)
			if (String.valueOf(((com.ixvavel.sixninexiu.bean.QuickData) cities.getAdapter().getItem(i)).getName()).equals("上海")) cities.setSelection(i);
		run(300);
		for (int i = 0; i < cities.getChildCount(); i++)
			if (texts(cities.getChildAt(i)).contains("上海")) cities.getChildAt(i).findViewById(R.id.simple_content).performClick();
		assertTrue(texts(select.getWindow().getDecorView()).toString(), select.isFinishing());
		c.pause().resume();
		run(1500);
		assertTrue(asked("channel/main/city", "id=9, page=0"));
		String shown = texts(cityList).toString();
		// only 回声 lives in 上海
		assertTrue(shown, shown.contains("回声") && !shown.contains("月光主播"));
	}

	@Test
	public void followedAnchorsTabAndSubscriptions() throws Exception {
		login("alice", "alice123");
		SubPageActivity hall = openHall();
		// 关注 lists the live rooms of the anchors alice follows, then recommendations
		((ViewPager) hall.findViewById(R.id.moretab_viewPager)).setCurrentItem(0);
		run(1000);
		assertTrue(all(hall), shows(hall, "已经关注", "月光主播", "阳光小哥", "推荐关注"));
		assertTrue(asked("channel/main/openFollow", "token="));
		// the 已经关注 group opens my subscriptions
		android.widget.ExpandableListView elv = null;
		for (android.support.v4.app.Fragment f : find(hall, com.ixvavel.sixninexiu.fragment.LiveHallFragment.class).getChildFragmentManager().getFragments())
			if (f instanceof com.ixvavel.sixninexiu.fragment.AttentionFragment2) elv = (android.widget.ExpandableListView) f.getView().findViewById(R.id.expand_listview);
		for (int i = 0; i < elv.getChildCount(); i++)
			if (texts(elv.getChildAt(i)).contains("已经关注")) elv.performItemClick(elv.getChildAt(i), elv.getFirstVisiblePosition() + i, 0);
		SubPageActivity subs = follow(hall, SubPageActivity.class);
		run(1000);
		assertTrue(asked("user/getSubscribeList", "token="));
		assertTrue(all(subs), shows(subs, "月光主播", "阳光小哥"));
	}

	@Test
	public void searchAnchorsAndWatchHistory() throws Exception {
		com.ixvavel.sixninexiu.bean.UserBase me = login("alice", "alice123");
		// alice watched 回声电台 before (enterRoom records it)
		server.state().history.put(10000001L, new java.util.ArrayList<Integer>(java.util.Arrays.asList(300003)));
		SubPageActivity hall = openHall();
		// The hall's search button: type a name, tap search
		hall.findViewById(R.id.left_btn).performClick();
		SubPageActivity search = follow(hall, SubPageActivity.class);
		run(1000);
		((EditText) search.findViewById(R.id.search_input)).setText("月光");
		search.findViewById(R.id.search_icon_iv).performClick();
		run(1500);
		assertTrue(asked("channel/search", "key=月光"));
		String shown = texts(search.findViewById(R.id.search_list)).toString();
		assertTrue(shown, shown.contains("月光主播") && !shown.contains("阳光小哥"));
		// the history button lists the rooms watched
		hall.findViewById(R.id.right_btn).performClick();
		SubPageActivity history = follow(hall, SubPageActivity.class);
		run(1000);
		assertTrue(asked("channel/mobileuser/getHistoryList", "token=" + me.getToken()));
		assertTrue(all(history), shows(history, "观看历史", "回声"));
	}
}
