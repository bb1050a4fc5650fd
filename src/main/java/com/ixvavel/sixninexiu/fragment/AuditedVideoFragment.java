/*
 * Shows a paged list of a user's videos from a remote endpoint, with type and sortType both fixed
 * at 1. onActivityCreated starts a reset load of page 0, and the list view's load-more callback
 * asks for the current page field. The HTTP handler parses the JSON with Gson. handleSuccess then
 * either replaces the shared videos list and builds a new AnchorVideoAdapter (page 0), or appends
 * to that list and raises page. The page field is read when the reply arrives, not captured when
 * the request is built, so request building and reply handling share it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorVideoAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorVideoDatas;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.ixvavel.sixninexiu.view.NSListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AuditedVideoFragment extends BaseFragment implements NSListView.OnLoadMoreListener {

    /**
     * Built once and reused across view recreations; onCreateView returns it for as long as this
     * fragment instance lives.
     */
    private View rootView;
    /**
     * Next page to request: 0 until the first non-empty reply, then 1, then one more per non-empty
     * load-more. Example: a first reply with videos sets it to 1, and a load-more that brings more
     * sets it to 2.
     */
    private int page = 0;
    private View noDataLayout;
    private View loadingLayout;
    private TextView noDataText;
    private NSListView listView;
    private String uid;
    /**
     * Raw list shared with whichever adapter was created last; it is cleared and refilled on page
     * 0 and appended to on later pages.
     */
    private List videos = new ArrayList<>();
    private AnchorVideoAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // uid is read from the arguments only on the first call, so getArguments() must be
        // non-null then; later calls return the cached view unchanged.
        if(rootView == null){
            uid = getArguments().getString("uid");
            rootView = super.onCreateView(inflater, container, savedInstanceState);
            initViews(rootView);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// A cached view still attached to its old parent cannot be added to a new one (Android
    	// throws IllegalStateException), so it is detached here before onCreateView hands it out
    	// again.
    	ViewGroup parent = (ViewGroup) rootView.getParent();
    	if(parent != null){
    		parent.removeView(rootView);
    	}
    }

    private void initViews(View view){
        listView = (NSListView) view.findViewById(R.id.listview);
        listView.setInterface(this);
        // rootView and view are the same object here, because onCreateView passes rootView in.
        noDataLayout = rootView.findViewById(R.id.no_data);
        noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
        loadingLayout = rootView.findViewById(R.id.loading_layout);
    }

    @SuppressLint("HandlerLeak")
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        page = 0;
        // A reset load shows the loading layout and replaces the list on success.
        loadVideos(true);
    }

    public void loadVideos(final boolean reset){
        if(reset){
            page = 0;
        }
        NSHttpClient client = NSHttpClient.getInstance();
        client.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        // fall back to the logged-in user when no uid was passed in
        if(TextUtils.isEmpty(uid) && ZalvoTiaApplication.mUserBase != null) {
        	params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
        }else {
        	// Also reached when uid is empty but no user is logged in; that empty or null uid is
        	// then sent as is.
        	params.put("uid", uid);
        }
        params.put("page", page);
        params.put("type", 1);
        params.put("sortType", 1);
        client.get("http://api.showapp.example/dynamic/video/getVideos", params, new BaseJsonHttpResponseHandler<AnchorVideoDatas>() {
            @Override
            public void onStart() {
                super.onStart();
                // Only reset loads show the loading layout; a load-more leaves it hidden.
                if(reset){
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDatas response) {
                handleSuccess(statusCode, headers, rawJsonResponse, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorVideoDatas errorResponse) {
                handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
            }
            
            @Override
            protected AnchorVideoDatas parseResponse(String rawJsonData,boolean isFailure) {
                Gson gson = new GsonBuilder().create();
                AnchorVideoDatas madd = null;
                try {
                    madd = gson.fromJson(rawJsonData, AnchorVideoDatas.class);
                } catch (JsonSyntaxException error) {
                    error.printStackTrace();
                    // Rethrowing lets the parse error leave parseResponse, so the handler reports
                    // it through onFailure rather than passing a null object to onSuccess.
                    throw error;
                }
                return madd;
            }
            public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDatas response){
                listView.stopLoading();
                loadingLayout.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.GONE);
                // Decided by the page field at reply time: 0 means a first or reset load.
                if(page == 0){
                    // Any null along the chain, an empty list, or a detached fragment
                    // (getActivity() null) falls to the else branch.
                    if(response != null && response.getData() != null && response.getData().getVideo() != null && response.getData().getVideo().size() > 0 && getActivity() != null){
                        // Set to 1 rather than incremented, so after a reset load-more always
                        // resumes at page 1.
                        page = 1;
                        videos.clear();
                        videos.addAll(response.getData().getVideo());
                        adapter = new AnchorVideoAdapter(getActivity(), videos,0);
                        listView.setAdapter(adapter);
                    }else{
                        videos.clear();
                        adapter = new AnchorVideoAdapter(getActivity(), videos,0);
                        // The empty-state layout gets a fixed message. page stays 0, so the next
                        // load-more asks for page 0 again and is handled by this branch.
                        noDataLayout.setVisibility(View.VISIBLE);
                        noDataText.setText("\u6682\u65e0\u6570\u636e");
                    }
                }else{
                    if(response == null || response.getData() == null
                            || response.getData().getVideo() == null
                            || response.getData().getVideo().size() == 0){
                        // Marks the list as exhausted and shows a fixed toast; page is not
                        // advanced.
                        listView.setNoData(true);
                        ToastUtils.showToast(getActivity(), "\u6ca1\u6709\u66f4\u591a\u6570\u636e\u5566\uff01");
                    }else {
                        if(response != null){
                            if(response.getData() != null
                                    && response.getData() != null
                                    && response.getData().getVideo() != null && response.getData().getVideo().size() != 0){
                                // Each non-empty later page advances page by one and is appended
                                // to the list the current adapter already holds.
                                page ++;
                                if(adapter != null){
                                    videos.addAll(response.getData().getVideo());
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }
            }
            public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorVideoDatas errorResponse){
                // page is left as is, so the next load-more retries the same page; the empty-state
                // layout is not touched.
                throwable.printStackTrace();
                listView.stopLoading();
                loadingLayout.setVisibility(View.GONE);
                CommonUtils.showToast("\u7f51\u7edc\u8fde\u63a5\u8d85\u65f6\uff0c\u8bf7\u91cd\u8bd5");
            }
        });
    
        
    }

    @Override
    public void onLoadMore() {
        // Uses the current page without resetting it, so page 0 is asked for again if no data has
        // arrived yet.
        loadVideos(false);
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.ns_anchorvideo_audit_layout, null, false);
    }

    @Override
    public String getFragmentTag() {
        // Returns a fixed string used as this fragment's tag.
        return "\u5ba1\u6838\u5b8c\u6210";
    }

    @Override
    public void onReceive(String action, int operation, Bundle data) {
    }

    @Override
    public boolean registerReceiver() {
        // Returning false declines a broadcast receiver; onReceive and setBroadcastFilter are
        // correspondingly empty.
        return false;
    }

    @Override
    public void setBroadcastFilter(IntentFilter filter) {

    }
}
