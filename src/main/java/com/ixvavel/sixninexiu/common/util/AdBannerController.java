/*
 * Drives the auto-rotating activity banner at the bottom of a live room. It binds a pager and an
 * "index/total" label from a given root view, and keeps its own list of activities that it hands
 * to a pager adapter. When there is more than one activity, a single-thread scheduler posts a tick
 * through a Handler, and each tick advances the pager by one page. Callers fill the banner with
 * setActivities and can then update entries with addActivity or replaceActivity. stopScrolling
 * ends rotation permanently.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ActivityBannerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ActivityInformation;
import com.ixvavel.sixninexiu.bean.RoomInfo;
import com.ixvavel.sixninexiu.fragment.LiveChatFragment;
import com.ixvavel.sixninexiu.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 直播间底部活动轮播的抽取的公用组件
 */
public class AdBannerController {

    private TextView pageIndexText;
    private CustomViewPager viewPager;
    private ActivityBannerAdapter adapter;

    // 根布局
    private View rootView;
    private Context context;

    private LiveChatFragment roomRepo;
    private RoomInfo room;
    /**
     * Created once in the constructor. After stopScrolling shuts it down it is never recreated, so
     * setActivities schedules no further ticks.
     */
    private ScheduledExecutorService scheduler;
    private ScheduledFuture<?> tickerFuture;
    private List<ActivityInformation> activityList = new ArrayList<>();
    /**
     * A pager position, not a list index. It keeps growing with each tick and is reduced modulo
     * the list size only for the label.
     */
    private int currentPage = 0;
    /**
     * Set only by setActivities. Until then setBannerVisible ignores every request.
     */
    private boolean bannerEnabled = false;

    public AdBannerController(Context context, LiveChatFragment roomRepo, RoomInfo room, View rootView) {
        this.roomRepo = roomRepo;
        this.room = room;
        this.context = context;
        this.rootView = rootView;
        bindViews(rootView);
        // The views are bound before the scheduler exists, so the pager is ready before any tick
        // could reach it.
        scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    private void bindViews(View rootView) {
        viewPager = (CustomViewPager) rootView.findViewById(R.id.ad_pager);
        pageIndexText = (TextView) rootView.findViewById(R.id.ad_plan);
        viewPager.setmPager(viewPager);
    }

    public void setActivities(List<ActivityInformation> activities) {
        activityList.clear();
        activityList.addAll(activities);
        // The adapter receives the caller's list, while activityList holds its own copy of the
        // entries for counting and lookups.
        adapter = new ActivityBannerAdapter(activities, context, room, roomRepo);
        viewPager.setAdapter(adapter);
        bannerEnabled = true;
        if (activities.size() > 1) {
            pageIndexText.setVisibility(View.VISIBLE);
        } else {
            pageIndexText.setVisibility(View.INVISIBLE);
        }
        // An empty list gives "1/0", but the label is then invisible because the size is not above
        // 1.
        pageIndexText.setText("1/" + activities.size());
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Syncing currentPage here means the next tick continues from a page the user
                // swiped to. Example: with 3 activities, position 7 gives 7 % 3 + 1, so the label
                // shows "2/3".
                currentPage = position;
                if (activityList.size() > 0) {
                    pageIndexText.setText((position % activityList.size()) + 1 + "/" + activityList.size());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Cancelling the earlier ticker stops repeated setActivities calls from stacking several
        // tickers. Passing false lets a tick already running finish.
        if (tickerFuture != null) {
            tickerFuture.cancel(false);
        }
        if (activityList.size() > 1 && scheduler != null && !scheduler.isShutdown()) {
            // The first tick comes after 2 seconds and then one every 5 seconds. A single activity
            // never rotates.
            tickerFuture = scheduler.scheduleAtFixedRate(new PageTicker(), 2, 5, TimeUnit.SECONDS);
        }
    }

    /** an activity announced in the room (chat msgid 79): replaces the one with its id, or is added */
    public void addActivity(ActivityInformation information) {
        // Entries are matched by id with ==. A match is overwritten in place; otherwise the new
        // activity is appended at the end.
        boolean replaced = false;
        for (int i = 0; i < activityList.size(); i++) {
            if (activityList.get(i).getId() == information.getId()) {
                activityList.set(i, information);
                replaced = true;
                break;
            }
        }
        if (!replaced) {
            activityList.add(information);
        }
        // The adapter gets a snapshot copy here. The page listener and any ticker set up by
        // setActivities stay as they were, and the label and currentPage restart at the first
        // page.
        adapter = new ActivityBannerAdapter(new ArrayList<ActivityInformation>(activityList), context, room, roomRepo);
        viewPager.setAdapter(adapter);
        pageIndexText.setVisibility(activityList.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        pageIndexText.setText("1/" + activityList.size());
        currentPage = 0;
    }

    private class PageTicker implements Runnable {

        @Override
        public void run() {
            // This runs on the scheduler thread, so it only posts a message. The pager itself is
            // moved in pageHandler.
            Message msg = pageHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }
    }

    private Handler pageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://翻页
                    // Wrapping to 0 at Integer.MAX_VALUE keeps the increment from overflowing into
                    // a negative position.
                    if (currentPage < Integer.MAX_VALUE) {
                        currentPage++;
                    } else {
                        currentPage = 0;
                    }
                    viewPager.setCurrentItem(currentPage, true);
                    break;
            }
        }
    };

    /**
     * 设置活动区域是否隐藏
     * 总开关关闭时不做处理
     *
     * @param hide true时隐藏，false时显示
     */
    public void setBannerVisible(boolean hide) {
        // Both branches do nothing while bannerEnabled is false, that is until setActivities has
        // filled the banner.
        if (hide) {
            if (!bannerEnabled) {//开关已经关闭
                return;
            }
            rootView.setVisibility(View.GONE);
        } else {
            if (!bannerEnabled) {//开关已经关闭
                return;
            }
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void adjustBottomMargin() {
        //判断rootView不为null
        if (rootView != null) {
            // The cast requires rootView to sit in a LinearLayout. The margin is 78 dp converted
            // to pixels.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.getLayoutParams();
            params.bottomMargin = CommonUtils.dip2px(ZalvoTiaApplication.applicationContext, 78.0F);
            rootView.setLayoutParams(params);
        }
    }

    public void stopScrolling() {
        if (scheduler != null && !scheduler.isShutdown()) {
            // shutdownNow is final for this instance. Pending ticks are dropped, and queued page
            // messages are removed just below.
            scheduler.shutdownNow();
        }
        if (pageHandler != null) {
            pageHandler.removeCallbacksAndMessages(null);
        }
    }

    public void replaceActivity(ActivityInformation activity) {
        // Requires an adapter created earlier by setActivities or addActivity. A matching entry is
        // removed and re-added, which moves it to the end of the list. If no id matches, the list
        // is unchanged but is still pushed to the adapter.
        if (room != null && activity != null) {
            LogUtil2.d("ActivityManagerUtils","更换活动阶段的图标" +  " 活动id = " + activity.getId() + "    活动阶段 = " + activity.getCurGeneration());
            for (int i = 0; i < activityList.size(); i++) {
                if (activityList.get(i).getId() == activity.getId()) {
                    activityList.remove(activityList.get(i));
                    activityList.add(activity);
                    break;
                }
            }
            adapter.setActivities(activityList);
        }
    }
}
