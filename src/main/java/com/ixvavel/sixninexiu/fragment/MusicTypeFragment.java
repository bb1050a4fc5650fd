/*
 * Shows a list of songs for one music category, taken from the MusicType argument, with
 * pull-to-refresh and, for server categories, load-more paging. Category "0" is filled from the
 * application's recorded-music list and has paging turned off. Any other category is fetched page
 * by page from the music list endpoint, parsed with Gson into MusicInfoResult and merged into
 * musicList, which MusicAdapter displays. The page field holds the next page to request: a
 * first-page success sets it to 1, each later success adds one, and a refresh resets it to 0. A
 * record_music_download broadcast only redraws the current list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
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
import com.ixvavel.sixninexiu.adapter.MusicAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MusicInfo;
import com.ixvavel.sixninexiu.bean.MusicInfoResult;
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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;

/**
 * 按音乐分类展示歌曲列表，分类 "0" 为本地已录制过的歌曲
 **/
public class MusicTypeFragment extends BroadcastFragment {

    private static final String LOG_TAG = "MusicTypeFragment";

    private static final int CORE_POOL_SIZE = 2;

    private static final int MAX_POOL_SIZE = 20;

    private static final long KEEP_ALIVE_SECONDS = 30;
    private View rootView;
    private View loadingLayout;
    private View emptyView;
    private String musicType;
    private ListView listView;
    private MusicAdapter adapter;
    private PtrClassicFrameLayout ptrFrameLayout;
    private NSHttpClient httpClient;
    /**
     * The next page to request. It starts at 0, which loadMusicList treats as a first load that
     * replaces the whole list.
     */
    private int page = 0;
    /**
     * One list is shared by every load, and each adapter is built over this same list, so appends
     * reach the screen through notifyDataSetChanged.
     */
    private List<MusicInfo> musicList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The executor and the 8000 ms timeout are set on the object returned by getInstance, so
        // they apply to every request made through that object.
        httpClient = NSHttpClient.getInstance();
        final ArrayBlockingQueue<Runnable> sPoolWorkQueue =
                new ArrayBlockingQueue<>(50);
        // Under ThreadPoolExecutor rules, threads beyond the 2 core ones start only once the
        // 50-slot queue is full. At most 20 threads run, and a task that arrives when 20 are busy
        // and 50 are queued is rejected by the default handler.
        ThreadPoolExecutor mDecodeThreadPool = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE,
                KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, sPoolWorkQueue);
        httpClient.setThreadPool(mDecodeThreadPool);
        httpClient.setTimeout(8000);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built once and reused; onDestroyView detaches it from its parent so it can
        // be returned here again.
        if (rootView == null) {
            // Arguments carrying MusicType must be set before the view is created. With no
            // arguments, getArguments returns null and this call throws.
            musicType = getArguments().getString("MusicType");
            rootView = inflater.inflate(R.layout.ns_livehall_typepage_list, container, false);
            ptrFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
            ptrFrameLayout.setLoadMoreEnable(true);
            listView = (ListView) rootView.findViewById(R.id.listview);
            loadingLayout = rootView.findViewById(R.id.loading_layout);
            emptyView = rootView.findViewById(R.id.ns_emptyview);
            // 如果是  "我的" 标签直接请求本地已经录制的歌曲
            if (TextUtils.equals("0", musicType)) {
                //不支持加载  只支持刷新
                ptrFrameLayout.setLoadMoreEnable(false);
                loadRecordedMusic();
            } else {
                loadMusicList(false, musicType, page);
                ptrFrameLayout.setLoadMoreEnable(true);
                // Load-more passes the current page, which handleSuccess has already advanced. For
                // example, after the first page succeeds, load-more requests page 1.
                ptrFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
                    @Override
                    public void loadMore() {
                        loadMusicList(false, musicType, page);
                    }
                });
            }
            ptrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    // Server categories restart from page 0 with isRefresh set to true. onStart
                    // therefore keeps the loading layout hidden, and the success path replaces the
                    // list.
                    if (!TextUtils.equals("0", musicType)) {
                        page = 0;
                        loadMusicList(true, musicType, page);
                    } else {
                        // The local list loads synchronously, so the refresh indicator is closed
                        // at once instead of waiting for a callback.
                        if (ptrFrameLayout != null) {
                            ptrFrameLayout.refreshComplete();
                            ptrFrameLayout.loadMoreComplete(true);
                        }
                        loadRecordedMusic();
                    }
                }
            });
        }
        return rootView;
    }

    /**
     * 录制页
     * 加载本地所有录制过的歌曲
     */
    private void loadRecordedMusic() {
        // The list is rebuilt from the application's list on each call, so a refresh picks up
        // newly recorded songs.
        musicList.clear();
        musicList.addAll(ZalvoTiaApplication.getRecordUseMusicList());
        // When the list is empty, the method shows the empty view and returns without creating a
        // new adapter.
        if (musicList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            return;
        } else
            emptyView.setVisibility(View.GONE);
        adapter = new MusicAdapter(getActivity(), musicList);
        listView.setAdapter(adapter);
    }


    private void loadMusicList(final boolean isRefresh, String tag, final int pageIndex) {
        emptyView.setVisibility(View.GONE);
        // URL encoding is switched off on the client before each request; the category goes as
        // mtype and the page index as page.
        httpClient.setURLEncodingEnabled(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("mtype", tag);
        requestParams.put("page", pageIndex);
        LogUtil2.d(LOG_TAG, "获取分类接口 http://api.musichall.example/dynamic/music/getMusicList   tag  == " + tag);
        httpClient.get("http://api.musichall.example/dynamic/music/getMusicList", requestParams, new BaseJsonHttpResponseHandler<MusicInfoResult>() {

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, String rawJsonData, MusicInfoResult response) {
                handleFailure(statusCode, headers, throwable,rawJsonData, response);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MusicInfoResult response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            // Parsing runs in parseResponse so that both callbacks receive a MusicInfoResult; if
            // the JSON is malformed, they receive null.
            @Override
            protected MusicInfoResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                return parseMusicInfo(rawJsonData, isFailure);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (isRefresh) {
                    // 下拉刷新时不显示加载布局
                } else {
                    // The loading layout is shown only for a non-refresh first page. Refreshes and
                    // later pages hide it.
                    if (pageIndex == 0) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                }
                loadingLayout.setVisibility(View.GONE);
            }

            // A JsonSyntaxException is caught, a toast is shown and null is returned;
            // handleSuccess then skips a null result without a second message.
            protected MusicInfoResult parseMusicInfo(String response, boolean isFailure){
                Gson gson = new GsonBuilder().create();
                MusicInfoResult result = null;
                try {
                    result = gson.fromJson(response, MusicInfoResult.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
                }
                return result;
            }

            public void handleSuccess(int statusCode, Header[] headers, String responseString, final MusicInfoResult result) {
                loadingLayout.setVisibility(View.GONE);
                // Both the refresh and load-more indicators are closed on every success, before
                // the result is checked.
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                    ptrFrameLayout.loadMoreComplete(true);
                }
                if (result != null && result.getCode() == 200) {
                    if (result.getData() != null && result.getData().size() > 0) {
                        // A first page replaces the list and the adapter and sets page to 1. A
                        // refresh resets page to 0, so its success also lands here, and the next
                        // load-more asks for page 1.
                        if (pageIndex == 0) {
                            page = 1;
                            musicList.clear();
                            musicList.addAll(result.getData());
                            adapter = new MusicAdapter(getActivity(), musicList);
                            listView.setAdapter(adapter);
                        } else {
                            LogUtil2.d(LOG_TAG, "数量" + result.getData().size());
                            if (adapter != null && getActivity() != null) {
                                // The append and the notify are posted to the UI thread together,
                                // so the list change and the adapter update happen in one step.
                                // page is advanced right away, not inside the post.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        musicList.addAll(result.getData());
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                            }
                            page++;
                        }
                    } else {
                        // An empty data array, on any page, shows the empty view and passes false
                        // to loadMoreComplete; page is left unchanged.
                        emptyView.setVisibility(View.VISIBLE);
                        ptrFrameLayout.loadMoreComplete(false);
                    }
                } else {
                    // A non-200 code is reported in a toast with the server's code and message. A
                    // null result comes from a failed parse, which parseMusicInfo has already
                    // reported.
                    if (result != null) {
                        ToastUtils.showToast(getActivity(), "服务器异常   code = " + result.getCode() + "  " + result.getMessage());
                    }
                }
            }

            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MusicInfoResult response) {
                throwable.printStackTrace();
                // A failure also closes both indicators. page is not advanced, so the next
                // load-more or retry asks for the same page.
                if (ptrFrameLayout != null) {
                    ptrFrameLayout.refreshComplete();
                    ptrFrameLayout.loadMoreComplete(true);
                }
                // Only non-refresh loads can have shown the loading layout, so only they hide it.
                if (!isRefresh)
                    loadingLayout.setVisibility(View.GONE);

            }

        });

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching the cached root lets onCreateView return it again, because a View that still
        // has a parent cannot be added to a new one.
        ViewGroup viewGroup = (ViewGroup) rootView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(rootView);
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
        // Maps the category code to the label used for this page. An empty, null or unrecognised
        // code gives an empty string.
        if (!TextUtils.isEmpty(musicType)) {
            if ("0".equals(musicType))
                return "我的";
            else if ("1".equals(musicType))
                return "推荐";
            else if ("2".equals(musicType))
                return "宅舞";
            else if ("3".equals(musicType))
                return "旅行";
            else if ("4".equals(musicType))
                return "电音";
            else if ("5".equals(musicType))
                return "飙演技";
            else if ("6".equals(musicType))
                return "神曲";
            else if ("7".equals(musicType))
                return "校园";
            else if ("8".equals(musicType))
                return "欧美";
            else if ("9".equals(musicType))
                return "可爱";
            else if ("10".equals(musicType))
                return "主播";
            else if ("11".equals(musicType))
                return "伤感";
            else if ("12".equals(musicType))
                return "流行";
            else if ("13".equals(musicType))
                return "欢快";
            else if ("14".equals(musicType))
                return "说唱";
            else if ("15".equals(musicType))
                return "日韩";
            else if ("16".equals(musicType))
                return "喊麦";
            else if ("17".equals(musicType))
                return "流行舞";
            else if ("18".equals(musicType))
                return "肚皮舞";
            else if ("19".equals(musicType))
                return "古典民族舞";
            else if ("20".equals(musicType))
                return "芭蕾舞";
            else if ("21".equals(musicType))
                return "钢管舞";
            else if ("22".equals(musicType))
                return "街舞";
            else if ("23".equals(musicType))
                return "性感热舞";
            else if ("24".equals(musicType))
                return "DJ舞曲";
        }
        return "";
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {
        // Subscribes to record_music_download so that onReceive can redraw the list.
        filter.addAction("record_music_download");
    }

    @Override
    public void onReceive(String action, int intState, Bundle bundle) {
        // The list is only redrawn through the existing adapter and nothing is reloaded; a null
        // bundle or a missing adapter leaves it as it is.
        if (TextUtils.equals("record_music_download", action)) {
            if (bundle != null) {
                String musicId = bundle.getString(("musicId"));
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean registerReceiver() {
        return true;
    }


}
