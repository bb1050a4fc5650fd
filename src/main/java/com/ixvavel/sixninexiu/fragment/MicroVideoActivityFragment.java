/*
 * Shows the page for one topic activity: a banner, title and description fetched from the server,
 * two tabs of MicroVideoHallFragment3 lists (type 1 and type 2) for that activity, and a button
 * that starts recording an entry. initViews reads the activity id from the host activity's intent
 * extras and also builds the pager, so it must run before the two requests that send that id. A
 * failed reply, or a successful one with no data, closes the host activity. Views are built once
 * per fragment instance and reused when the view is re-created.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.MicroVideoActivityBean;
import com.ixvavel.sixninexiu.activity.TXUGCVideoRecordActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MicroVideoHallBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ixvavel.sixninexiu.lib.magicindicator.FragmentContainerHelper;
import com.ixvavel.sixninexiu.lib.magicindicator.MagicIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.UIUtil;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.CommonNavigator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.ixvavel.sixninexiu.lib.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MicroVideoActivityFragment extends BaseFragment {
    private View rootView;
    private List<String> tabTitles;
    private ViewPager viewPager;
    /**
     * The TabLayout shows these titles through TabPagerAdapter.getPageTitle, while the
     * MagicIndicator reads the separate tabTitles list, so both must keep the order of the
     * fragments added in setupPager.
     */
    String[]  tabNames = {"热门", "最新"};
    private int defaultType = 1;
    private int defaultSort = 1;
    private ImageView bannerView;
    private TextView startLiveView;
    /**
     * Used when the host intent has no extras at all; if extras exist but lack actid,
     * Bundle.getInt gives 0 instead.
     */
    private int actId = 666;
    private DisplayImageOptions displayOptions;
    private ImageView backButton;
    private ImageView backdropView;
    private TextView titleView;
    private TextView contentView;
    private TextView toolbarTitleView;
    /**
     * Shared with TabPagerAdapter, which keeps this same list reference; setupPager clears and
     * refills it.
     */
    private List<Fragment> fragments = new ArrayList<>();

    @android.support.annotation.Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        // Caching rootView means a re-created view reuses the first layout and skips both
        // requests.
        if(rootView == null){
            rootView = inflater.inflate(R.layout.fragment_micro_video_activity_layout,null,false);
            // 图片加载配置：RGB_565 解码，默认图统一为 anthor_moren
            displayOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(R.drawable.anthor_moren)
                    .showImageForEmptyUri(R.drawable.anthor_moren)
                    .showImageOnFail(R.drawable.anthor_moren)
                    .showStubImage(R.drawable.anthor_moren)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();
            // initViews reads actId and looks up the views that bindActivity fills, so it runs
            // before either request is sent.
            initViews();
            loadActivityInfo();
            loadTopicList();
        }
        return rootView;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return null;
    }


    private void loadTopicList(){
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("actid",actId);
        params.put("type",1);
        // Fetches the topic list for this activity with type 1, parsing the reply with the same
        // null-on-bad-JSON rule as the other requests.
        httpClient.get("http://api.shortvideo.example/dynamic/videoshort/getTopicList", params,new BaseJsonHttpResponseHandler<MicroVideoHallBean>(){

            @Override
            public void onSuccess(int i, Header[] headers, String s, MicroVideoHallBean microVideoHallBean) {
                handleSuccess(i,headers,s,microVideoHallBean);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoHallBean microVideoHallBean) {
                handleFailure(i,headers,throwable,s,microVideoHallBean);
            }

            @Override
            protected MicroVideoHallBean parseResponse(String s, boolean b) throws Throwable {
                return parseBean(s,b);
            }

            protected MicroVideoHallBean parseBean(String rawJsonData,boolean b){
                MicroVideoHallBean bean;
                Gson gson = new GsonBuilder().create();
                try {
                     bean = gson.fromJson(rawJsonData, MicroVideoHallBean.class);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    bean = null ;
                }
                return bean;
            }

            public void handleSuccess(int i, Header[] headers, String s, MicroVideoHallBean microVideoHallBean){

            }

            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoHallBean microVideoHallBean) {

            }
        });
    }

    private void loadActivityInfo() {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("actid",actId);
        // Loads the activity's banner, title and description; parsing, success and failure are
        // routed to the helper methods below, so each outcome is handled in one place.
        httpClient.get("http://api.shortvideo.example/dynamic/videoshort/getTopicAct", params,new BaseJsonHttpResponseHandler<MicroVideoActivityBean>(){

            @Override
            public void onSuccess(int i, Header[] headers, String s, MicroVideoActivityBean microVideoHallBean) {
                handleSuccess(i,headers,s,microVideoHallBean);
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoActivityBean microVideoHallBean) {
                handleFailure(i,headers,throwable,s,microVideoHallBean);
            }

            @Override
            protected MicroVideoActivityBean parseResponse(String s, boolean b) throws Throwable {
                return parseBean(s,b);
            }

            // Malformed JSON gives null, which handleSuccess reports as an error with an empty
            // code.
            protected MicroVideoActivityBean parseBean(String rawJsonData,boolean b){
                MicroVideoActivityBean bean;
                Gson gson = new GsonBuilder().create();
                try {
                    bean = gson.fromJson(rawJsonData, MicroVideoActivityBean.class);
                }catch (JsonSyntaxException e){
                    e.printStackTrace();
                    bean = null ;
                }
                return bean;
            }

            public void handleSuccess(int i, Header[] headers, String s, MicroVideoActivityBean microVideoHallBean){
                // A null bean or a code other than 200 is only reported through ToastUtils and the
                // page stays open; the code part of the message is empty when the bean is null.
                if(microVideoHallBean ==null ||microVideoHallBean.getCode() !=200){
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载活动出错!请重试 code= "+(microVideoHallBean ==null ? "" : microVideoHallBean.getCode()));
                    return ;
                }
                // A 200 reply with no data closes the host activity; the message goes through the
                // application context, which outlives the closed activity.
                if(microVideoHallBean.getData() ==null){
                    if(getActivity() !=null){
                        getActivity().finish();
                    }
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"加载活动出错!请重试! ");
                    return;
                }
                bindActivity(microVideoHallBean.getData());
            }

            // Any network failure also closes the host activity; getActivity can be null if the
            // fragment was detached before the reply arrived.
            public void handleFailure(int i, Header[] headers, Throwable throwable, String s, MicroVideoActivityBean microVideoHallBean) {
                if(getActivity() !=null){
                    getActivity().finish();
                }
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext,"网络连接失败!请重试! ");
            }
        });
    }

    /**
     * Fills the header: the banner URL goes into the backdrop with displayOptions, the activity
     * title into the toolbar, and the description into contentView; the in-page title is set but
     * hidden, so only the toolbar shows it.
     */
    private void bindActivity(MicroVideoActivityBean.DataBean dataBean) {
        ZalvoTiaApplication.displayImage(backdropView,dataBean.getBannerurl(),displayOptions);
        titleView.setText(dataBean.getActitle());
        titleView.setVisibility(View.GONE);
        contentView.setText(dataBean.getDesc());
        toolbarTitleView.setText(dataBean.getActitle());
    }

    private void initViews(){
        // Replaces the default actId from the host intent before setupPager puts it into the child
        // fragments' arguments.
        if(getActivity() !=null){
            Bundle bundle = getActivity().getIntent().getExtras();
            if(bundle !=null){
                actId = bundle.getInt("actid");
            }
        }
        // Drives the MagicIndicator's count and labels; each index here matches the ViewPager page
        // index.
        tabTitles = new ArrayList<>();
        tabTitles.add("热门");
        tabTitles.add("最新");
        this.viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        MagicIndicator magicIndicator = (MagicIndicator) rootView.findViewById(R.id.magic_indicator);
        // The navigator builds one colour-changing title per tab and a fixed-width line indicator;
        // it is not bound to the ViewPager directly, only through title clicks and the page
        // listener below.
        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setTextSize(16);
                colorTransitionPagerTitleView.setPadding(75,0,75,0);
                colorTransitionPagerTitleView.setNormalColor(getActivity().getResources().getColor(R.color.black));
                colorTransitionPagerTitleView.setSelectedColor(getActivity().getResources().getColor(R.color.public_selece_textcolor));
                colorTransitionPagerTitleView.setText(tabTitles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        viewPager.setCurrentItem(index);
                    }
                });
                return colorTransitionPagerTitleView;

            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY keeps the line at the set 50dp width instead of the title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(UIUtil.dip2px(context, 50));
                indicator.setLineHeight(UIUtil.dip2px(context,2));
                indicator.setColors(getActivity().getResources().getColor(R.color.public_selece_textcolor));
                return indicator;

            }
        });
        magicIndicator.setNavigator(commonNavigator);
        LinearLayout titleContainer = commonNavigator.getTitleContainer();
        titleContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        // A drawable with no colour set, used only for its 10dp intrinsic width, which leaves
        // blank space between the titles.
        titleContainer.setDividerDrawable(new ColorDrawable() {
            @Override
            public int getIntrinsicWidth() {
                return UIUtil.dip2px(getActivity(), 10);
            }
        });

        // The helper moves the MagicIndicator to the selected page, so swipes and title clicks
        // both reach it through onPageSelected.
        FragmentContainerHelper helper = new FragmentContainerHelper(magicIndicator);
        helper.setInterpolator(new OvershootInterpolator(2.0f));// 设置切换动画插值器
        helper.setDuration(300);// 设置动画时长

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                helper.handlePageSelected(position);
            }
        });



        this.viewPager = (ViewPager)rootView.findViewById(R.id.viewpager);
        // setupPager needs the actId read above, and tabLayout.setupWithViewPager later needs the
        // adapter that setupPager sets.
        setupPager();
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tabs);
        startLiveView = (TextView)rootView.findViewById(R.id.tv_start_live);
        startLiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get the login dialog from CommonUtils instead; a signed-in user starts
                // the recorder with this actId, and the host activity is closed.
                if (ZalvoTiaApplication.mUserBase == null && getActivity() !=null) {
                    CommonUtils.showLoginDialog(getActivity(),getResources().getString(R.string.live_login_more));
                    return;
                }
                if(getActivity() !=null){
                    Intent intent = new Intent(getActivity(), TXUGCVideoRecordActivity.class);
                    intent.putExtra("actid",actId);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        backButton = (ImageView)rootView.findViewById(R.id.anchor_back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getActivity() !=null){
                    getActivity().finish();
                }
            }
        });
        backdropView = (ImageView)rootView.findViewById(R.id.main_backdrop);
        titleView = (TextView)rootView.findViewById(R.id.tv_title);
        contentView = (TextView)rootView.findViewById(R.id.tv_content);
        toolbarTitleView = (TextView)rootView.findViewById(R.id.toolbar_title);
        // Takes its tab labels from the adapter's getPageTitle, so it shows tabNames alongside the
        // MagicIndicator above.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPager(){
        // A limit of 2 with only two pages keeps both list fragments alive, so switching tabs does
        // not re-create them.
        viewPager.setOffscreenPageLimit(2);
        // Both tabs use the same fragment class and differ only in type: 1 for the hot list, 2 for
        // the newest, each carrying actId.
        Fragment hotFragment = new MicroVideoHallFragment3();
        Bundle bundle = new Bundle();
        bundle.putInt("actid",actId);
        bundle.putInt("type",1);
        hotFragment.setArguments(bundle);

        Fragment newFragment = new MicroVideoHallFragment3();
        Bundle newFragmentBundle = new Bundle();
        newFragmentBundle.putInt("actid",actId);
        newFragmentBundle.putInt("type",2);
        newFragment.setArguments(newFragmentBundle);
        // Clearing first keeps the shared list at exactly two entries if setupPager runs again.
        fragments.clear();
        fragments.add(hotFragment);
        fragments.add(newFragment);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getChildFragmentManager(),fragments,tabNames);
        viewPager.setAdapter(tabPagerAdapter);
    }

    /**
     * Pager adapter over a fragment list and a parallel titles array; position indexes both, so
     * titles needs at least as many entries as fragments.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {
        protected List<Fragment> fragments;
        protected String[] titles;

        public TabPagerAdapter(FragmentManager fm) {
            this(fm, null, null);
        }

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
            super(fm);
            // A null list becomes an empty one, so the null checks below matter only if the field
            // is later set to null.
            this.fragments = fragments == null ? new ArrayList<Fragment>() : fragments;
            this.titles = titles;
        }

        /**
         * Appends to the list, creating it first when it is null.
         */
        public void addFragment(Fragment fragment) {
            if (hasNoFragments()) {
                this.fragments = new ArrayList<Fragment>();
            }
            this.fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            // Example: with the two fragments from setupPager, getCount is 2 and position 1
            // returns the type 2 fragment.
            if (hasNoFragments()) {
                return null;
            } else {
                return this.fragments.get(position);
            }
        }

        @Override
        public int getCount() {
            if (hasNoFragments()) {
                return 0;
            } else {
                return this.fragments.size();
            }
        }

        public boolean hasNoFragments() {
            return this.fragments == null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

    }



}
