/*
 * Builds a two-page swipeable screen whose tab strip is a MagicIndicator filled from a string
 * array of titles, plus a button that opens the recording page. onCreateView inflates and wires
 * the layout only when the BroadcastFragment superclass gives back no view. initViews links title
 * taps to the ViewPager, and the pager's page selections back to the indicator through a
 * FragmentContainerHelper, so either input moves both. The pages are a MicroVideoHallFragment and
 * a FollowFragment held in the fragments list. A one-time guide image is shown half a second after
 * setup while an application-wide flag allows it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.GuidePageHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.FragmentContainerHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import com.ixvavel.sixninexiu.lib.view.widget.RippleImageButton;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DynamicCenterFragment extends BroadcastFragment{
    private ViewPager viewPager;

    private List<String> tabTitles;
    /**
     * Pages in tab order: the tab strip and the pager use the same index, so entry i here is the
     * page for title i of the string array.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private RippleImageButton microVideoButton;
    /**
     * Created along with the fragment and used only to post the delayed guide check.
     */
    Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Whatever view the superclass returns is used as is; only a null result leads to
        // inflating and wiring the layout here.
        View ret = super.onCreateView(inflater,container,savedInstanceState);
        if(ret == null){
            ret = inflater.inflate(R.layout.fragment_new_dynamic_center_layout,null);
            initViews(ret);
        }
        return ret;
    }

    private void initViews(View view) {
        // The navigator's getCount reads this list while the pager's getCount reads fragments, so
        // the array's entries map onto pages 0 and 1 in order.
        tabTitles = Arrays.asList(getResources().getStringArray(R.array.vdo_tab_o));
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        MagicIndicator magicIndicator = (MagicIndicator) view.findViewById(R.id.magic_indicator);
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                // Each title shifts between black and the selected color as pages change; a click
                // moves the pager, and the pager then reports the selection to the helper below.
                SimplePagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setTextSize(16);
                simplePagerTitleView.setPadding(45,0,45,0);
                simplePagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.black));
                simplePagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.public_selece_textcolor));
                simplePagerTitleView.setText(tabTitles.get(index));
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // fixed line width
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 50));
                indicator.setLineHeight(UIUtil.dip2px(context, 2));
                indicator.setColors(getActivity().getResources().getColor(R.color.public_selece_textcolor));
                return indicator;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A blank ColorDrawable that reports a 10 dp intrinsic width works as a gap, since
        // SHOW_DIVIDER_MIDDLE draws it only between neighbouring titles and not at the ends.
        titleContainer.setDividerDrawable(new ColorDrawable(){
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(getActivity(), 10);
            }
        });

        // The helper only hears about page changes through the listener below, so title clicks
        // reach it by way of viewPager.setCurrentItem; it animates over 300 ms with an overshoot
        // tension of 2.
        final FragmentContainerHelper helper = new FragmentContainerHelper(magicIndicator);
        helper.setInterpolator(new OvershootInterpolator(2.0f));
        helper.setDuration(300);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                helper.handlePageSelected(position);
            }
        });
        // A two-page pager has at most one neighbour per page, so a limit of 2 keeps both pages
        // alive once they are created.
        viewPager.setOffscreenPageLimit(2);
        MicroVideoHallFragment microVideoHallFrg = new MicroVideoHallFragment();
        FollowFragment followFrg = new FollowFragment();

        // Clearing first keeps the list at exactly two pages if initViews runs again on the same
        // instance, because the list field is created only once.
        fragments.clear();
        fragments.add(microVideoHallFrg);
        fragments.add(followFrg);

        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        microVideoButton = (RippleImageButton) view.findViewById(R.id.bt_micro_video);
        microVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When isFastDoubleClick reports true the tap is dropped, so a quick repeat does
                // not open the page twice.
                if (CommonUtils.isFastDoubleClick())
                    return;
                // A null mUserBase sends the user to LoginActivity instead, and the recording page
                // and the stats event are skipped.
                if (ZalvoTiaApplication.mUserBase == null) {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                CommonUtils.openRecordPage(getActivity());
                StatsTracker.recordEventAndSend("930009");
            }
        });
        if (ZalvoTiaApplication.isShowGuidePicVideoRecord()){
            // The 500 ms delay lets the layout settle; the runnable re-checks isVisible because
            // the fragment may be hidden or detached by the time it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (DynamicCenterFragment.this.isVisible())
                        showVideoRecordGuide();
                }
            },500);
        }
    }
    private void showVideoRecordGuide() {
        // The flag is read again here and cleared after showing, so the guide appears once even if
        // several delayed checks fire; a null activity leaves the flag set for a later try.
        if (ZalvoTiaApplication.isShowGuidePicVideoRecord()){
            if (getActivity() == null)
                return;
            View guideView = LayoutInflater.from(getActivity()).inflate(R.layout.short_video_guide_pic,null);
            GuidePageHelper.showGuide(getActivity(), guideView);
            ZalvoTiaApplication.setShowGuidePicVideoRecord(false);
        }
    }
}
