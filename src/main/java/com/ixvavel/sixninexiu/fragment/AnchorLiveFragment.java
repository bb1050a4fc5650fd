/*
 * Shows the logged-in anchor's live summary. A header above an ExpandableListView holds the level
 * icons, upgrade progress, exchangeable coins, today's live hours and this month's live days. The
 * list below holds the guard and fan groups. One request fills both the header and the list, and
 * it runs when the view is first built and again on each pull-to-refresh. The refresh flag passed
 * to loadLiveInfo decides whether the full-screen loading view or the pull indicator shows
 * progress. The view tree is built once and reused when the view is recreated.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.SuperFansAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorLiveInfo;
import com.ixvavel.sixninexiu.bean.AnchorLiveResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.MyRoundCornerProgressBar;

import org.apache.http.Header;

public class AnchorLiveFragment extends Fragment {

    private View rootView;

    private PtrClassicFrameLayout refreshLayout;
    private ExpandableListView expandList;
    private View loadingView;

    private SuperFansAdapter adapter;

    private View headerView;
    private TextView levelEnterView;

    private static final long TIMEOUT_SECONDS = 30;
    private static final int MAX_RETRY = 2;
    private static final int PAGE_SIZE = 20;

    private NSHttpClient httpClient;
    private TextView exchangeTipView;
    private TextView todayLiveView;
    private TextView monthLiveView;

    private TextView titleView;

    private ImageView levelIcon;
    private ImageView nextLevelIcon;
    private MyRoundCornerProgressBar levelProgress;
    private TextView progressTips;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        httpClient = NSHttpClient.getInstance();
        // Sets an 8000 timeout on the client object returned by getInstance, which every later
        // request through it uses.
        httpClient.setTimeout(8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views, listeners and the first load are set up only once, because rootView is kept
        // between view creations.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.anchor_mylive_fragment_layout, container, false);
            refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            expandList = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
            loadingView = rootView.findViewById(R.id.loading_layout);
            initTitleBar(rootView);
            // The header is added before any adapter is set, since older Android versions reject
            // addHeaderView after setAdapter on a ListView.
            headerView = inflater.inflate(R.layout.anchor_mylive_head, null);
            levelEnterView = (TextView) headerView.findViewById(R.id.level_enter);
            levelIcon = (ImageView) headerView.findViewById(R.id.anchor_level);
            nextLevelIcon = (ImageView) headerView.findViewById(R.id.anchor_nextlevel);
            levelProgress = (MyRoundCornerProgressBar) headerView.findViewById(R.id.pb_anchor_uplevel_progress);
            progressTips = (TextView) headerView.findViewById(R.id.tv_progress_tips);
            exchangeTipView = (TextView) headerView.findViewById(R.id.tv_jiudian);
            todayLiveView = (TextView) headerView.findViewById(R.id.today_live_time);
            monthLiveView = (TextView) headerView.findViewById(R.id.month_live_time);
            expandList.addHeaderView(headerView);
            // The first load uses refresh=false, so the full-screen loading view is shown instead
            // of the pull indicator.
            loadLiveInfo(false);
            levelEnterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubPageActivity.class);
                    // The LevelExplainFragment Class object travels as a Serializable extra under
                    // the "CLASSFRAMENT" key.
                    intent.putExtra("CLASSFRAMENT",
                            LevelExplainFragment.class);
                    getActivity().startActivity(intent);
                }
            });

            refreshLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A pull triggers a refresh load. onSuccess or onFailure later calls
                    // refreshComplete to end the pull indicator.
                    loadLiveInfo(true);
                }
            });
        }
        return rootView;
    }


    private void initTitleBar(View rootView) {
        titleView = (TextView) rootView.findViewById(R.id.title);
        titleView.setText("我的直播");
        rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
        rootView.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    private void loadLiveInfo(final boolean refresh) {
        // Turns off URL encoding on the client object before the request is built. The setting
        // stays on that object after this call.
        httpClient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // Requires a logged-in user: mUserBase is dereferenced with no null check.
        params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
        httpClient.get("http://api.liveshow.example/dynamic/mylive/getMylive", params, new BaseJsonHttpResponseHandler<AnchorLiveResult>() {
            @Override
            protected AnchorLiveResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                LogUtil2.d("AnchorMyLiveFragment", "getChannelData --- " + rawJsonData);
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, AnchorLiveResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    // On malformed JSON the user is told here. The null result then makes
                    // onSuccess return after it clears the loading state.
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                    return null;
                }
            }

            @Override
            public void onStart() {
                super.onStart();
                // During a pull-to-refresh the pull header already shows progress, so the
                // full-screen loading view stays hidden.
                if (refresh) {
                    loadingView.setVisibility(View.GONE);
                } else {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorLiveResult response) {
                // Ends whichever progress indicator onStart chose.
                if (refresh) {
                    refreshLayout.refreshComplete();
                } else {
                    loadingView.setVisibility(View.GONE);
                }
                if (response == null) {
                    return;
                }
                if (response.getCode() == 200) {
                    if (response.getData() == null) {
                        ToastUtils.showToast(getActivity(), "暂无数据");
                        return;
                    }
                    // 绑定数据
                    bindLiveInfo(response.getData());
                    // Each successful load builds a new adapter from the reply's guard list and
                    // room fans, replacing the previous one.
                    adapter = new SuperFansAdapter(getActivity(), response.getData().getGuardList(), response.getData().getRoomFans());
                    expandList.setAdapter(adapter);
                    expandList.setGroupIndicator(null);
                    // 展开子列表
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        expandList.expandGroup(i);
                    }
                    expandList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });
                } else {
                    ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorLiveResult errorResponse) {
                // A failed load resets both indicators, whatever the refresh flag was, and shows
                // no message.
                refreshLayout.refreshComplete();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    public void bindLiveInfo(AnchorLiveInfo liveInfo) {

        // Without credit level data the level icons, tips and progress keep their previous values.
        if (liveInfo.getCreditLevel() != null) {
            // Appending "" turns the numeric level into the String key that setAnchorLevelIcon
            // takes.
            CommonUtils.setAnchorLevelIcon(liveInfo.getCreditLevel().getLivelevel() + "", levelIcon);
            CommonUtils.setAnchorLevelIcon(liveInfo.getCreditLevel().getNextLivelevel() + "", nextLevelIcon);
            levelProgress = (MyRoundCornerProgressBar) headerView.findViewById(R.id.pb_anchor_uplevel_progress);
            // getResources() throws when the fragment is not attached to an Activity, so the tip
            // is set only while it is attached.
            if (isAdded()) {
                progressTips.setText(getResources().getString(R.string.anchor_short_experience, liveInfo.getCreditLevel().getNextLevelCredit()));
            }
            if (levelProgress != null) {
                // The int cast drops any fractional part of the rate, so a rate of 45.9 shows as
                // 45.
                levelProgress.setProgress((int) liveInfo.getCreditLevel().getLivelevelrate());
            }
        }

        // Raw values are shown with a unit suffix appended, with no formatting.
        exchangeTipView.setText(liveInfo.getCanExchangeTokencoin() + "九币");
        todayLiveView.setText(liveInfo.getDayLiveTimeLength() + "小时");
        monthLiveView.setText(liveInfo.getMonthLiveDay() + "天");
    }
    @Override
    public void onResume() {
        super.onResume();
        // StatsTracker page timing uses a fixed page name.
        StatsTracker.onPageStart("主播我的直播");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsTracker.onPageEnd("主播我的直播");
    }
}
