/*
 * Shows a paged list of anchors for one channel tag, with pull-to-refresh and load-more. The root
 * view is built once and cached, so later onCreateView calls return it, and onDestroyView detaches
 * it from its parent for reuse. loadPage sends the tag and a page number. Its callback replaces
 * the shared anchors list when the captured page is 0 and appends to it otherwise, advancing the
 * page field. getFragmentTag maps the channel code to a display label.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.SingleTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class TypePageFragment extends BaseLazyFragment {
    /**
     * Log tag used with LogUtil2.
     */
    private static final String TAG = "TypePageFragment";
    private static final int DEFAULT_COLUMNS = 2;

    private static final long REFRESH_INTERVAL = 30;

    private static final int PAGE_SIZE = 20;
    private String channelType;
    private NSHttpClient client;

    private View rootView;
    private View loadingView;
    private ListView listView;
    private TypePageAdapter adapter;

    /**
     * Page number sent by the next load-more. A request made with 0 replaces the list; the field
     * becomes 1 after a first page arrives and grows by one per later non-empty page.
     */
    private int page = 0;
    private PtrClassicFrameLayout ptrFrameLayout;

    /**
     * The same list object is handed to every adapter, so appending to it and calling
     * notifyDataSetChanged updates the list on screen.
     */
    private List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = NSHttpClient.getInstance();
        // The 8000 ms timeout is set on the instance returned by NSHttpClient.getInstance().
        client.setTimeout(8000);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built and the first page requested only once per fragment instance; a later
        // call returns the cached rootView unchanged.
        if (rootView == null) {
            // The arguments bundle must be present, because it is read without a null check.
            // channelType is sent as the tag and used by getFragmentTag.
            channelType = getArguments().getString("channelType");
            rootView = inflater.inflate(R.layout.ns_livehall_typepage_list, container, false);
            ptrFrameLayout = (PtrClassicFrameLayout)rootView.findViewById(R.id.ptrpFrameLayout);
            ptrFrameLayout.setLoadMoreEnable(true);
            listView = (ListView)rootView.findViewById(R.id.listview);
            loadingView = rootView.findViewById(R.id.loading_layout);
            // The first load passes refresh=false with page 0, so onStart shows the loading view.
            loadPage(false,channelType,page);
            ptrFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                @Override
                public void loadMore() {
                    loadPage(false,channelType,page);
                }
            });
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout f) {
                    // Resetting the page to 0 makes the response replace the list rather than
                    // append to it.
                    page = 0;
                    loadPage(true,channelType,page);
                }
            });
        }
                return rootView;
    }

    /**
     * The page parameter shadows the field. Callbacks test the value captured at call time and
     * update the field through TypePageFragment.this.page.
     */
    private void loadPage(final boolean refresh,String tag,final int page) {
        // URL encoding is turned off on the client before every page request.
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("tag", tag);
        params.put("page", page);
        LogUtil2.d(TAG,"获取分类接口 http://api.liveshow.example/channel/main/channelTag   tag  == "+tag);
        client.get("http://api.liveshow.example/channel/main/channelTag",
                params,new BaseJsonHttpResponseHandler<SingleTypeResultInfo>() {
                    @Override
            public void onSuccess(int statusCode, Header[] headers,
                    String rawJsonResponse,
                    SingleTypeResultInfo response) {
                loadingView.setVisibility(View.GONE);
                if (ptrFrameLayout !=null){
                    ptrFrameLayout.refreshComplete();
                    // Both the refresh and the load-more states are ended after every response,
                    // success or failure. Load-more stays enabled unless a page came back empty.
                    ptrFrameLayout.loadMoreComplete(response == null || response.getCode() != 200
                            || (response.getData() != null && response.getData().size() > 0));
                }
                if (response != null && response.getCode() == 200) {
                    if(response.getData() != null && response.getData().size() > 0) {
                        if(page == 0){
                            // With no parent fragment the data is dropped and the page stays 0.
                            // The adapter is built from the parent's activity.
                            if (getParentFragment() == null) {
                                return;
                            }
                            // Setting the page to 1 makes the next load-more ask for page 1 after
                            // page 0 has been shown.
                            TypePageFragment.this.page = 1;
                            anchors.clear();
                            anchors.addAll(response.getData());
                            adapter = new TypePageAdapter(getParentFragment().getActivity(), anchors, false);
                            listView.setAdapter(adapter);
                        }else {
                            LogUtil2.d("initTypePageData","数量" +response.getData().size());
                            if (adapter !=null && getActivity() !=null){
                                // The append and notify run inside runOnUiThread. The page counter
                                // below advances whether or not this block is posted.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        anchors.addAll(response.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            TypePageFragment.this.page++;
                        }
                    }else {
                        // An empty data list with code 200 shows a no-more-data toast and leaves
                        // the list and page unchanged.
                        ToastUtils.showToast(getActivity(),"暂无更多数据");
                    }
                } else if (response == null) {
                } else {
                    // Any code other than 200 shows a toast with the code and the server message.
                    ToastUtils.showToast(getActivity(),"服务器异常   code = " + response.getCode() + "  " + response.getMessage());
                }
            }

            /**
             * 请求失败
             *
             * @param statusCode
             *            : http 状态码
             * @param headers
             *            :请求的头信息
             * @param throwable
             *            :错误原因
             * @param rawJsonData
             *            :请求服务器返回的数据
             * @param errorResponse
             *            :表示异常情况{@link #parseResponse(String, boolean)}
             *            返回的内容
             */
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, SingleTypeResultInfo errorResponse) {
                // Failure ends both pull states and keeps load-more enabled. The loading view is
                // hidden only for non-refresh loads, since refresh never shows it.
                throwable.printStackTrace();
                if (ptrFrameLayout !=null){
                    ptrFrameLayout.refreshComplete();
                    ptrFrameLayout.loadMoreComplete(true);
                }
                if(!refresh){
                    loadingView.setVisibility(View.GONE);
                }
            }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // The full loading view appears only for a non-refresh load of page 0. A
                        // refresh or a later page, for example page 2, hides it.
                        if (refresh){
                            loadingView.setVisibility(View.GONE);
                        }else {
                            if (page ==0){
                                loadingView.setVisibility(View.VISIBLE);
                            }else {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    }

                    /**
             *
             * @param rawJsonData
             *            :需解析的数据
             * @param isFailure
             *            : false为success执行的解析,true为failure执行的解析
             * @return 回调handler的输入参数
             * @Title: parseResponse
             */
            @Override
            protected SingleTypeResultInfo parseResponse(String rawJsonData, boolean isFailure) {
                // Malformed JSON shows a parse-error toast and returns null, so onSuccess skips
                // the data handling.
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData,
                            SingleTypeResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(),"数据解析异常，请重试");
                }
                return null;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached rootView is removed from its old container so the next onCreateView can add
        // it to a new one without an already-has-a-parent error.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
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
    public String getFragmentTag() {
        if(!TextUtils.isEmpty(channelType)) {
            if("1".equals(channelType)) {
                return "畅聊";
            } else if ("2".equals(channelType)) {
                return "舞蹈";
            } else if ("3".equals(channelType)) {
                return "歌唱";
            } else if ("4".equals(channelType)) {
                return "游戏";
            } else if ("5".equals(channelType)) {
                return "天籁";
            } else if ("15".equals(channelType)) {
                return "乐器";
            } else if ("16".equals(channelType)) {
                return "pk";
            }else if ("17".equals(channelType)) {
                return "新人";
            }else  {
                return "首页更多";
            }

        }else {
            return "首页更多";
        }

    }
}
