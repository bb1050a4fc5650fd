/*
 * Shows a paged, pull-to-refresh list of deluxe rooms and, when a room is picked, asks the server
 * whether it needs a password before entering. onCreateView builds the views once and loads page
 * 0. Load-more asks for page pageIndex, and pull-down refresh asks for page 0 again. Each
 * successful response adds its rows to anchorList, which DeluxeRoomAdapter shows, and moves
 * pageIndex forward. messageHandler is handed to the adapter, and a message with what 1000
 * carrying an AnchorInfo starts enterRoom. enterRoom opens either EnterRoomInputPwdActivity or the
 * live room.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.EnterRoomInputPwdActivity;
import com.ixvavel.sixninexiu.adapter.DeluxeRoomAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.DeluxeRoomGetPwdResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.InfoParser;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DeluxeRoomListFragment extends BaseFragment {

    /**
     * Cached root view. onCreateView inflates and wires everything only while this is null, so a
     * recreated view reuses the same widgets and does not load again.
     */
    private View rootView;
    private PtrClassicFrameLayout refreshLayout;
    private ListView roomListView;
    private String tagName;
    private View loadingLayout;
    /**
     * Created only when an activity is attached, so it may be null. It is passed to the adapter
     * and dismissed by both enterRoom callbacks, which null-check it.
     */
    protected Dialog loadingDialog;
    /**
     * The same list object is given to every DeluxeRoomAdapter built here. Appending to it and
     * then calling notifyDataSetChanged is how later pages appear.
     */
    private List<AnchorInfo> anchorList = new ArrayList<AnchorInfo>();
    /**
     * Page number that the next load-more requests. It starts at 0, becomes 1 after the first
     * successful page, and is reset to 0 by a refresh before being incremented again.
     */
    private int pageIndex = 0;
    private TextView titleView;
    private DeluxeRoomAdapter roomAdapter;
    private static final long REFRESH_INTERVAL = 30;
    private static final int MAX_ROOMS = 20;
    private static final int PAGE_SIZE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden on the host activity's window while this list is shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = super.onCreateView(inflater, container, savedInstanceState);

            refreshLayout = (PtrClassicFrameLayout) rootView
                    .findViewById(R.id.ptrpFrameLayout);
            roomListView = (ListView) rootView.findViewById(R.id.listview);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            if (getActivity() != null) {
                loadingDialog = CommonUtils.createLoadingDialog(getActivity(),
                        "获取房间信息……", false);
            }


            titleView = (TextView) rootView.findViewById(R.id.title);
            titleView.setText("豪华房");

            rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
            // The back button closes the host activity. The null check covers clicks arriving
            // after the fragment is detached.
            rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });

            View topSplitView = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
            // The header is added here, before handleSuccess first calls setAdapter. Older Android
            // ListView versions require headers to be added before an adapter is set.
            roomListView.addHeaderView(topSplitView);

            refreshLayout.setLoadMoreEnable(true);
            // The first load uses needShow false and page 0, so onStart shows loadingLayout until
            // a response arrives.
            loadRooms(false, 0);
            refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    // 加载更多
                    loadRooms(false, pageIndex);
                }
            });

            /**
             * 下拉刷新拉出
             */
            refreshLayout.setPtrHandler(new PtrDefaultHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // A refresh passes needShow true, so onStart hides loadingLayout and
                    // handleSuccess replaces the list instead of appending.
                    loadRooms(true, 0);
                }
            });

        }
        return rootView;
    }

    /**
     * needShow true means a pull-to-refresh: handleSuccess then resets pageIndex and clears
     * anchorList before adding the parsed rows. page is sent as the "page" request parameter.
     */
    private void loadRooms(final boolean needShow, final int page) {
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("tag", "tag");
        params.put("index", "99");
        params.put("sorttype", 1);
        params.put("page", page);
        params.put("os", 0);


        client.get("http://www.liveshow.example/ajax/index/getroomsbytag",
                params, new BaseJsonHttpResponseHandler() {
                    // Buffer for this request only. Every loadRooms call builds a new handler, so
                    // rows from separate requests never mix before handleSuccess copies them.
                    private final List<AnchorInfo> parsedRooms = new ArrayList<AnchorInfo>();

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Traced cases: the first load (false, 0) shows the loading layout, a
                        // refresh (true, 0) hides it, and load-more (false, n > 0) leaves it as it
                        // is.
                        if (page == 0) {
                            if (!needShow) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        if (needShow) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected Object parseResponse(String rawJsonData,
                                                   boolean isFailure) throws Throwable {
                        // 解析房间列表 json 数据
                        return parseRooms(rawJsonData, isFailure);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        handleSuccess(statusCode, headers, rawJsonResponse, (BaseResultInfo) response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData, Object errorResponse) {
                        handleFailure(statusCode, headers, throwable, rawJsonData,
                                (BaseResultInfo) errorResponse);
                    }

                    // Returns an empty BaseResultInfo only as a success marker; the rows go into
                    // parsedRooms instead. A code other than 200, a missing "data" array or any
                    // JSON error returns null.
                    protected BaseResultInfo parseRooms(String rawJsonData, boolean isFailure) {
                        LogUtil.info("DeluxeRoomListFragment", "rawJsonData" + rawJsonData);
                        try {
                            JSONObject jObject = new JSONObject(rawJsonData);
                            int code = jObject.optInt("code");
                            if (200 != code) {
                            } else {
                                JSONArray data = jObject.getJSONArray("data");
                                // On refresh handleSuccess sets pageIndex to 0, so it builds a
                                // new adapter instead of notifying the old one.
                                InfoParser.parseAnchorInfos(parsedRooms, data);
                                return new BaseResultInfo();
                            }
                        } catch (Exception e) {

                        }
                        return null;
                    }

                    public void handleSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, BaseResultInfo response) {
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                            // Passes false only when the response parsed but held no rows. It
                            // passes true when parsing failed or rows were added.
                            refreshLayout.loadMoreComplete(response == null || !parsedRooms.isEmpty());
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // A null response means a bad code or bad JSON. It leaves anchorList, the
                        // adapter and pageIndex unchanged.
                        if (response != null) {
                            if (needShow) {
                                pageIndex = 0;
                                anchorList.clear();
                            }
                            anchorList.addAll(parsedRooms);
                            // pageIndex 0 means the first page or a refresh, so a new adapter is
                            // built over anchorList. Later pages only notify the existing adapter.
                            if (pageIndex == 0) {
                                roomAdapter = new DeluxeRoomAdapter(getActivity(), anchorList, loadingDialog, messageHandler);
                                roomListView.setAdapter(roomAdapter);
                            } else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (roomAdapter != null) {
                                                roomAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                                }

                            }

                            // Worked example: the first load leaves this at 1, load-more then
                            // requests page 1 and leaves 2, and a refresh sets 0 and then 1.
                            pageIndex++;
                        }
                    }

                    public void handleFailure(int statusCode, Header[] headers,
                                              Throwable error, String rawJsonData, BaseResultInfo errorResponse) {
                        if (refreshLayout != null) {
                            refreshLayout.refreshComplete();
                            // After a failure true is passed, so load-more is not reported as out
                            // of data.
                            refreshLayout.loadMoreComplete(true);
                        }
                        error.printStackTrace();
                        loadingLayout.setVisibility(View.GONE);
                        CommonUtils.showToast("网络连接超时，请重试");
                    }
                });
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Layout returned here for the base class to use as the fragment's content.
        return inflater.inflate(R.layout.deluxeroomlist_layout, null, false);
    }

    /**
     * @return 添加统计
     */
    @Override
    public String getFragmentTag() {
        return "豪华间列表";
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the stats page that getFragmentTag names each time the fragment pauses.
        StatsTracker.onPageEnd(getFragmentTag());
    }

    /**
     * Handles only what 1000, whose obj must be an AnchorInfo. Other message codes are ignored.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 进入房间参数
            switch (msg.what) {
                case 1000:
                    final AnchorInfo anchorInfo = (AnchorInfo) msg.obj;
                    enterRoom(anchorInfo);

                    break;
            }
        }
    };

    /**
     * Asks whether room rid has an initial room password. The device code is sent as "mac", and
     * the token is added only when a user is logged in. This method never shows loadingDialog, but
     * both callbacks dismiss it if it is showing.
     */
    private void enterRoom(final AnchorInfo anchorInfo) {
        // 进入房间初始默认密码
        NSHttpClient client = NSHttpClient.getInstance();
        RequestParams params = new RequestParams();
        params.put("rid", anchorInfo.getRid());
        params.put("mac", ZalvoTiaApplication.IMEIcode);
        if (ZalvoTiaApplication.mUserBase != null) {
            params.put("token", ZalvoTiaApplication.mUserBase.getToken());
        }
        client.get("https://api.liveshow.example/room/checkUserInitRoomPassword", params,
                new BaseJsonHttpResponseHandler() {

                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    protected Object parseResponse(String rawJsonData,
                                                   boolean isFailure) throws Throwable {
                        // 解析 EnterDeluxeRoom  json数据
                        return parseResult(rawJsonData, isFailure);
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          String rawJsonResponse, Object response) {
                        handleSuccess(statusCode, headers, rawJsonResponse,
                                (DeluxeRoomGetPwdResult) response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable, String rawJsonData, Object errorResponse) {
                        handleFailure(statusCode, headers, throwable, rawJsonData,
                                (DeluxeRoomGetPwdResult) errorResponse);
                    }

                    protected DeluxeRoomGetPwdResult parseResult(
                            String rawJsonData, boolean isFailure) throws Throwable {
                        // 使用 Gson 进行解析
                        Gson gson = new GsonBuilder().create();
                        try {
                            return gson.fromJson(rawJsonData, DeluxeRoomGetPwdResult.class);
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                            return null;
                        }

                    }

                    public void handleSuccess(int statusCode, Header[] headers,
                                              String rawJsonResponse, DeluxeRoomGetPwdResult deluxeRoomGetPwdResult) {

                        // The dialog is dismissed only while the host activity exists and is not
                        // finishing. The result is then handled separately.
                        if (getActivity() != null
                                && !getActivity().isFinishing()) {
                            if (loadingDialog != null
                                    && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                        // A null result, from a JSON syntax error, or missing data ends the tap
                        // with no navigation and no message.
                        if (deluxeRoomGetPwdResult != null && deluxeRoomGetPwdResult.getData() != null) {
                            if (getActivity() != null) {
                                // A password of "1" opens the password input screen with roomType
                                // 1. Any other value, including null, goes straight to the live
                                // room with type 1.
                                if ("1".equals(deluxeRoomGetPwdResult.getData().getPassword())) {
                                    Intent intent = new Intent(getActivity(), EnterRoomInputPwdActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("roomId", anchorInfo.getRid());
                                    // isplay is converted to a String because the password screen
                                    // reads every bundle entry except roomType as a string.
                                    bundle.putString("isPlay", anchorInfo.getIsplay() + "");
                                    bundle.putString("nickname", anchorInfo.getNickname());
                                    bundle.putInt("roomType", 1);
                                    intent.putExtra("bundle", bundle);
                                    if (getActivity() != null) {
                                        getActivity().startActivity(intent);
                                    }
                                } else {
                                    if (getActivity() != null) {
                                        CommonUtils.startLiveRoom(getActivity(), 1, anchorInfo.getRid(), anchorInfo.getIsplay(), anchorInfo.getNickname());
                                    }
                                }
                            }
                        }
                    }

                    public void handleFailure(int statusCode, Header[] headers,
                                              Throwable error, String rawJsonData, DeluxeRoomGetPwdResult errorResponse) {
                        // Unlike the success path, the dialog is dismissed here without checking
                        // the activity.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                        ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
                    }
                });
    }
}
