/*
 * Hosts a two-page pager that the user switches by tapping a tab or by swiping. Page 0 is an
 * AttentionAnchorFragment tied to the anchor tab, and page 1 is an AttentionAnchorFragment2 tied
 * to the user tab. Both pages get the "uid" read from the host activity's intent. Tab clicks and
 * the pager's page-change callback both route into selectTab, which recolors the labels, shows and
 * sizes one underline, and moves the pager. The view is built once and cached in rootView, so
 * later onCreateView calls skip all setup.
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

public class AttentionManageFragment extends BaseLazyFragment {

    private RippleImageButton backButton;
    private TextView titleView;
    private TextView userTab;
    private TextView anchorTab;
    private View myGuardLine;
    private View guardMeLine;
    private ViewPager contentPager;
    private AttentionAnchorFragment fansFragment;
    private AttentionAnchorFragment2 attentionFragment;
    private List<Fragment> fragments;
    private View rootView;
    private RelativeLayout anchorTabLayout;
    private RelativeLayout userTabLayout;
    private int currentTab;
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view on later calls means the listeners, child fragments and
        // adapter are created only on the first call.
        if (rootView == null){
            rootView = inflater.inflate(R.layout.userpage_fans_attention_layout, container, false);
            // uid stays null when the intent carries no extras, and becomes "0" when extras exist
            // but hold no "uid"; whichever value results is what both child pages receive.
            Bundle bundle = getActivity().getIntent().getExtras();
            if (bundle !=null)
                uid = bundle.getString("uid","0");
            initViews(rootView);
        }
        return rootView ;
    }

    private void initViews(View rootView) {
        anchorTab = (TextView) rootView.findViewById(R.id.tv_attention_anchor);
        userTab = (TextView) rootView.findViewById(R.id.tv_attention_user);

        guardMeLine = rootView.findViewById(R.id.guard_me_line);
        myGuardLine = rootView.findViewById(R.id.my_guard_line);

        anchorTabLayout = (RelativeLayout) rootView.findViewById(R.id.rl_attention_anchor);
        userTabLayout = (RelativeLayout) rootView.findViewById(R.id.rl_attention_user);
        contentPager = (ViewPager) rootView.findViewById(R.id.content_viewpager);


        backButton = (RippleImageButton) rootView.findViewById(R.id.left_btn);
        titleView = (TextView)rootView.findViewById(R.id.title);

        titleView.setText("关注管理");

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) getActivity().finish();
            }
        });


        anchorTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });

        userTabLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        // The order of this list fixes the page indices (0 is fansFragment for the anchor tab, 1
        // is attentionFragment for the user tab), and selectTab and updateIndicator depend on that
        // mapping.
        fragments = new ArrayList<Fragment>();
        fansFragment = new AttentionAnchorFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uid",uid);
        fansFragment.setArguments(bundle);
        attentionFragment = new AttentionAnchorFragment2();
        Bundle bundle2 = new Bundle();
        bundle2.putString("uid",uid);
        attentionFragment.setArguments(bundle2);

        fragments.add(fansFragment);
        fragments.add(attentionFragment);
        // The child fragment manager is used because the pages are nested inside this fragment
        // rather than the activity.
        contentPager.setAdapter(new AttentionPagerAdapter(getChildFragmentManager(),fragments));
        contentPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        selectTab(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
        // Starts with the anchor label highlighted, its underline visible and the pager on page 0.
        selectTab(0);
    }

    /**
     * Any index other than 0 or 1 turns both labels to the normal color and leaves the underlines
     * unchanged, because updateIndicator matches neither case, yet the index is still passed to
     * the pager.
     */
    public void selectTab(int index) {
        anchorTab.setTextColor(index == 0 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        userTab.setTextColor(index == 1 ? getResources().getColor(R.color.public_selece_textcolor) : getResources().getColor(R.color.live_tab_title_normal));
        currentTab = index;
        updateIndicator(index);
        contentPager.setCurrentItem(index);
    }

    @SuppressLint("NewApi")
    public void updateIndicator(int currentTab) {
        ViewGroup.LayoutParams para;
        switch (currentTab) {
            case 0://主播
                para = myGuardLine.getLayoutParams();
                para.width = CommonUtils.getTextWidth(anchorTab, anchorTab.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F);
                myGuardLine.setVisibility(View.VISIBLE);
                guardMeLine.setVisibility(View.INVISIBLE);
                myGuardLine.setLayoutParams(para);
                break;
            case 1:// 用户
                para = guardMeLine.getLayoutParams();
                para.width = CommonUtils.getTextWidth(userTab, userTab.getText().toString()) + CommonUtils.dip2px(getActivity(), 8.0F);
                myGuardLine.setVisibility(View.INVISIBLE);
                guardMeLine.setVisibility(View.VISIBLE);
                guardMeLine.setLayoutParams(para);
                break;
        }
    }



    /**
     * Returns the prebuilt fragments from the list it is given instead of creating new ones in
     * getItem, so the page count is simply the list's size, two here.
     */
    public class AttentionPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        public AttentionPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
