/*
 * A two-tab emotion-picker panel. Page 0 of a ViewPager is a pull-to-refresh grid of recommended
 * emotions, and the later pages split the user's bookmarked emotions into grids of ten. init
 * builds the tabs, tips and pager. initRecommend then puts the recommend page at index 0 and
 * requests its data, and loadMinePages builds or refreshes the bookmark pages from an asynchronous
 * callback. pageViews is the page list behind the pager adapter, and changes to it are followed by
 * notifyPagesChanged. Taps, long presses and touch releases on any grid are reported to the host
 * through an OnDoutuClickListener.
 */
package com.ixvavel.sixninexiu.view;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.doutu.sdk.net.module.Emotion;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.EmotionAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.fragment.ShopFragment;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.indicator.CirclePageIndicator;
import com.ixvavel.sixninexiu.thridfunc.doutu.DoutuHelper;
import com.ixvavel.sixninexiu.thridfunc.doutu.callback.PicsCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 斗图布局
 */
public class NsDoutuLayout extends FrameLayout implements View.OnClickListener {

    private Context context;
    private ViewPager viewPager;
    private View recommendTab;
    private View mineTab;
    private View pullTips;
    private View optTips;
    private View recommendView;
    private View buyGuide;
    private PtrClassicFrameLayout refreshLayout;
    private OnDoutuClickListener clickListener;
    /**
     * Starts from the stored first-use flag and is cleared once the pull tip is dismissed.
     */
    private boolean guideShown = false;

    /**
     * Index 0 holds the recommend page once initRecommend runs; bookmark grids or the empty page
     * are appended after it.
     */
    private List<View> pageViews = new ArrayList<>();
    private FacePagerAdapter emotionAdapter;
    private EmotionAdapter recommendAdapter;
    /**
     * Compared with DoutuHelper.ticket; on a match the loaded bookmark list is emptied.
     */
    private static final String cacheKey = "hjVcXPRr5gn2WrBdc59ND7";
    /**
     * Starts at 0, so the first non-empty bookmark load always builds pages, and a load whose
     * count is unchanged skips rebuilding.
     */
    private int lastCount;  // 记录上一次收藏表情的数量
    private CirclePageIndicator pageIndicator;

    public NsDoutuLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public NsDoutuLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NsDoutuLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // The stored first-use flag decides whether the pull and operation tips appear later.
        guideShown = UserConfig.getInstance().isFirstDoutu();
        DoutuHelper.init(ZalvoTiaApplication.mApp);
        View rootView = View.inflate(getContext(), R.layout.ns_doutu_layout, this);
        recommendTab = rootView.findViewById(R.id.tv_tab_recommend);
        mineTab = rootView.findViewById(R.id.tv_tab_mine);
        recommendTab.setOnClickListener(this);
        recommendTab.setSelected(true);
        mineTab.setOnClickListener(this);

        buyGuide = rootView.findViewById(R.id.ll_doutu_buy_guid);
        refreshBuyGuide();
        TextView tips = (TextView) rootView.findViewById(R.id.tv_doutu_bug_guid_tips);
        tips.setText(new SpannableStringBuilder("立即购买斗图卡开斗，成为瞩目的焦点吧！"));
        rootView.findViewById(R.id.tv_doutu_buy).setOnClickListener(this);

        pullTips = rootView.findViewById(R.id.tv_doutu_pull_tips);
        optTips = rootView.findViewById(R.id.tv_doutu_opt_tips);
        optTips.setOnClickListener(this);

        viewPager = (ViewPager) rootView.findViewById(R.id.vp_doutu_content);
        pageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.ns_doutu_indicator);
        pageIndicator.setIndicatorStartIndex(1);
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 selects the recommend tab and any other page selects the mine tab, which
                // keeps the tabs in step with swipes.
                if (position == 0)
                    setSelectTab(1);
                else setSelectTab(2);

                // Reaching page 1 reloads bookmarks in refresh mode, so a changed bookmark count
                // shows up when the user returns to the first bookmark page.
                if (position == 1) loadMinePages(true);
                // The pull tip shows on the recommend page only while the first-use flag is set
                // and the buy guide is hidden; otherwise it is hidden.
                if (guideShown && position == 0 && buyGuide.getVisibility() == GONE)
                    pullTips.setVisibility(VISIBLE);
                else if (pullTips.getVisibility() == VISIBLE) pullTips.setVisibility(GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 初始化viewpager
        emotionAdapter = new FacePagerAdapter(pageViews);
        viewPager.setAdapter(emotionAdapter);
        pageIndicator.setViewPager(viewPager);
        // Recommend is set up before bookmarks load, so it sits at index 0 and bookmark pages
        // start at index 1.
        initRecommend();
        loadMinePages(false);
    }

    private void initRecommend() {
        recommendAdapter = new EmotionAdapter(getContext());
        recommendView = View.inflate(getContext(), R.layout.mb_liveroom_doutu_recommend, null);
        refreshLayout = (PtrClassicFrameLayout) recommendView.findViewById(R.id.ptr_doutu_recommend);
        refreshLayout.setLoadMoreEnable(false);
        refreshLayout.setAutoLoadMoreEnable(true);
        refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
            }
        });

        // Only this pull-to-refresh handler requests new recommend data.
        refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull hides the pull tip and clears the first-use flag before fetching.
                dismissPullTips();
                getDoutuRecommend();
            }
        });

        // 设置刷新头部的刷新点
        refreshLayout.setRatioOfHeaderHeightToRefresh(0.2f);

        GridView gridView = (GridView) recommendView.findViewById(R.id.gv_doutu);
        gridView.setAdapter(recommendAdapter);
        setGridViewClick(gridView);
        if (pageViews != null) {
            // Inserted at index 0 so the recommend page is the pager's first page and matches tab
            // 1.
            pageViews.add(0, recommendView);
            notifyPagesChanged();
        }
        getDoutuRecommend();
    }

    private void notifyPagesChanged() {
        if (emotionAdapter != null) emotionAdapter.notifyDataSetChanged();
    }

    private void getDoutuRecommend() {
        LogUtil2.d("getDoutuRecommend ----- ");
        DoutuHelper.recommend(new PicsCallback() {
            @Override
            public void onSuccess(List<Emotion> list) {
                // Refresh ends in every callback, so the pull header does not stay open.
                if (refreshLayout != null) refreshLayout.refreshComplete();
                if (list != null && recommendAdapter != null) {
                    // At most ten emotions are shown: a list of 25 is cut to its first 10, and a
                    // list of 7 is used as is.
                    List<Emotion> data = list.size() > 10 ? list.subList(0, 10) : list;
                    recommendAdapter.setEmotions(data);
                    recommendAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public void onNoData() {
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "抱歉，暂无数据！");
                if (refreshLayout != null) refreshLayout.refreshComplete();
            }

            @Override
            public void onError(Throwable throwable, int i) {
                if (refreshLayout != null) refreshLayout.refreshComplete();
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "抱歉，服务器异常！");
            }
        });
    }

    /**
     * 加载收藏表情并分页
     */
    private void loadMinePages(final boolean fresh) {
        // With fresh=false, one grid is built per ten bookmarks and their ids are cached in the
        // background. With fresh=true, existing pages are reused or extended. Nothing is rebuilt
        // when the count equals lastCount, and an empty result adds the empty page only while the
        // recommend page is alone.
        DoutuHelper.loadBookmarks(new PicsCallback() {
            @Override
            public void onSuccess(List<Emotion> list) {
                if (list == null) return;
                // When the helper's ticket equals cacheKey, the list is treated as empty.
                if (TextUtils.equals(DoutuHelper.ticket, cacheKey)) list.clear();
                if (list.size() > 0) {
                    if (lastCount != list.size()) {
                        if (fresh) {  // 更新已有分页的数据
                            int pages = pageViews.size();
                            // pages-1 is the number of bookmark pages now present; if the new
                            // count needs the same number, each existing grid just gets its new
                            // slice.
                            if (pageCount(list.size()) == pages - 1) {
                                for (int i = 1; i < pages; i++) {
                                    Object tag = pageViews.get(i).getTag();
                                    // An untagged page has no adapter to update and is skipped.
                                    if (tag == null) continue;
                                    EmotionAdapter adapter = (EmotionAdapter) tag;
                                    List<Emotion> data;
                                    // Page i (counting from 1) gets items from (i-1)*10, up to ten
                                    // of them: with 23 bookmarks, page 3 gets items 20 to 22.
                                    int start = (i - 1) * 10;
                                    int end = list.size() - start > 10 ? start + 10 : list.size();
                                    data = list.subList(start, end);
                                    adapter.setEmotions(data);
                                }
                            } else {
                                // Otherwise new grids are appended until pageCount bookmark pages
                                // follow the recommend page; for example, 23 bookmarks with one
                                // existing page adds two grids. Every bookmark page is then
                                // refilled.
                                for (int j = pages - 1; j < pageCount(list.size()); j++) {
                                    GridView gridView = (GridView) View.inflate(context, R.layout.mb_liveroom_doutu_gridview, null);
                                    EmotionAdapter adapter = new EmotionAdapter(context);
                                    gridView.setAdapter(adapter);
                                    setGridViewClick(gridView);
                                    gridView.setTag(adapter);
                                    pageViews.add(gridView);
                                }
                                for (int i = 1; i <= pageCount(list.size()); i++) {
                                    Object tag = pageViews.get(i).getTag();
                                    if (tag == null) continue;
                                    EmotionAdapter adapter = (EmotionAdapter) tag;
                                    List<Emotion> data;
                                    int start = (i - 1) * 10;
                                    int end = list.size() - start > 10 ? start + 10 : list.size();
                                    data = list.subList(start, end);
                                    adapter.setEmotions(data);
                                }
                            }
                        } else {
                            // First load: one new grid per group of ten, each given its slice and
                            // appended after the pages that already exist.
                            for (int i = 0; i < pageCount(list.size()); i++) {
                                GridView gridView = (GridView) View.inflate(context, R.layout.mb_liveroom_doutu_gridview, null);
                                EmotionAdapter adapter = new EmotionAdapter(context);
                                gridView.setAdapter(adapter);
                                setGridViewClick(gridView);
                                gridView.setTag(adapter);
                                List<Emotion> data;
                                int start = i * 10;
                                int end = list.size() - start > 10 ? start + 10 : list.size();
                                data = list.subList(start, end);
                                adapter.setEmotions(data);
                                pageViews.add(gridView);
                            }
                            // Bookmark ids are recorded in the app-wide cache off the main thread.
                            new MineDataTask().execute(list);
                        }
                        // Remembering the count lets the next load skip work when nothing was
                        // added or removed.
                        lastCount = list.size();
                    }
                } else if (pageViews != null && pageViews.size() == 1) showEmptyPage();
                // The pager is notified after each non-null result, even when no page changed.
                notifyPagesChanged();
            }

            @Override
            public void onNoData() {
                // The empty page is added only while the recommend page is alone, so existing
                // bookmark pages stay.
                if (pageViews != null && pageViews.size() == 1) {
                    showEmptyPage();
                    notifyPagesChanged();
                }
            }

            @Override
            public void onError(Throwable throwable, int i) {
                // The error toast depends on the app-wide flag; the empty-page fallback does not.
                if (ZalvoTiaApplication.isShowDouTu) {
                    ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "抱歉，图片服务器异常！");
                }
                if (pageViews != null && pageViews.size() == 1) {
                    showEmptyPage();
                    notifyPagesChanged();
                }
            }
        });
    }

    private int pageCount(int size) {
        // Rounds size/10 up: 20 gives 2, 21 gives 3, 0 gives 0.
        return size % 10 == 0 ? size / 10 : size / 10 + 1;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_tab_recommend:
                // Tab taps move the pager and set the tab state directly; page 1 is the first
                // bookmark page.
                viewPager.setCurrentItem(0);
                setSelectTab(1);
                break;
            case R.id.tv_tab_mine:
                viewPager.setCurrentItem(1);
                setSelectTab(2);
                break;
            case R.id.tv_doutu_buy:
                Intent intent = new Intent(context, SubPageActivity.class);
                intent.putExtra("CLASSFRAMENT", ShopFragment.class);
                // The shop fragment class and a page index are passed as extras to the sub-page
                // activity.
                intent.putExtra("toPage", 3);
                context.startActivity(intent);
                StatsTracker.recordEventAndSend("90051");
                return;
            case R.id.tv_doutu_opt_tips:
                // Tapping the operation tip swaps it for the pull tip.
                optTips.setVisibility(GONE);
                pullTips.setVisibility(VISIBLE);
                break;
        }
    }

    private void setSelectTab(int position) {
        // Position 1 selects the recommend tab; any other value selects the mine tab.
        recommendTab.setSelected(position == 1);
        mineTab.setSelected(position != 1);
    }

    public void refreshBuyGuide() {
        // The buy guide is hidden only when a user is known and their picture state is 1;
        // otherwise, including when there is no user, it is shown.
        if (buyGuide != null)
            if (ZalvoTiaApplication.mUserBase != null && ZalvoTiaApplication.mUserBase.getPictureState() == 1)
                buyGuide.setVisibility(GONE);
            else
                buyGuide.setVisibility(VISIBLE);
    }

    public void dismissPullTips() {
        // Clears the stored first-use flag so the tips stop appearing later, and hides the pull
        // tip.
        if (guideShown || pullTips.getVisibility() == VISIBLE) {
            guideShown = false;
            UserConfig.getInstance().setFirstDoutu(guideShown);
            pullTips.setVisibility(GONE);
        }
    }

    /**
     * 刷新购买引导和操作提示
     */
    public void refreshTips() {
        refreshBuyGuide();
        // The operation tip reappears only while the first-use flag is still set.
        if (guideShown) {
            optTips.setVisibility(VISIBLE);
        }
    }

    public void setOnDoutuClickLinsener(OnDoutuClickListener listener) {
        clickListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Both UP and CANCEL report a release, so the host learns when a gesture ends whether or
        // not it was cancelled; the event is then dispatched normally.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                LogUtil2.d("ACTION_CANCEL -------------");
                if (clickListener != null) clickListener.onTouchRelease();
                break;
            case MotionEvent.ACTION_UP:
                LogUtil2.d("up -------------");
                if (clickListener != null) clickListener.onTouchRelease();
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    public void setGridViewClick(GridView gridView) {
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press is consumed only when a listener exists; otherwise it returns false
                // and the press is left unhandled.
                if (clickListener != null) {
                    // The item is looked up through the grid's own adapter, so the same listener
                    // serves every page.
                    EmotionAdapter adapter = (EmotionAdapter) parent.getAdapter();
                    Emotion emotion = (Emotion) adapter.getItem(position);
                    clickListener.onEmotionLongPress(emotion.getUrl(), view);
                    return true;
                }
                return false;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    EmotionAdapter adapter = (EmotionAdapter) parent.getAdapter();
                    Emotion emotion = (Emotion) adapter.getItem(position);
                    // Passes the emotion's url and id, then its height before its width.
                    clickListener.onEmotionSelected(emotion.getUrl(), emotion.getId(), emotion.getSize().getHeight(), emotion.getSize().getWidth());
                }
            }
        });
    }

    public void showEmptyPage() {
        // Builds a page whose grid has an empty adapter and an empty view, so the empty image
        // shows; it is tagged like the bookmark grids and appended to pageViews.
        View rootView = View.inflate(context, R.layout.mb_liveroom_doutu_gridview_have_nodata, null);
        GridView gridView = (GridView) rootView.findViewById(R.id.gv_doutu);
        View emptyView = rootView.findViewById(R.id.iv_emptyview);
        EmotionAdapter adapter = new EmotionAdapter(context);
        gridView.setAdapter(adapter);
        gridView.setEmptyView(emptyView);
        setGridViewClick(gridView);
        rootView.setTag(adapter);
        pageViews.add(rootView);
    }

    public interface OnDoutuClickListener {

        void onEmotionSelected(String url, int id, int height, int width);

        void onEmotionLongPress(String url, View view);

        void onTouchRelease();
    }

    /**
     * Background task that marks each given emotion id as true in the app-wide bookmark cache;
     * only the first list passed in is used.
     */
    class MineDataTask extends AsyncTask<List<Emotion>, Object, Object> {

        @Override
        protected Object doInBackground(List<Emotion>[] params) {
            return cacheEmotions(params);
        }

        protected Void cacheEmotions(List<Emotion>... lists) {
            List<Emotion> emotions = lists[0];
            for (Emotion emotion : emotions) {
                ZalvoTiaApplication.mMineDouTuCache.put(emotion.getId(), true);
            }
            LogUtil2.d("HandlerMineDataTask --exe ------");
            return null;
        }
    }
}
