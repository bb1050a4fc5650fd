/*
 * Builds a two-page management screen. Page 0 holds a ManagerRoomFragment and page 1 a
 * GuardManagerListFragment, each with a tappable tab header above a ViewPager. Tab clicks and
 * pager swipes both go through selectTab, which recolors the two labels, sizes and shows the
 * indicator line under the chosen label, and moves the pager. The inflated root is kept in a
 * field, so views, listeners and child fragments are created only on the first onCreateView. The
 * back button finishes the hosting activity.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;

import java.util.ArrayList;
import java.util.List;

public class GuardManageFragment extends BaseLazyFragment {

    private View rootView;
    private View myGuardLine, guardMeLine;
    private TextView tvMyManagedRooms, tvMyAdmins, titleView;
    private RippleImageButton backButton;
    private RelativeLayout myGuardTab, guardMeTab;
    private ViewPager contentPager;
    private List<Fragment> fragments;
    private GuardManagerListFragment managerListFragment;
    private ManagerRoomFragment myGuardFragment;
    /**
     * Last index passed to selectTab.
     */
    private int currentTab;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is reused when the view is created again, so bindViews and the child
        // fragments it builds run once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.myguard_layout, container, false);
            bindViews(rootView);
        }
        return rootView;
    }

    private void bindViews(View rootView) {
        tvMyAdmins = (TextView) rootView.findViewById(R.id.tv_guard_me);
        tvMyManagedRooms = (TextView) rootView.findViewById(R.id.tv_my_guard);
        tvMyManagedRooms.setText("我管理的直播间");
        tvMyAdmins.setText("我的管理员");

        guardMeLine = rootView.findViewById(R.id.guard_me_line);
        myGuardLine = rootView.findViewById(R.id.my_guard_line);
        guardMeTab = (RelativeLayout) rootView.findViewById(R.id.rl_guard_me);
        myGuardTab = (RelativeLayout) rootView.findViewById(R.id.rl_my_guard);
        contentPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);
        backButton = (RippleImageButton) rootView.findViewById(R.id.left_btn);
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("管理");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getActivity returns null once the fragment is detached, so the check avoids a
                // NullPointerException on a late click.
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });

        myGuardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(0);
            }
        });
        guardMeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectTab(1);
            }
        });

        // List order must match the tab indices: index 0 is the managed-rooms page under
        // tvMyManagedRooms and index 1 is the admin list under tvMyAdmins.
        fragments = new ArrayList<>();
        managerListFragment = new GuardManagerListFragment();
        myGuardFragment = new ManagerRoomFragment();
        fragments.add(myGuardFragment);
        fragments.add(managerListFragment);
        // Pages are managed by the child fragment manager, so they follow this fragment's
        // lifecycle.
        GuardPagerAdapter contentPagerAdapter = new GuardPagerAdapter(getChildFragmentManager(), fragments);
        contentPager.setAdapter(contentPagerAdapter);

        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the headers in step when the user swipes instead of tapping.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        selectTab(0);
    }


    /**
     * Expects 0 or 1. Any other value leaves both labels in the normal color and the indicator
     * untouched, but is still passed to the pager.
     */
    public void selectTab(int tab) {
        tvMyManagedRooms.setTextColor(tab == 0 ? getResources().getColor(R.color
                .public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        tvMyAdmins.setTextColor(tab == 1 ? getResources().getColor(R.color
                .public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        currentTab = tab;
        updateTabIndicator(tab);
        contentPager.setCurrentItem(tab);
    }

    /**
     * Sizes the chosen underline to its label's text width plus 8 dp and hides the other line. For
     * example, a label measuring 120 px, with dip2px giving 16 px, yields a 136 px line. Indices
     * other than 0 and 1 match no case and change nothing.
     */
    @SuppressLint("NewApi")
    public void updateTabIndicator(int tab) {
        ViewGroup.LayoutParams layoutParams;
        View myLine = null;
        switch (tab) {
            case 0:
                layoutParams = myGuardLine.getLayoutParams();
                // Measures the label's current text, so the line follows whatever text bindViews
                // set.
                int myGuardPixels = CommonUtils.getTextWidth(tvMyManagedRooms, tvMyManagedRooms.getText().toString());
                layoutParams.width = myGuardPixels + CommonUtils.dip2px(getActivity(),
                        8);
                myGuardLine.setVisibility(View.VISIBLE);
                guardMeLine.setVisibility(View.INVISIBLE);
                myLine = myGuardLine;
                // Setting the params again is what applies the changed width.
                myLine.setLayoutParams(layoutParams);
                break;
            case 1:
                layoutParams = guardMeLine.getLayoutParams();
                int guardMePixels = CommonUtils.getTextWidth(tvMyAdmins, tvMyAdmins.getText().toString());
                layoutParams.width = guardMePixels +  CommonUtils.dip2px(getActivity(), 8);
                myGuardLine.setVisibility(View.INVISIBLE);
                guardMeLine.setVisibility(View.VISIBLE);
                myLine = guardMeLine;
                myLine.setLayoutParams(layoutParams);
                break;
        }

    }


    /**
     * Serves pages straight from the supplied list, so page count and order are exactly those of
     * that list.
     */
    public class GuardPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments;
        public GuardPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }
    }
}
