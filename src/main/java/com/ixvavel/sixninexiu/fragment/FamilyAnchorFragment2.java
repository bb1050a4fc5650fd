/*
 * Loads the anchors of the family named by the "fid" argument one page at a time and shows them in
 * a list with pull-to-refresh and load-more. Each load is a GET with fid and page; the response
 * handler parses the "data" array into rows of its own, then on success either replaces the shared
 * anchor list (page 1) or appends to it. It also advances pageIndex, which the next load-more
 * reads. The root view is built once and kept for the fragment's life, so a new view pass returns
 * it and onDestroyView detaches it from its old parent.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.InfoParser;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The anchors of one family (SubPage from the family detail page, argument "fid"), with
 * pull-to-refresh and load-more paging. Pages are numbered from 1; a refresh starts again at 1.
 */
public class FamilyAnchorFragment2 extends BaseFragment {

	private static final String URL = "http://api.showlive.example/family/family/getFamilyAnchors";

	private View rootView;
	private PtrClassicFrameLayout ptrpFrameLayout;
	private ListView listview;
	private View loadingLayout;
	private TypePageAdapter adapter;
	/**
	 * Owned by this fragment and handed to the adapter by reference, so rows are changed here and
	 * the adapter is only told to redraw.
	 */
	private final List<AnchorInfo> anchors = new ArrayList<AnchorInfo>();
	private String fid;
	/** The last page loaded; 0 before the first load. */
	private int pageIndex = 0;

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_anchor_layout, null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		fid = args != null ? args.getString("fid") : null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A second view pass reuses the built tree, so the list, handlers and loaded rows survive
		// without another first load.
		if (rootView != null) {
			return rootView;
		}
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		View title = rootView.findViewById(R.id.title);
		if (title instanceof TextView) {
			((TextView) title).setText("家族主播");
		}
		ptrpFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listview = (ListView) rootView.findViewById(R.id.listview);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		adapter = new TypePageAdapter(getActivity(), anchors, false);
		listview.setAdapter(adapter);
		ptrpFrameLayout.setLoadMoreEnable(true);
		// Load-more asks for the page after the last one that returned rows; after pages 1 and 2,
		// it requests page 3.
		ptrpFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				loadAnchors(pageIndex + 1, false);
			}
		});
		ptrpFrameLayout.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always goes back to page 1, which clears the list when its rows
				// arrive.
				loadAnchors(1, true);
			}
		});
		loadingLayout.setVisibility(View.VISIBLE);
		// The first load uses page 1 but not the refresh path, so the loading overlay stays up
		// until a reply arrives.
		loadAnchors(1, false);
		return rootView;
	}

	/**
	 * Loads one page. Page 1 replaces the list (first load or refresh), later pages are appended.
	 * An empty later page ends the load-more.
	 */
	private void loadAnchors(final int page, final boolean isRefresh) {
		// Without a family id no request is made; the overlay is hidden and a toast shown instead.
		if (fid == null || fid.length() == 0) {
			loadingLayout.setVisibility(View.GONE);
			ToastUtils.showToast(getActivity(), "家族信息有误");
			return;
		}
		NSHttpClient apiClient = NSHttpClient.getInstance();
		apiClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		params.put("page", String.valueOf(page));
		apiClient.get(URL, params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			/** Parsed rows of this page; filled in parseResponse, applied on the UI thread. */
			private final List<AnchorInfo> pageRows = new ArrayList<AnchorInfo>();

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Returning null marks the reply as unusable; onSuccess then shows the load-failed
				// toast.
				if (isFailure || rawJsonData == null) {
					return null;
				}
				JSONObject obj = new JSONObject(rawJsonData);
				// Any code other than 200 in the body counts as a failure, even on an HTTP
				// success.
				if (200 != obj.optInt("code")) {
					return null;
				}
				JSONArray list = obj.optJSONArray("data");
				if (list != null && list.length() > 0) {
					InfoParser.appendAnchorInfos(pageRows, list);
				}
				return new BaseResultInfo();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo response) {
				if (getActivity() == null) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				ptrpFrameLayout.refreshComplete();
				// Load-more is left enabled on a failed page so the user can try it again.
				if (response == null) {
					ptrpFrameLayout.loadMoreComplete(true);
					CommonUtils.showToast("加载失败，请重试");
					return;
				}
				if (page == 1) {
					anchors.clear();
				}
				anchors.addAll(pageRows);
				// pageIndex only moves on a non-empty page; if page 3 comes back empty it stays 2,
				// and the next load-more asks for 3 again.
				if (!pageRows.isEmpty()) {
					pageIndex = page;
				}
				adapter.notifyDataSetChanged();
				// An empty page passes false here, which ends load-more until a refresh.
				ptrpFrameLayout.loadMoreComplete(!pageRows.isEmpty());
				if (page == 1 && anchors.isEmpty()) {
					ToastUtils.showToast(getActivity(), "暂时没有主播哦~");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					BaseResultInfo errorResponse) {
				if (getActivity() == null) {
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				ptrpFrameLayout.refreshComplete();
				// A network failure keeps load-more on, so the same page can be retried.
				ptrpFrameLayout.loadMoreComplete(true);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The root view is kept and returned again; detach it from its old container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// On the first pass the view may not have been attached yet; the check skips that case.
		if (parent != null) {
			parent.removeView(rootView);
		}
	}
}
