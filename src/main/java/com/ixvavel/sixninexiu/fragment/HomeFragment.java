/*
 * Hosts three child fragments for the recommended, newest and followed tabs in one container and
 * switches between them by hiding all three and showing one, while header entries for other
 * sections open separate pages. onCreateView builds the view once: initView wires the clicks and
 * the animator, then initData adds any missing child and shows the recommended tab. A tab click
 * runs showFragment, which marks the tab selected, starts a short text-size animation and swaps
 * the visible child. The static currentTab becomes the new tab only when that animation ends.
 * onClick then posts an mv_tab_change event whose sl_recommend flag tells listeners whether the
 * recommended tab is now chosen.
 */
package com.ixvavel.sixninexiu.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.event.EventBus;

/**
 * MV 首页：推荐、最新、关注三个标签页
 */
public class HomeFragment extends BroadcastFragment implements View.OnClickListener {
    private static final String TAG_RECOMMEND = "推荐";
    private static final String TAG_NEWEST = "最新";
    private static final String TAG_FOLLOW = "关注";
    TextView recommendTab, newestTab, followTab;
    private Fragment recommendFragment, newestFragment, followFragment;
    /**
     * Static, so it is shared by every instance and can be read by isRecommendSelected without an
     * instance. Null means nothing has been shown yet. It is cleared on first view creation and in
     * onDestroy, and set only when the tab animation ends.
     */
    private static String currentTab;
    private ValueAnimator tabAnimator;
    /**
     * The tab the running animation grows toward; it is copied into currentTab when the animation
     * ends.
     */
    private String pendingTab = null;
    /**
     * Kept across view recreation so onCreateView returns the same tree instead of inflating
     * again.
     */
    View rootView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogUtil2.d("onCreateView---");
        // Only the first call builds the views and the children. currentTab is reset so that the
        // first showFragment call is not skipped as a repeat of a tab left by an earlier instance.
        if (rootView == null) {
            currentTab = null;
            LogUtil2.d("onCreateView-++++++-");
            rootView = inflater.inflate(R.layout.mv_home_layout, null);
            // initView must run first, because initData ends in showFragment, which needs the tab
            // views and tabAnimator.
            initView(rootView);
            initData();
        }
        return rootView;
    }

    private void initView(View view) {
        LogUtil2.d("initView-++++++-");
        recommendTab = (TextView) view.findViewById(R.id.tv_tt_recommend);
        newestTab = (TextView) view.findViewById(R.id.tv_tt_new);
        followTab = (TextView) view.findViewById(R.id.tv_tt_fllow);
        recommendTab.setOnClickListener(this);
        newestTab.setOnClickListener(this);
        followTab.setOnClickListener(this);
        view.findViewById(R.id.tv_tt_live).setOnClickListener(this);
        view.findViewById(R.id.tv_tt_dynamic).setOnClickListener(this);
        view.findViewById(R.id.tv_tt_discover).setOnClickListener(this);
        view.findViewById(R.id.tv_tt_deluxe).setOnClickListener(this);

        setupAnimator();
    }

    private void initData() {
        LogUtil2.d("initData-++++++-");
        final FragmentManager fm = getChildFragmentManager();
        // Children are looked up by tag first, so ones the FragmentManager already holds, such as
        // ones restored after recreation, are reused rather than added a second time to
        // fl_content.
        recommendFragment = fm.findFragmentByTag(TAG_RECOMMEND);
        newestFragment = fm.findFragmentByTag(TAG_NEWEST);
        followFragment = fm.findFragmentByTag(TAG_FOLLOW);
        final FragmentTransaction transaction = fm.beginTransaction();
        if (recommendFragment == null) {
            recommendFragment = new MicroVideoRecommendFragment();
            transaction.add(R.id.fl_content, recommendFragment, TAG_RECOMMEND);
        }
        if (newestFragment == null) {
            newestFragment = new MicroVideoHallFragment2();
            transaction.add(R.id.fl_content, newestFragment, TAG_NEWEST);
        }
        if (followFragment == null) {
            followFragment = new FollowFragment();
            transaction.add(R.id.fl_content, followFragment, TAG_FOLLOW);
        }
        // All three children are added to the same container and stay attached; showFragment only
        // changes which one is visible.
        transaction.commit();
        showFragment(TAG_RECOMMEND);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showFragment(String tag) {
        LogUtil2.d("showFragment-++++++-" + currentTab);
        // currentTab changes only when the 30 ms animation ends, so a second tap on the same tab
        // during the animation is not yet seen as a repeat and runs again.
        if (!TextUtils.equals(tag, currentTab)) {
            recommendTab.setSelected(tag.equals(TAG_RECOMMEND));
            newestTab.setSelected(tag.equals(TAG_NEWEST));
            followTab.setSelected(tag.equals(TAG_FOLLOW));
            animateToTab(tag);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // Defaults to the recommended child, so an unmatched tag still shows a fragment.
            Fragment willShowFragment = recommendFragment;
            switch (tag) {
                case TAG_RECOMMEND:
                    willShowFragment = recommendFragment;
                    break;
                case TAG_FOLLOW:
                    willShowFragment = followFragment;
                    break;
                case TAG_NEWEST:
                    willShowFragment = newestFragment;
                    break;
                default:
                    break;
            }
            // Hiding every child before showing one leaves exactly one visible, whichever was
            // shown before.
            transaction.hide(recommendFragment);
            transaction.hide(newestFragment);
            transaction.hide(followFragment);
            transaction.show(willShowFragment);
            transaction.commit();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the three tab cases reach the post below. The other header entries, and a follow
        // tap without a logged-in user, return before it.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_tt_live: // the old live-show tabs, opened from the home header
                CommonUtils.openSubPage(getActivity(), LiveHallFragment.class);
                return;
            case R.id.tv_tt_dynamic:
                CommonUtils.openSubPage(getActivity(), DynamicCenterFragment.class);
                return;
            case R.id.tv_tt_discover:
                CommonUtils.openSubPage(getActivity(), DiscoveryFragment.class);
                return;
            case R.id.tv_tt_deluxe:
                startActivity(new android.content.Intent(getActivity(), com.ixvavel.sixninexiu.activity.DeluxeRoomListActivity.class));
                return;
            case R.id.tv_tt_recommend:
                bundle.putBoolean("sl_recommend", true);
                showFragment(TAG_RECOMMEND);
                break;
            case R.id.tv_tt_new:
                bundle.putBoolean("sl_recommend", false);
                showFragment(TAG_NEWEST);
                break;
            case R.id.tv_tt_fllow:
                // 未登录时不切换至关注
                if (ZalvoTiaApplication.mUserBase == null) {
                    CommonUtils.startLogin(getActivity());
                    return;
                }
                bundle.putBoolean("sl_recommend", false);
                showFragment(TAG_FOLLOW);
                break;
        }
        EventBus.getInstance().post("mv_tab_change", bundle);
    }

    /**
     * True while nothing has been shown (null) or while the recommended tab is current. During a
     * tab animation it still reflects the tab being left.
     */
    public static boolean isRecommendSelected() {
        LogUtil2.d("isSelectRecommend  = " + currentTab);
        return (currentTab == null || TAG_RECOMMEND.equals(currentTab));
    }


    public void animateToTab(String toTab) {
        pendingTab = toTab;
        tabAnimator.start();
    }

    private void setupAnimator() {
        // Animates from 16 to 19. The target tab's text size grows to 19, while the previous tab's
        // size, computed as 35 minus the value, shrinks from 19 to 16. For example, a value of 17
        // gives the new tab 17 and the old tab 18.
        tabAnimator = ValueAnimator.ofInt(16, 19);
        tabAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int progress = (int) animation.getAnimatedValue();
                int prevProgress = 35 - progress;
                // On the first show currentTab is null, so getTabView maps both tabs to
                // recommendTab. The later setTextSize call wins, so that tab grows to 19.
                TextView previousTab = getTabView(currentTab);
                if (previousTab != null)
                    previousTab.setTextSize(prevProgress > 16 ? prevProgress : 16);
                TextView toTab = getTabView(pendingTab);
                if (toTab != null)
                    toTab.setTextSize(progress);
            }
        });
        // A 30 ms duration with a bounce interpolator makes the resize a brief bump.
        tabAnimator.setDuration(30);
        tabAnimator.setInterpolator(new BounceInterpolator());
        tabAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Because the tab is committed only here, showFragment's repeat check and
                // isRecommendSelected see the new tab only after the animation finishes.
                currentTab = pendingTab;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private TextView getTabView(String toTab) {
        // Null maps to recommendTab, matching isRecommendSelected, which treats no shown tab as
        // recommended. An unmatched tag gives null, which the update listener skips.
        if (toTab == null) {
            return recommendTab;
        }
        switch (toTab) {
            case TAG_RECOMMEND:
                return recommendTab;
            case TAG_FOLLOW:
                return followTab;
            case TAG_NEWEST:
                return newestTab;
        }
        return null;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil2.d("---onDestroyView--");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil2.d("---onDestroy--");
        // Clears the shared static so that a later instance, or a call to isRecommendSelected,
        // does not see this instance's tab.
        currentTab = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

}
