/*
 * Shows GuardSubscribeFragment and GuardMeFragment in a ViewPager under two hand-built tabs, each
 * a text label with an underline view. Tab taps and page swipes both end in selectTab, which
 * recolors the labels, sizes and shows the matching underline through updateIndicator, records
 * currentTab and moves the pager. When the pager then reports the page, the repeated call asks for
 * the page already shown, so the exchange stops there. The root view is kept in rootView and wired
 * once per fragment instance.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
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

public class GuardFragment extends BroadcastFragment {
    private RelativeLayout myGuardTab;
    private RelativeLayout guardMeTab;
    private ViewPager viewPager;
    private TextView myGuardText;
    private TextView guardMeText;
    private View myGuardLine;
    private View guardMeLine;
    private RippleImageButton leftButton;
    private TextView titleText;

    /**
     * Page list in tab order: index 0 is the tab handled by myGuardTab and index 1 the one handled
     * by guardMeTab.
     */
    private List<Fragment> fragments;
    private GuardSubscribeFragment myGuardFragment;
    private GuardMeFragment guardMeFragment;
    /**
     * Holds the last index passed to selectTab; it is only 0 or 1 from the callers here.
     */
    private int currentTab;
    /**
     * Reused across view recreation so the pager, adapter and listeners are built only once.
     */
    private View rootView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.myguard_layout, container, false);
            // initViews runs only on the first call, so selectTab(0) sets the starting state just
            // that once.
            initViews(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        guardMeText = (TextView) view.findViewById(R.id.tv_guard_me);
        myGuardText = (TextView) view.findViewById(R.id.tv_my_guard);
        guardMeLine = view.findViewById(R.id.guard_me_line);
        myGuardLine = view.findViewById(R.id.my_guard_line);
        guardMeTab = (RelativeLayout) view.findViewById(R.id.rl_guard_me);
        myGuardTab = (RelativeLayout) view.findViewById(R.id.rl_my_guard);
        viewPager = (ViewPager) view.findViewById(R.id.content_viewpager);
        leftButton = (RippleImageButton) view.findViewById(R.id.left_btn);
        titleText = (TextView) view.findViewById(R.id.title);
        titleText.setText("守护");
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        myGuardTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        guardMeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        fragments = new ArrayList<>();
        myGuardFragment = new GuardSubscribeFragment();
        guardMeFragment = new GuardMeFragment();
        fragments.add(myGuardFragment);
        fragments.add(guardMeFragment);
        // The pages are added through getChildFragmentManager(), so they belong to this
        // fragment.
        viewPager.setAdapter(new GuardPagerAdapter(getChildFragmentManager(), fragments));
        // Swipes go through selectTab as well, keeping label colors and the underline matched to
        // the visible page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

        });
        // Styles tab 0 and sizes its underline before any user input, since no page-change event
        // fires for the first page.
        selectTab(0);
    }

    public void selectTab(int index) {
        // Each label compares the index with its own number, so an index other than 0 or 1 leaves
        // both labels in the normal color.
        myGuardText.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        guardMeText.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        currentTab = index;
        updateIndicator(currentTab);
        viewPager.setCurrentItem(currentTab);
    }

    @SuppressLint("NewApi")
    public void updateIndicator(int currentTab) {
        ViewGroup.LayoutParams lp;
        switch (currentTab) {
            case 0:
                lp = myGuardLine.getLayoutParams();
                // The underline is the label's text width plus 8 dp; for example 60 px of text
                // with dip2px giving 16 px makes a 76 px line.
                lp.width = CommonUtils.getTextWidth(myGuardText, myGuardText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8);
                myGuardLine.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden line's layout space, so the tabs do
                // not shift when switching.
                guardMeLine.setVisibility(View.INVISIBLE);
                myGuardLine.setLayoutParams(lp);
                break;
            case 1:
                lp = guardMeLine.getLayoutParams();
                lp.width = CommonUtils.getTextWidth(guardMeText, guardMeText.getText().toString()) + CommonUtils.dip2px(getActivity(), 8);
                myGuardLine.setVisibility(View.INVISIBLE);
                guardMeLine.setVisibility(View.VISIBLE);
                guardMeLine.setLayoutParams(lp);
        }
    }

    /**
     * Hands pages out by position from the list it is given, which here is the same list object as
     * the outer fragments field.
     */
    public class GuardPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public GuardPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }
    }
}
