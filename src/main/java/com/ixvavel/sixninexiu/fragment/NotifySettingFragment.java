/*
 * Builds the notification settings screen: checkboxes for the push time mode, sound, shock and
 * live messages, plus a load-more list of subscribed anchors fetched page by page. onCreateView
 * restores every checkbox from NotificationConfig before it attaches the shared
 * checkChangeListener, so restoring state writes nothing and makes no push calls. After that, each
 * toggle stores its value through NotificationConfig. The time, day and night boxes also turn the
 * push service on or off via PushManager. loadSubscribeList requests one page, appends its anchors
 * to anchorList behind a single AnchorAdapter, and advances pageIndex so the next load-more asks
 * for the following page.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.igexin.sdk.PushManager;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.FocusAnchorMsgSettingResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.config.NotificationConfig;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class NotifySettingFragment extends BaseFragment {
    private CheckBox timeCheckBox;
    private CheckBox dayCheckBox;
    private CheckBox nightCheckBox;
    private CheckBox soundCheckBox;
    private CheckBox shockCheckBox;
    private CheckBox liveMsgCheckBox;
    private LinearLayout liveMsgLayout;
    private View timeSettingLayout;
    private View loadingView;
    private TextView emptyView;
    private TextView titleView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView listView;
    private NotificationConfig settingsPrefs;
    /**
     * Backing list of the AnchorAdapter that is created on the first page. Later pages append to
     * this same list and call notifyDataSetChanged to show the new rows.
     */
    private List<AnchorInfo> anchorList = new ArrayList<AnchorInfo>();
    private AnchorAdapter anchorAdapter;
    /**
     * Next page number for load-more. It starts at 0, but the first load asks for page 0 directly.
     * After a non-empty page 0 it is 1, so the first load-more requests page 1.
     */
    private int pageIndex = 0;

    /**
     * One listener serves all six checkboxes and dispatches on the view id. Day and night act as
     * an exclusive pair: each branch sets the other box to the opposite state. CompoundButton only
     * calls back when the state actually changes, so that chain stops after one hop.
     */
    CompoundButton.OnCheckedChangeListener checkChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            switch (button.getId()) {
            case R.id.time_btn:
                // Forcing night off and day on triggers the pair chain. For example, with night
                // checked, setChecked(false) fires the night branch with false, which checks day.
                // The day branch then stores MODE_OFF and stops push, and its unchecking of night
                // fires nothing further. The direct calls below cover the case where the boxes
                // already hold that state and no callback fires.
                if (isChecked) {
                    timeSettingLayout.setVisibility(View.VISIBLE);
                    nightCheckBox.setChecked(false);
                    dayCheckBox.setChecked(true);
                    settingsPrefs.setMode(NotificationConfig.MODE_OFF);
                    PushManager pushManager = PushManager.getInstance();
                    pushManager.turnOffPush(getActivity()
                            .getApplicationContext());
                    pushManager.stopService(getActivity()
                            .getApplicationContext()); // 停止个推服务
                } else {
                    // Turning the time setting off stores mode 0, clears the silent period and
                    // turns push back on. The day and night boxes keep their state for the next
                    // time it is enabled.
                    settingsPrefs.setMode(NotificationConfig.MODE_ON);
                    PushManager pushManager = PushManager.getInstance();
                    pushManager.setSilentTime(getActivity()
                            .getApplicationContext(), 0, 0);
                    pushManager.turnOnPush(getActivity()
                            .getApplicationContext());
                    timeSettingLayout.setVisibility(View.GONE);
                }

                break;
            case R.id.night_btn:
                // The mode is stored as MODE_NIGHT_SILENT before setSilentTime is tried with 0 and
                // 8. If setSilentTime returns false, a toast is shown and the day box is checked.
                // The day branch then overwrites the mode with MODE_OFF and turns push off, and
                // the break skips the line after this block.
                if (isChecked) {
                    settingsPrefs.setMode(NotificationConfig.MODE_NIGHT_SILENT);
                    PushManager pushManager = PushManager.getInstance();
                    boolean res = pushManager
                            .setSilentTime(getActivity()
                                    .getApplicationContext(), 0, 8);
                    if (!res) {
                        CommonUtils.showToast("设置失败！");
                        dayCheckBox.setChecked(true);
                        break;
                    } else {
                        pushManager.turnOnPush(getActivity()
                                .getApplicationContext());
                    }
                }
                // Keeps the pair opposite: unchecking night checks day, and the day branch in turn
                // stores MODE_OFF.
                dayCheckBox.setChecked(!isChecked);
                break;

            case R.id.day_btn:
                if (isChecked) {
                    settingsPrefs.setMode(NotificationConfig.MODE_OFF);
                    PushManager pushManager = PushManager.getInstance();
                    pushManager.turnOffPush(getActivity()
                            .getApplicationContext());
                    pushManager.stopService(getActivity()
                            .getApplicationContext());
                }
                // Unchecking day stores nothing in its own branch. It is checking night through
                // this line that switches the mode to MODE_NIGHT_SILENT and sets the silent time.
                nightCheckBox.setChecked(!isChecked);
                break;

            case R.id.sound_btn:
                settingsPrefs.setSoundEnabled(isChecked);
                break;
            case R.id.shock_btn:
                settingsPrefs.setShockEnabled(isChecked);
                break;
            case R.id.livemsg_btn:
                setLiveMsgEnabled(isChecked);
                break;
            default:
                break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("通知管理");
        view.findViewById(R.id.left_btn).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().finish();
                        }
                    }
                });
        view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        // The switch below and the listener both use these boxes and timeSettingLayout, so all of
        // them must be looked up before either runs.
        timeCheckBox = (CheckBox) view.findViewById(R.id.time_btn);
        nightCheckBox = (CheckBox) view.findViewById(R.id.night_btn);
        dayCheckBox = (CheckBox) view.findViewById(R.id.day_btn);
        soundCheckBox = (CheckBox) view.findViewById(R.id.sound_btn);
        shockCheckBox = (CheckBox) view.findViewById(R.id.shock_btn);
        liveMsgCheckBox = (CheckBox) view.findViewById(R.id.livemsg_btn);
        liveMsgLayout = (LinearLayout) view
                .findViewById(R.id.ll_livemsg_content);
        loadingView = view.findViewById(R.id.loading_layout);
        emptyView = (TextView) view.findViewById(R.id.tv_nodata);
        emptyView.setVisibility(View.GONE);

        refreshLayout = (PtrClassicFrameLayout) view
                .findViewById(R.id.ptrpFrameLayout);

        listView = (ListView) view.findViewById(R.id.listview);
        // Load-more asks for pageIndex. That index only grows after a page returns data; an empty
        // page ends load-more.
        refreshLayout.setLoadMoreEnable(true);
        refreshLayout
                .setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                    @Override
                    public void loadMore() {
                        loadSubscribeList(pageIndex);
                    }
                });

        // 禁用下拉刷新，只保留加载更多
        refreshLayout.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                return false;
            }
        });
        timeSettingLayout = view.findViewById(R.id.time_setting_layout);

        // Restores the time mode into the boxes. MODE_ON unchecks time and hides its section,
        // while the other two modes check the time box and the matching day or night box.
        // Listeners are attached only after this, so these setChecked calls run no branch of
        // checkChangeListener. A mode matching none of the three cases leaves every box at its
        // layout default.
        settingsPrefs = new NotificationConfig(getActivity());
        switch (settingsPrefs.getMode()) {
        case NotificationConfig.MODE_ON: // All Day
            timeCheckBox.setChecked(false);
            timeSettingLayout.setVisibility(View.GONE);
            break;

        case NotificationConfig.MODE_NIGHT_SILENT: // Night
            timeCheckBox.setChecked(true);
            nightCheckBox.setChecked(true);
            break;

        case NotificationConfig.MODE_OFF: // Day
            timeCheckBox.setChecked(true);
            dayCheckBox.setChecked(true);
            break;
        default:
            break;
        }
        soundCheckBox.setChecked(settingsPrefs.isSoundEnabled());
        shockCheckBox.setChecked(settingsPrefs.isShockEnabled());
        liveMsgCheckBox.setChecked(settingsPrefs.isLiveMsgEnabled());
        // At startup a disabled live message area is made INVISIBLE, which keeps its space.
        // Toggling later through setLiveMsgEnabled(false) uses GONE instead.
        if (!settingsPrefs.isLiveMsgEnabled()) {
            liveMsgLayout.setVisibility(View.INVISIBLE);
        }

        timeCheckBox.setOnCheckedChangeListener(checkChangeListener);
        nightCheckBox.setOnCheckedChangeListener(checkChangeListener);
        dayCheckBox.setOnCheckedChangeListener(checkChangeListener);
        soundCheckBox.setOnCheckedChangeListener(checkChangeListener);
        shockCheckBox.setOnCheckedChangeListener(checkChangeListener);
        liveMsgCheckBox.setOnCheckedChangeListener(checkChangeListener);

        // The first load requests page 0 explicitly; pageIndex is read only by the load-more
        // handler.
        loadSubscribeList(0);
        return view;
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.notify_setting_layout, null);
    }

    @Override
    public String getFragmentTag() {
        return "消息设置";
    }

    /**
     * Shows the live message content only while enabled and saves the choice through
     * NotificationConfig.
     */
    private void setLiveMsgEnabled(boolean enabled) {
        liveMsgLayout.setVisibility(enabled ? View.VISIBLE : View.GONE);
        settingsPrefs.setLiveMsgEnabled(enabled);
    }

    /**
     * Requests one page of subscribed anchors and branches on page in the callbacks. Page 0 builds
     * the adapter or shows the empty text. Later pages append anchors or end load-more.
     */
    public void loadSubscribeList(final int page) {
        NSHttpClient httpClient = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("page", page);
        httpClient.get("http://api.liveshow.example/user/getPushSubscribeList", params,
                new BaseJsonHttpResponseHandler<FocusAnchorMsgSettingResultInfo>() {

                    @Override
                    public void onStart() {
                        // Only the first page uses the full loading view; load-more pages hide it
                        // instead.
                        if (page == 0) {
                            loadingView.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                        }
                        super.onStart();
                    }

                    @Override
                    protected FocusAnchorMsgSettingResultInfo parseResponse(
                            String rawJsonData, boolean isFailure) {
                        // Returns null after a toast when the JSON cannot be parsed. onSuccess
                        // then receives null and returns early, after clearing the loading and
                        // load-more state.
                        Gson gson = new GsonBuilder().create();
                        FocusAnchorMsgSettingResultInfo info = null;

                        try {
                            info = gson.fromJson(rawJsonData,
                                    FocusAnchorMsgSettingResultInfo.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                        }
                        return info;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable, String rawJsonData,
                            FocusAnchorMsgSettingResultInfo errorResponse) {
                        // Completes load-more with true, so load-more stays enabled. A retry asks
                        // for the same pageIndex, because it only grows on a successful, non-empty
                        // page.
                        if (refreshLayout != null) {
                            refreshLayout.loadMoreComplete(true);
                        }
                        loadingView.setVisibility(View.GONE);
                        ToastUtils.showToast(getActivity(), "网络异常，请求数据失败");
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            String rawJsonData,
                            FocusAnchorMsgSettingResultInfo response) {
                        // The loading and load-more state are reset before any check, so a null
                        // response or an error code still clears them.
                        loadingView.setVisibility(View.GONE);
                        if (refreshLayout != null) {
                            refreshLayout.loadMoreComplete(true);
                        }
                        if (response == null) {
                            return;
                        }
                        if (response.getCode() == 200) {
                            // 加载成功如果加载无数据则展示空布局
                            if (response.getData() != null
                                    && response.getData().size() > 0) {
                                refreshLayout.setVisibility(View.VISIBLE);
                                // Counts pages that returned data. For example, after pages 0 and
                                // 1 both return anchors, pageIndex is 2, which is the page the
                                // next load-more requests.
                                pageIndex ++;
                                if (page == 0) {
                                    // The first page creates the adapter over the shared
                                    // anchorList; later pages reuse it.
                                    anchorList.addAll(response.getData());
                                    anchorAdapter = new AnchorAdapter(getActivity(),
                                            anchorList);
                                    listView.setAdapter(anchorAdapter);
                                } else {
                                    // 加载更多---刷新数据
                                    if (anchorList != null) {
                                        anchorList.addAll(response.getData());
                                        anchorAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // An empty first page swaps the list for the empty text. An empty
                                // later page shows a toast and ends load-more.
                                if (page == 0) {
                                    refreshLayout.setVisibility(View.GONE);
                                    emptyView.setVisibility(View.VISIBLE);
                                } else {
                                    ToastUtils.showToast(getActivity(), "没有更多数据");
                                    refreshLayout.loadMoreComplete(false);
                                }

                            }
                        } else {
                            // Any code other than 200 shows the code followed directly by the
                            // message text. For example, code 500 gives 错误值：500 with the server
                            // message appended.
                            ToastUtils.showToast(getActivity(),
                                    "错误值：" + response.getCode()
                                            + response.getMessage());
                        }

                    }
                });
        // Sets a timeout of 8 * 1000 = 8000 on the client returned by getInstance. This call comes
        // after get has already been issued for this page.
        httpClient.setTimeout(8 * 1000);
    }

}
