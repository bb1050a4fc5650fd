/*
 * Shows a paged feed of dynamics fetched from the server, with pull-to-refresh and load-more. The
 * page field drives loading: page 0 makes the next reply replace the list and install a new
 * adapter. After a first page arrives, page becomes 1, and each later non-empty page is appended
 * and advances it by one. Pull-to-refresh, login or logout broadcasts carrying isFresh, and the
 * photo-share broadcast reset page to 0 and reload. Comment, praise and removal broadcasts update
 * only the adapter's last-clicked item, and only when the broadcast uid matches it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.DynamicSquareAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 广场
 *
 */
public class DynamicSquareFragment extends BaseFragment {
	public static final String TAG = "SquareFragment";
	public static final boolean DEBUG = false;
	private View rootView;
	private NSHttpClient httpClient;
	private static final int COLUMN_COUNT = 2;
	/**
	 * The page number sent in the next request. 0 means the first page, which replaces the list
	 * contents instead of appending.
	 */
	private int page = 0;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private List<Dynamic> dynamics = new ArrayList<>();
	private DynamicSquareAdapter adapter;
	private TextFormatter helper;
	private static final long TIMEOUT_SECONDS = 30;
	private View loadingLayout;
	/**
	 * This is handed to the adapter only when a first page creates it, so setCallback must run
	 * before that reply arrives.
	 */
	private DynamicFragment callback;
	private static final int PAGE_LIMIT = 20;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View inflate(LayoutInflater mInflater) {
		if (rootView == null) {
			rootView = mInflater.inflate(R.layout.fragment_dynamic_square_layout, null);
			httpClient = NSHttpClient.getInstance();
			helper = TextFormatter.getInstance();
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			listView = (ListView) rootView.findViewById(R.id.listview);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					loadData(false);
				}
			});
			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Resetting page before the load makes the reply replace the list instead of
					// appending to it.
					page = 0;
					loadData(true);
				}
			});
			// The initial load passes refresh=false with page 0, so onStart shows the loading
			// overlay.
			loadData(false);
		}
		return rootView;
	}


	public DynamicSquareAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		// These are the actions onReceive handles; the uid-matched item updates need a Bundle
		// carrying "uid".
		filter.addAction("android.dynamic.square.refersh");
		filter.addAction("com.zalvotia.dynamic.comment");
		filter.addAction("com.zalvotia.dynamic.praise");// 点赞
		filter.addAction("com.zalvotia.logout");
		filter.addAction("com.zalvotia.login");
		filter.addAction("PhotoShareActivity");

	}

	@Override
	public void onReceive(String action, int state, Bundle data) {

		if (data != null && adapter!=null) {
			String uid = data.getString("uid");
			// Broadcasts for any item other than the last clicked one are ignored, since only that
			// item is updated.
			if (uid != null && adapter.getLastClicked()!=null && uid.equals(adapter.getLastClicked().getInfo().getUid())) {
				if ("com.zalvotia.dynamic.comment".equals(action)) {// 评论
					adapter.getLastClicked().setReplynum(
							adapter.getLastClicked().getReplynum() + 1);
					adapter.notifyDataSetChanged();
				} else if ("com.zalvotia.dynamic.praise".equals(action)) {// 点赞

					LogUtil2.i("onReceive", "点赞刷新数据");

					adapter.getLastClicked().setUpnum(
							adapter.getLastClicked().getUpnum() + 1);
					// Besides adding one to the count, the item is flagged as praised with value
					// 1.
					adapter.getLastClicked().setIspraise(1);

					adapter.notifyDataSetChanged();
				} else if ("android.dynamic.square.refersh".equals(action)) {
					// The adapter shares the dynamics list, so removing from it and notifying
					// drops the row.
					dynamics.remove(adapter.getLastClicked());
					adapter.notifyDataSetChanged();
				}
			}
		}
		// The reload happens only when the Bundle asks for it and the login state matches the
		// action: a user is present for login and absent for logout.
		if ("com.zalvotia.login".equals(action)) {// 登录
			if (data != null
					&& data.getBoolean("isFresh")
					&& ZalvoTiaApplication.mUserBase != null) {// 是否刷新
				this.page = 0;
				loadData( false);
			}

		} else if ("com.zalvotia.logout".equals(action)) {// 退出
			if (data != null
					&& data.getBoolean("isFresh")
					&& ZalvoTiaApplication.mUserBase == null) {// 是否刷新
				this.page = 0;
				loadData( false);
			}
		} else if ("PhotoShareActivity".equals(action)) {
			// Reloads from the first page as a refresh, so the loading overlay stays hidden.
			this.page = 0;
			loadData(true);
		}
	}


	private void loadData(final boolean refresh) {
		// A detached fragment has no activity for toasts or a new adapter, so no request is made.
		if (getActivity() == null) {
			return;
		}
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));

		// Logged-out users request the feed without a token.
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		LogUtil2.d("initDynamicSquareData", "pullToRefresh" + refresh + "::" + page);
		httpClient.get("https://api.liveshow.example/dynamic/dynamic/getHallList", params, new BaseJsonHttpResponseHandler<DynamicResultInfo>() {
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo response) {
				handleFailureResult(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, DynamicResultInfo response) {
				handleSuccessResult(statusCode, headers, rawJsonResponse, response);
			}

			@Override
			protected DynamicResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseDynamicResult(rawJsonData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				// Only a non-refresh load of page 0 shows the overlay; pull-to-refresh and
				// load-more rely on the layout's own indicators.
				if (refresh) {
					loadingLayout.setVisibility(View.GONE);
				} else if (page == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				} else {
					loadingLayout.setVisibility(View.GONE);
				}
			}

			// Malformed JSON yields a null result and a toast; a null response then skips every
			// branch of handleSuccessResult, so the list is left unchanged.
			protected DynamicResultInfo parseDynamicResult(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				DynamicResultInfo result = null;
				try {
					result = gson.fromJson(rawJsonData, DynamicResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
				}
				return result;
			}

			public void handleSuccessResult(int statusCode, Header[] headers, String rawJsonResponse, DynamicResultInfo response) {
				// Both indicators are reset first; loadMoreComplete(true) keeps load-more
				// available until an empty later page turns it off.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				loadingLayout.setVisibility(View.GONE);
				DynamicResultInfo dynamicResultInfo = response;

				if (dynamicResultInfo != null &&
						dynamicResultInfo.getCode() == 200) {
					if (dynamicResultInfo.getData() != null &&
							dynamicResultInfo.getData().size() > 0) {
						// The first page replaces the contents and builds a new adapter. Page is
						// set to 1 so that the next load-more requests page 1.
						if (page == 0) {
							page = 1;
							dynamics.clear();
							dynamics.addAll(dynamicResultInfo.getData());
							adapter = new DynamicSquareAdapter(getActivity(), dynamics, helper, callback);
							listView.setAdapter(adapter);
						} else {
							if (adapter != null && getActivity() != null) {
								// The append runs on the UI thread, while page is advanced at
								// once, before the runnable executes.
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (adapter != null) {
											dynamics.addAll(dynamicResultInfo.getData());
											adapter.notifyDataSetChanged();
										}
									}
								});
								// Page advances only when data is appended. An empty reply leaves
								// it unchanged and ends load-more until the next refresh.
								page += 1;
							}
						}
					} else {
						// An empty first page shows a no-data toast. An empty later page shows a
						// no-more-data toast and turns load-more off.
						if (page == 0) {
							ToastUtils.showToast(getActivity(), "暂无动态广场数据");
						}else {
							ToastUtils.showToast(getActivity(), "暂没有更多数据");
							refreshLayout.loadMoreComplete(false);
						}
					}
				} else if (dynamicResultInfo != null) {
					// A non-200 reply shows the server code and message and leaves the list
					// untouched.
					ToastUtils.showToast(getActivity(), "服务器异常   code = "+ dynamicResultInfo.getCode() + "  " + dynamicResultInfo.getMessage());
				}
			}

			// A failure only resets the indicators; page is unchanged, so the next attempt asks
			// for the same page.
			public void handleFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, DynamicResultInfo response) {
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
				loadingLayout.setVisibility(View.GONE);

			}
		});
		httpClient.setTimeout(8000);
	}



	public void setCallback(DynamicFragment callback) {
		this.callback = callback;
	}

	@Override
	public String getFragmentTag() {
		return "动态广场";
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}
}
