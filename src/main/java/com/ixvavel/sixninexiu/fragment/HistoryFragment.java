/*
 * Shows the user's viewing history as a list of anchors and fetches it from the server again each
 * time the fragment resumes. onResume calls refreshData, which calls requestHistory; the HTTP
 * callbacks parse the JSON with Gson and hand the anchor list to showAnchors. showAnchors either
 * shows an empty-state message or creates or updates the AnchorListAdapter. A firstLoad flag makes
 * the loading view appear only for the first request, and when no user object exists the empty
 * view becomes a way into the login screen. The root view is inflated once and reused whenever the
 * view is recreated.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.bean.ReadResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.List;

import org.apache.http.Header;

public class HistoryFragment extends BaseLazyFragment {

    private View rootView;
    private AnchorListAdapter adapter;
    private TextView emptyText;
    private SpannableStringBuilder hintText;
    private PtrClassicFrameLayout refreshLayout;
    private View emptyView;
    private ListView listView;
    /**
     * Stored by setAdapterListener and given to the adapter only when showAnchors first creates
     * it; setting it later does not reach an existing adapter.
     */
    private AnchorListAdapter.SubscribeListener adapterListener;
    /**
     * True until the first request finishes, successfully or not; it decides whether the loading
     * view is shown and hidden.
     */
    private boolean firstLoad = true;
    private View loadingView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated once with a null parent and cached; onDestroyView detaches it so the same
            // instance can be returned again.
            rootView = inflater.inflate(R.layout.ns_subscribe_layout, null);
            initViews(rootView, inflater);
        }
        return rootView;
    }

    private void initViews(View v, LayoutInflater inflater) {
        emptyView = rootView.findViewById(R.id.no_data);
        emptyText = (TextView) emptyView.findViewById(R.id.no_data_text);
        loadingView = v.findViewById(R.id.loading_layout);
        v.findViewById(R.id.title_bar).setVisibility(View.GONE);
        v.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptrpFrameLayout);
        listView = (ListView) v.findViewById(R.id.subscribe_list);
        View bootBar = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
        // The header is added here, before showAnchors ever sets an adapter; older ListView
        // versions reject addHeaderView once an adapter is set.
        listView.addHeaderView(bootBar);
        // Image loading pauses while the list is dragged by touch but keeps going during a fling.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, null));
        // pull to refresh is disabled on this page
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Returning false means a pull gesture never starts a refresh, so onRefreshBegin
                // is never reached.
                return false;
            }
        });
    }

    private void showAnchors(List<ReadAnchorInfo> readAnchorInfos) {
        // Responses can arrive after the fragment is detached; without an activity the resources
        // and intents below can't be built, so the call is dropped.
        if (this.getActivity() == null) return;
        if (readAnchorInfos == null || readAnchorInfos.size() == 0) {
            // An empty result with no user object is treated as not signed in.
            if (ZalvoTiaApplication.mUserBase == null) {
                //未登录
                emptyView.setVisibility(View.VISIBLE);
                hintText = new SpannableStringBuilder("暂无浏览信息，请登录");
                // The span runs from index 7 to the string's length of 10, so the last three
                // characters, the login prompt, take the highlight color.
                hintText.setSpan(new ForegroundColorSpan(this.getActivity().getResources().getColor(R.color.public_selece_textcolor)),
                        7, "暂无浏览信息，请登录".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                emptyText.setText(hintText);
                // Tapping anywhere on the empty view opens the login screen; the other branch sets
                // the listener to null so this one is not left behind once a user exists.
                emptyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            } else {
                emptyText.setText("暂无浏览信息");
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setOnClickListener(null);
            }
            return;
        } else {
            emptyView.setVisibility(View.GONE);
        }

        // The adapter is built on the first non-empty result and reused after that; later results
        // replace its list and refresh the rows.
        if (adapter == null) {
            adapter = new AnchorListAdapter(readAnchorInfos, rootView.getContext());
            listView.setAdapter(adapter);
            adapter.setSubscribeListener(adapterListener);
        } else {
            adapter.setAnchors(readAnchorInfos);
            adapter.notifyDataSetChanged();
        }
    }

    private void requestHistory() {
        NSHttpClient client = NSHttpClient.getInstance();
        // URL encoding is turned off on the client from getInstance before each history request.
        client.setURLEncodingEnabled(false);
        client.get("http://api.liveshow.example/channel/mobileuser/getHistoryList", new RequestParams(), new BaseJsonHttpResponseHandler<ReadResultInfo>() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String s, ReadResultInfo errorResponse) {
                handleFailure(statusCode, headers, throwable, s, errorResponse);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String s, ReadResultInfo readResultInfo) {
                handleSuccess(statusCode, headers, s, readResultInfo);
            }

            @Override
            protected ReadResultInfo parseResponse(String s, boolean isFailure) throws Throwable {
                // Malformed JSON is logged and turned into null rather than thrown, so the request
                // ends in handleSuccess with a null result, which it ignores.
                return parseResult(s, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Only the first request shows the loading view; requests on later resumes load
                // without it.
                if (firstLoad) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            }

            protected ReadResultInfo parseResult(String rawData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                ReadResultInfo resultInfo = null;
                try {
                    resultInfo = gson.fromJson(rawData, ReadResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return resultInfo;
            }

            public void handleSuccess(int statusCode, Header[] headers, String s, ReadResultInfo readResultInfo) {
                if (firstLoad) {
                    loadingView.setVisibility(View.GONE);
                    firstLoad = false;
                }
                // A null result or null data leaves the list as it was; an empty data list still
                // reaches showAnchors and brings up the empty view.
                if (readResultInfo != null && readResultInfo.getData() != null) {
                    showAnchors(readResultInfo.getData());
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable e, String errorResponse, ReadResultInfo readResultInfo) {
                if (firstLoad) {
                    loadingView.setVisibility(View.GONE);
                    firstLoad = false;
                }
                ToastUtils.showToast(getActivity(), "网络异常");
                // Passing null always takes the empty branch of showAnchors: the login prompt when
                // there is no user object, the plain message otherwise.
                showAnchors((List<ReadAnchorInfo>) null);
                e.printStackTrace();
            }
        });
    }

    /**
     * Sets the subscribe flag on the first anchor whose artist uid matches and refreshes the list;
     * with no match nothing changes. It reads the adapter's list, so a non-empty result must have
     * been shown first.
     */
    public void updateSubscribeState(int anchorId, boolean state) {
        for (ReadAnchorInfo anchorInfo : adapter.getAnchors()) {
            if (anchorInfo.getArtistuid() == anchorId) {
                anchorInfo.setIssubscribe(state);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    public void setAdapterListener(AnchorListAdapter.SubscribeListener adapterListener) {
        this.adapterListener = adapterListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The history is requested on every resume, so it is fetched again each time the fragment
        // comes back to the foreground.
        refreshData();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public String getFragmentTag() {
        return "个人中心历史";
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    private void refreshData() {
        requestHistory();
    }
}
