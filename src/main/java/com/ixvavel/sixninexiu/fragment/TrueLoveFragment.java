/*
 * Shows a list of anchors fetched from the server, with a title bar, back button, header, footer
 * and empty view. initViews wires the views and starts loadAnchors, whose callbacks toggle the
 * loading view and pass the parsed list to showAnchors. showAnchors creates the adapter on the
 * first result and updates it in place afterwards. The adapter calls back into onNotLove and
 * onRepresentChanged. Each sends a request, and on success posts message 1 to the handler, which
 * reloads the list after 500 ms.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.TrueLoveAdapter;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.bean.TrueLoveAnchor;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.List;

public class TrueLoveFragment extends BaseFragment implements TrueLoveAdapter.OnLoveActionListener {
    /**
     * One client from NSHttpClient.getInstance() serves the list request and both action requests.
     */
    private NSHttpClient client = NSHttpClient.getInstance();
    private View loadingView;
    private TrueLoveAdapter adapter;
    private ListView listView;
    private View footerView;
    private View emptyView;
    /**
     * A Handler created with no Looper argument is bound to the Looper of the thread that builds
     * the fragment. Message 1 reloads the list, and any other what value is ignored.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadAnchors();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected View inflate(LayoutInflater inflater) {
        // Inflating with a null parent means the root's layout params from the XML are not applied
        // here.
        return inflater.inflate(R.layout.ns_true_love_list_layout, null);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The base class supplies the layout view, which must be wired before it is returned.
        View layoutView = super.onCreateView(inflater, container, savedInstanceState);
        initViews(layoutView, inflater);
        return layoutView;
    }

    /**
     * Every view field used by the request callbacks is assigned here, before loadAnchors runs, so
     * the callbacks never see them unset.
     */
    private void initViews(View layoutView, LayoutInflater inflater) {
        loadingView = layoutView.findViewById(R.id.loading_layout);
        layoutView.findViewById(R.id.title_bar).setVisibility(View.VISIBLE);
        ((TextView) layoutView.findViewById(R.id.title)).setText("真爱主播");
        layoutView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so the back button then
                // does nothing.
                if(getActivity() != null)
                    getActivity().finish();
            }
        });
        layoutView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
        listView = (ListView) layoutView.findViewById(R.id.subscribe_list);
        emptyView = layoutView.findViewById(R.id.no_data);
        emptyView.setVisibility(View.GONE);
        View headerView = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
        // The header is added before any adapter is set, which older ListView versions require for
        // addHeaderView.
        listView.addHeaderView(headerView);
        footerView = inflater.inflate(R.layout.truelove_list_bottom_view_layout, null);
        listView.setEmptyView(emptyView);
        listView.addFooterView(footerView);
        // The listener pauses image loading while the list is dragged (true) but not while it
        // flings (false), and passes on no other scroll listener.
        listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, null));
        // Clearing the adapter makes the first result after a new view build a fresh adapter
        // attached to this new ListView.
        adapter = null;
        loadAnchors();
    }

    /**
     * Sends a GET with no parameters. The list shown is replaced by whatever the response yields,
     * and an empty list shows no footer.
     */
    private void loadAnchors() {
        client.get("http://api.liveshow.example/ucenter/lovefans/getList", null, new BaseJsonHttpResponseHandler<TrueLoveAnchor>() {
            @Override
            protected TrueLoveAnchor parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, TrueLoveAnchor.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String rawJsonResponse, TrueLoveAnchor response) {
                loadingView.setVisibility(View.GONE);
                List<TrueLoveAnchor.DataBean.AnchorList> anchors = null;
                // A null parse result leaves anchors null, which showAnchors treats the same as an
                // empty list.
                if (response != null) {
                    anchors = response.getData().getList();
                }
                showAnchors(anchors);
            }

            @Override
            public void onStart() {
                // The loading view is shown before the request goes out and is hidden by both
                // onSuccess and onFailure.
                loadingView.setVisibility(View.VISIBLE);
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, String rawJsonData, TrueLoveAnchor errorResponse) {
                loadingView.setVisibility(View.GONE);
                // A failed request is shown as an empty result: the footer is hidden and the
                // adapter gets null.
                showAnchors(null);
                throwable.printStackTrace();
            }
        });
    }

    private void showAnchors(List<TrueLoveAnchor.DataBean.AnchorList> list) {
        // For example, 3 anchors show the footer, while null or 0 anchors hide it.
        if (list == null || list.size() == 0) {
            this.footerView.setVisibility(View.GONE);
        } else {
            this.footerView.setVisibility(View.VISIBLE);
        }
        // The adapter is built once per view, from the first result. Later results replace its data in
        // place, so the emptyView and listener passed here stay bound.
        if (adapter == null) {
            adapter = new TrueLoveAdapter(list, getContext(), emptyView, this);
            listView.setAdapter(adapter);
        } else {
            adapter.setAnchors(list);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onNotLove(int rid) {
        RequestParams params = new RequestParams();
        params.put("rid",rid);
        client.get("http://api.liveshow.example/ucenter/lovefans/cancleLove", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if(response != null && getActivity() != null){
                    ToastUtils.showShortToast(getActivity(),response.getMessage());
                }
                // The reload is scheduled even when the response parsed to null, so the list is
                // refreshed after any successful HTTP reply.
                handler.sendEmptyMessageDelayed(1,500);

            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(getActivity(), "网络请求失败");
            }
        });
    }

    @Override
    public void onRepresentChanged(int rid,int type) {
        RequestParams params = new RequestParams();
        params.put("rid",rid);
        params.put("type",type);
        client.get("http://api.liveshow.example/ucenter/lovefans/setRepresent", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {
            @Override
            protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
                Gson gson = new GsonBuilder().create();
                try {
                    return gson.fromJson(rawJsonData, BaseResultInfo.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onSuccess(int statusCode, org.apache.http.Header[] headers, String rawJsonResponse, BaseResultInfo response) {
                if(response != null && getActivity() != null){
                    ToastUtils.showShortToast(getActivity(),response.getMessage());
                }
                handler.sendEmptyMessageDelayed(1,500);
            }

            @Override
            public void onFailure(int statusCode, org.apache.http.Header[] headers, Throwable throwable, String rawJsonData, BaseResultInfo errorResponse) {
                ToastUtils.showShortToast(getActivity(), "网络请求失败");
            }
        });
    }
}
