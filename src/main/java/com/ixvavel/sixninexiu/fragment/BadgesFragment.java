/*
 * Shows a badges screen with a title bar, an optional two-tab header and a ViewPager of badge list
 * pages, and fills those pages from a BadgesData object passed in the fragment arguments. For
 * anchors there are two pages, anchor badges then user badges, and tab clicks and page swipes both
 * go through selectTab to keep the label colours, indicator line and current page in step. For
 * other users the tab header is hidden and the single page shows the user badge list. The root
 * view is inflated once and reused across view recreation, and the badge data is pushed into the
 * page fragments each time the view is created.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.BadgesData;
import com.ixvavel.sixninexiu.bean.TaskBadge;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

import java.util.List;

public class BadgesFragment extends BaseLazyFragment implements View.OnClickListener {

    private static final int USER_TYPE_NORMAL = 0;
    private static final int USER_TYPE_ANCHOR = 1;

    private String tag = "PersonalBadgesFragment";
    private View rootView;

    private ViewPager viewPager;
    private RelativeLayout anchorBadgesTab;
    private RelativeLayout userBadgesTab;
    private TextView anchorBadgesLabel;
    private TextView userBadgesLabel;
    private View anchorBadgesLine;
    private View userBadgesLine;
    private AnchorBadgesFragment anchorBadgesFragment;
    private AnchorBadgesFragment userBadgesFragment;

    /**
     * Always holds two pages, but the adapter only exposes as many as pageTitles has entries, so
     * normal users see just index 0.
     */
    private Fragment[] pageFragments = new Fragment[2];
    private String[] pageTitles ;
    private BadgesData badgesData;
    /**
     * Last page chosen through selectTab; onPageSelected compares against it so a page change that
     * selectTab itself started does not run selectTab a second time.
     */
    private int currentPage ;

    private LinearLayout horizontalMenu;
    private Dialog dialog;
    private int userType = USER_TYPE_NORMAL;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read only when the host activity has an intent; otherwise userType stays
        // normal and badgesData stays null, which later shows the server error message.
        Intent intent = getActivity().getIntent();
        if (intent!=null){
            Bundle bundle = getArguments();
            if (bundle != null){
                userType = bundle.getInt("userType",USER_TYPE_NORMAL);
                badgesData = (BadgesData) bundle.getSerializable("badgesData");
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is cached, so initViews runs only on the first creation; onDestroyView detaches
        // it from its parent so it can be returned again here.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ns_badges_main, container, false);
            initViews(rootView);
        }
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs on every view creation, including when the cached rootView is reused, so the page
        // fragments are refilled each time.
        setBadgesData(badgesData);
    }

    private void initViews(View view) {
        // initTitleBar looks views up through rootView, so rootView must already be assigned
        // before initViews is called.
        initTitleBar();
        horizontalMenu = (LinearLayout) view.findViewById(R.id.ll_horizontal_menu);
        anchorBadgesTab = (RelativeLayout) view.findViewById(R.id.rl_anchor_badges);
        userBadgesTab = (RelativeLayout) view.findViewById(R.id.rl_user_badges);
        anchorBadgesLabel = (TextView) view.findViewById(R.id.tv_anchor_badges);
        userBadgesLabel = (TextView) view.findViewById(R.id.tv_user_badges);

        anchorBadgesLine = view.findViewById(R.id.anchor_badges_line);
        userBadgesLine = view.findViewById(R.id.user_badges_line);

        anchorBadgesTab.setOnClickListener(this);
        userBadgesTab.setOnClickListener(this);

        viewPager = (ViewPager) view.findViewById(R.id.badges_viewPager);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only anchors have tabs to sync, and a swipe changes position before currentPage,
                // so the inequality separates user swipes from pages set by selectTab.
                if (userType == USER_TYPE_ANCHOR && currentPage!=position){
                    selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Must come after viewPager is found, because the lookup tag is built from the pager's id.
        anchorBadgesFragment = findPageFragment(0);
        userBadgesFragment = findPageFragment(1);

        pageFragments[0] = anchorBadgesFragment;
        pageFragments[1] = userBadgesFragment;

        // The title array length sets the adapter's page count: two pages for anchors, one for
        // everyone else.
        if (userType == USER_TYPE_ANCHOR){
            pageTitles = new String[]{"主播徽章","用户徽章"};
        }else{
            pageTitles = new String[]{"用户徽章"};
            horizontalMenu.setVisibility(View.GONE);
        }

        viewPager.setAdapter(new BadgesPagerAdapter(getChildFragmentManager()));
        selectTab(0);
    }

    private AnchorBadgesFragment findPageFragment(int pos) {
        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus pager id and
        // position; reusing a fragment restored under that tag makes setBadges reach the instance
        // that is actually attached, and a new one is made when none is found.
        Fragment restored = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + pos);
        return restored instanceof AnchorBadgesFragment ? (AnchorBadgesFragment) restored : new AnchorBadgesFragment();
    }

    public void selectTab(int pos) {
        // Position 0 colours the anchor label as selected and position 1 the user label; any other
        // value leaves both in the normal colour.
        anchorBadgesLabel.setTextColor(pos == 0 ? getResources().getColor(R.color.badges_tab_selectcolor)
                : getResources().getColor(R.color.badges_tab_nomalcolor));
        userBadgesLabel.setTextColor(pos == 1 ? getResources().getColor(R.color.badges_tab_selectcolor)
                : getResources().getColor(R.color.badges_tab_nomalcolor));
        // currentPage is set before setCurrentItem so that the resulting onPageSelected sees a
        // matching position and does not re-enter.
        currentPage = pos;
        updateTabIndicator(pos);
        viewPager.setCurrentItem(pos);
    }

    public class BadgesPagerAdapter extends FragmentPagerAdapter {
        public BadgesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return pageTitles[position];
        }
        @Override
        public int getCount() {
            return pageTitles.length;
        }

        @Override
        public Fragment getItem(int pos) {
            return pageFragments[pos];
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ViewGroup parent = (ViewGroup) container.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
            super.destroyItem(container, position, object);
        }

    }
    @SuppressLint("NewApi")
    public void updateTabIndicator(int pos) {
        switch (pos) {
            case 0:
                ViewGroup.LayoutParams layoutParamsAnchor = anchorBadgesLine.getLayoutParams();
                // The indicator is 8dp wider than the label text; for example a 120px label at
                // density 2.0 gives 120 + 16 = 136px.
                int anchorTabWidth = com.ixvavel.sixninexiu.common.util.CommonUtils.getTextWidth(anchorBadgesLabel, anchorBadgesLabel.getText().toString());
                layoutParamsAnchor.width = anchorTabWidth + CommonUtils.dip2px(getActivity(), 8.0F);
                // 显示
                anchorBadgesLine.setVisibility(View.VISIBLE);
                // The width is reassigned through setLayoutParams so the new size takes effect in
                // layout.
                anchorBadgesLine.setLayoutParams(layoutParamsAnchor);
                // 隐藏
                userBadgesLine.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ViewGroup.LayoutParams layoutParamsUserParams = userBadgesLine.getLayoutParams();
                int userTabWidth = com.ixvavel.sixninexiu.common.util.CommonUtils.getTextWidth(userBadgesLabel, userBadgesLabel.getText().toString());
                layoutParamsUserParams.width = userTabWidth + CommonUtils.dip2px(getActivity(), 8.0F);
                // 显示
                userBadgesLine.setVisibility(View.VISIBLE);
                userBadgesLine.setLayoutParams(layoutParamsUserParams);
                // 隐藏
                anchorBadgesLine.setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void initTitleBar(){
        View title_layout = rootView.findViewById(R.id.badges_title_layout);
        // The background is set only while attached to an activity, but the back button and title
        // below use getActivity() without that check.
        if (getActivity() != null)
            title_layout.setBackgroundColor(getActivity().getResources().getColor(R.color.white_bg));
        // 初始化返回按钮
        ImageView badges_back = (ImageView) rootView.findViewById(R.id.left_btn);
        badges_back.setVisibility(View.VISIBLE);
        badges_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // 初始化标题
        TextView badges_name = (TextView) rootView.findViewById(R.id.title);
        badges_name.setVisibility(View.VISIBLE);
        badges_name.setText(getActivity().getResources().getString(R.string.my_badges));
    }

    @Override
    public void onResume() {
        super.onResume();

    }
    @Override
    public void onClick(View view) {
        int pos;
        // Maps each tab to its page index; clicks from any other view are ignored.
        switch (view.getId()) {
            // 主播徽章
            case R.id.rl_anchor_badges:
                pos = 0;
                break;
            // 用户徽章
            case R.id.rl_user_badges:
                pos = 1;
                break;

            default:
                return;
        }
        selectTab(pos);
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the cached root from its old parent lets the same view be added to a new
        // container on the next onCreateView.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    /**
     * For anchors the same list and message go to both pages; for normal users only page 0
     * receives them. A null list with a message is how the null-data case shows an error.
     */
    public void setBadgeList(List<TaskBadge> badgeList, String message){
        AnchorBadgesFragment target = anchorBadgesFragment;
        if(userType == USER_TYPE_ANCHOR){
            anchorBadgesFragment.setBadges(badgeList, message);
            target = userBadgesFragment;
        }
        target.setBadges(badgeList, message);
    }

    private void setBadgesData(BadgesData badgesData) {
        // Missing data shows the server error message instead of empty lists.
        if (badgesData==null){
            setBadgeList(null,"服务端数据异常！");
        }else{
            AnchorBadgesFragment target = anchorBadgesFragment;
            // For anchors page 0 gets the anchor list and page 1 the user list; otherwise page 0,
            // the only visible page, gets the user list.
            if(userType == USER_TYPE_ANCHOR){
                anchorBadgesFragment.setBadges(badgesData.getAnchorBadgeList(), "");
                target = userBadgesFragment;
            }
            target.setBadges(badgesData.getUserBadgeList(), "");
        }

    }
}
