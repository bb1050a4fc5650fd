/*
 * Shows a pull-to-refresh grid of recommended emotion images fetched through DoutuHelper.
 * initDoutuRecommendView inflates the page, sets refresh to call getDoutuRecommend, and loads once
 * right away before adding the page to views. Results replace the EmotionAdapter's data, while
 * empty or failed responses only show a toast.
 */
package com.ixvavel.sixninexiu.activity;

import android.view.View;
import android.widget.GridView;

import com.doutu.sdk.net.module.Emotion;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.EmotionAdapter;
import com.ixvavel.sixninexiu.adapter.FacePagerAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.thridfunc.doutu.callback.PicsCallback;
import com.ixvavel.sixninexiu.thridfunc.doutu.DoutuHelper;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends BaseActivity {

    GridView mRecommendGv;
    EmotionAdapter mDoutuRecommendAdapter;
    PtrClassicFrameLayout ptrClassicFrameLayout;
    private FacePagerAdapter mDouTuAdapter;
    List<View> views = new ArrayList<View>();
    View vv = null;
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_test);
    }

    private void initDoutuRecommendView(){
        vv = View.inflate(this, R.layout.mb_liveroom_doutu_recommend, null);

        ptrClassicFrameLayout = (PtrClassicFrameLayout) vv.findViewById(R.id.ptr_doutu_recommend);
        // Load-more is turned off, and its handler only logs.
        ptrClassicFrameLayout.setLoadMoreEnable(false);
        ptrClassicFrameLayout.setAutoLoadMoreEnable(true);
        ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
            @Override
            public void loadMore() {
                LogUtil2.d("loadMore ---------------");
            }
        });
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //获取推荐
                LogUtil2.d("refresh ---------");
                getDoutuRecommend();
            }
        });

        mRecommendGv = (GridView) vv.findViewById(R.id.gv_doutu);
        mDoutuRecommendAdapter = new EmotionAdapter(this);
        mRecommendGv.setAdapter(mDoutuRecommendAdapter);

        // The first load is started without waiting for a pull.
        getDoutuRecommend();
        views.add(vv);
    }

    /**
     * 获取斗图推荐
     */
    private void getDoutuRecommend() {
        DoutuHelper.recommend(new PicsCallback() {
            @Override
            public void onSuccess(List<Emotion> pics) {
                // A null list or missing adapter returns silently, leaving earlier emotions on
                // screen.
                if (pics == null || mDoutuRecommendAdapter == null)
                    return;
                // Each success replaces the adapter's data rather than appending.
                mDoutuRecommendAdapter.setEmotions(pics);
                mDoutuRecommendAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNoData() {
                LogUtil2.d("推荐数据获取成功 -----  数据为空");
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "抱歉，暂无数据！");
            }

            @Override
            public void onError(Throwable e, int code) {
                LogUtil2.d("推荐数据获取失败-----  数据为空");
                // The error code is not inspected; every failure shows the same toast.
                ToastUtils.showShortToast(ZalvoTiaApplication.applicationContext, "抱歉，斗图服务器异常！");
            }
        });
    }

}
