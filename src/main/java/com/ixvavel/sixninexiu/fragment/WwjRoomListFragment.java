/*
 * Lists rooms fetched page by page under a banner header, with pull-to-refresh and load-more. The
 * view is built once, and the page field holds the next page to request. Page 0 replaces the list
 * and adapter, while each later non-empty page is appended and advances page. Refresh resets page
 * to 0, and an empty page turns load-more off. The header's back button closes the activity, and
 * tv_mine opens the mine page.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.WwjAnchorAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.WwjAnchorResp;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

import java.util.List;

public class WwjRoomListFragment extends BaseLazyFragment implements View.OnClickListener {

	private ListView listView;
	private WwjAnchorAdapter roomAdapter;
	/**
	 * Raw list that page 0 replaces and later pages append to.
	 */
	private List roomList;
	private View rootView;
	private View loadingLayout;
	private NSHttpClient httpClient;
	private String fragmentTitle; // 碎片布局页面title 标签
	private PtrClassicFrameLayout refreshLayout;
	private View backButton;
	/**
	 * Next page to request: 0 until page 0 succeeds with data, then 1, then one more after each
	 * later page.
	 */
	private int page = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Built once; on later view recreations the cached root is returned without a new stats
		// event or request.
		if (rootView == null) {
			StatsTracker.recordEventAndSend("93101");
			rootView = inflater.inflate(R.layout.ns_wwj_list_layout, container, false);
			View v_header = inflater.inflate(R.layout.ns_wwj_list_head, null);
			initHeader(v_header);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			refreshLayout.setLoadMoreEnable(true);
			listView = (ListView) rootView.findViewById(R.id.listview);
			// The header is added before any adapter is set, which ListView requires on older
			// Android versions; the adapter only arrives in renderSuccess.
			listView.addHeaderView(v_header);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			// Initial load of page 0, which shows the full-page loading layout.
			loadRooms(false, page);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

				@Override
				public void loadMore() {
					// Load-more requests whatever page holds now; it is not reset here.
					loadRooms(false, page);
				}
			});
			refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Pull-to-refresh restarts at page 0 without clearing the list; the page-0
					// success then replaces the adapter.
					page = 0;
					loadRooms(true, page);
				}
			});
			backButton = rootView.findViewById(R.id.iv_back);
			backButton.setOnClickListener(this);
			rootView.findViewById(R.id.tv_mine).setOnClickListener(this);
		}
		return rootView;
	}

	private void initHeader(View v_header) {
		View adBanner = v_header.findViewById(R.id.iv_title);
		ViewGroup.LayoutParams params = adBanner.getLayoutParams();
		int width = ZalvoTiaApplication.getScreenWidth(getActivity());
		// banner aspect ratio 340:750
		int height = width * 340 / 750;
		params.height = height;
		adBanner.setLayoutParams(params);
	}

	private void loadRooms(final boolean isRefresh, final int pageNum) {
		httpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("page", pageNum);
		httpClient.get("http://api.liveapp.example/game/doll/dollRoomList", params,
				new BaseJsonHttpResponseHandler<WwjAnchorResp>() {

					@Override
					public void onStart() {
						super.onStart();
						// The full-page loading layout appears only for a non-refresh request of
						// page 0; every other request hides it.
						if (isRefresh) {
							loadingLayout.setVisibility(View.GONE);
						} else {
							if (pageNum == 0) {
								loadingLayout.setVisibility(View.VISIBLE);
							} else {
								loadingLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							WwjAnchorResp response) {
						renderSuccess(statusCode, headers, rawJsonResponse, response);
					}

					@Override
					protected WwjAnchorResp parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return parseJson(rawJsonData, isFailure);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							WwjAnchorResp errorResponse) {
						renderFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}

					// Bad JSON is reported with a toast and turned into a null result, which
					// renderSuccess handles by returning after ending the indicators.
					protected WwjAnchorResp parseJson(String rawJsonData, boolean isFailure) {
						WwjAnchorResp result = null;
						Gson gson = new GsonBuilder().create();
						try {
							result = gson.fromJson(rawJsonData, WwjAnchorResp.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
						}
						return result;
					}

					public void renderSuccess(int statusCode, Header[] headers, String rawJsonResponse,
							WwjAnchorResp response) {
						loadingLayout.setVisibility(View.GONE);
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							// Passing true re-enables load-more; it is switched off below only
							// when a page comes back empty.
							refreshLayout.loadMoreComplete(true);
						}
						if (response == null) {
							return;
						}
						if (response.getCode() == 200) {
							if (response.getData() != null && response.getData().size() > 0) {
								// pageNum is the page this request asked for, captured at call
								// time, so each response is handled according to its own page.
								if (pageNum == 0) {
									// After a fresh first page, the next load-more asks for page
									// 1.
									page = 1;
									roomList = response.getData();
									roomAdapter = new WwjAnchorAdapter(getActivity(), response.getData());
									listView.setAdapter(roomAdapter);
								} else {
									if (roomAdapter != null) {
										// Appends only when an adapter already exists, but page
										// advances either way.
										roomList.addAll(response.getData());
										roomAdapter.notifyDataSetChanged();
									}
									page++;
								}
							} else {
								ToastUtils.showToast(getActivity(), "暂无更多数据");
								// An empty page disables load-more until the next success
								// re-enables it.
								refreshLayout.loadMoreComplete(false);
							}
						} else {
							// Shows the server's code and message.
							ToastUtils.showToast(getActivity(),
									"服务器异常   code = " + response.getCode() + "  " + response.getMessage());
						}
					}

					public void renderFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
							WwjAnchorResp errorResponse) {
						throwable.printStackTrace();
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(true);
						}
						// A refresh never showed the loading layout, so only other requests hide
						// it here; the pull and load-more indicators are ended above in both
						// cases.
						if (!isRefresh) {
							loadingLayout.setVisibility(View.GONE);
						}
					}
				});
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
		return "娃娃机大厅页";
	}

	@Override
	public void onClick(View v) {
		// Back closes the host activity; tv_mine opens the mine page through CommonUtils.
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().finish(); // 返回
			break;
		case R.id.tv_mine: // 我的
			CommonUtils.openMinePage(getActivity());
			break;
		default:
			break;
		}
	}

}
