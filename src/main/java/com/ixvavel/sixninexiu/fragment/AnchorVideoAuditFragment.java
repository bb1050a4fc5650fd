/*
 * Lists one anchor's videos page by page in an NSListView, with the fragment itself as the list's
 * load-more listener. onActivityCreated starts the first load and loadMore asks for the next page;
 * both call loadVideos, which sends uid, page and fixed type and sortType values and parses the
 * reply into AnchorVideoDatas with Gson. The shared page counter decides the outcome: at 0 a reply
 * replaces the list and builds a new adapter, above 0 it is appended and the existing adapter
 * notified. The uid comes from setAnchorUid, or from the logged-in user when none was set.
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

public class AnchorVideoAuditFragment extends BaseFragment implements NSListView.OnLoadMoreListener {
	private View rootView;
	private String anchorUid;
	private NSListView listView;
	private AnchorVideoAdapter adapter;
	private View loadingLayout;
	private View noDataView;
	private TextView noDataText;
	/**
	 * Next page to request. At 0 the next non-empty reply replaces the list, and each later
	 * non-empty reply raises it by one.
	 */
	private int page = 0;
	/**
	 * Backing list handed to the adapter, so appending to it and calling notifyDataSetChanged
	 * updates the visible rows.
	 */
	private List videoList = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onReceive(String action, int eventType, Bundle bundle) {
	}

	@Override
	public boolean registerReceiver() {
		return false;
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view returned by super.onCreateView is kept, so initViews runs only on the first
		// call.
		if (null == rootView) {
			rootView = super.onCreateView(inflater, container, savedInstanceState);
			initViews(rootView);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 把已经添加的view从其父组件中移除
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if (vg != null) {
			vg.removeView(rootView);
		}
	}

	private void initViews(View rootView) {
		listView = (NSListView) rootView.findViewById(R.id.listview);
		// Registers this fragment so the list's load-more event reaches loadMore.
		listView.setInterface(this);
		noDataView = rootView.findViewById(R.id.no_data);
		noDataText = (TextView) rootView.findViewById(R.id.no_data_text);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
	}

	/**
	 * Must be called before onActivityCreated, because the first request reads anchorUid there.
	 */
	public void setAnchorUid(String anchorUid) {
		this.anchorUid = anchorUid;
	}

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		page = 0;
		loadVideos(true);
	}

	public void loadVideos(boolean isPull) {
		// A pull restarts paging so the reply is handled as a fresh first page.
		if (isPull) {
			page = 0;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// With no anchor uid and a logged-in user, the user's own uid is sent; otherwise anchorUid
		// is sent as it is, even when empty.
		if (TextUtils.isEmpty(anchorUid) && ZalvoTiaApplication.mUserBase != null) {
			params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
		} else {
			params.put("uid", anchorUid);
		}
		params.put("page", page);
		params.put("type", 0);
		params.put("sortType", 1);
		client.get("http://api.liveshow.example/dynamic/video/getVideos", params, new BaseJsonHttpResponseHandler<AnchorVideoDatas>() {

			@Override
			public void onStart() {
				super.onStart();
				// The full loading layout appears only for pull loads, so loading more does not
				// cover the rows already shown.
				if (isPull) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			protected AnchorVideoDatas parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseResult(rawJsonData, isFailure);
			}

			protected AnchorVideoDatas parseResult(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				AnchorVideoDatas data = null;
				try {
					data = gson.fromJson(rawJsonData, AnchorVideoDatas.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDatas response) {
				handleSuccess(statusCode,headers,rawJsonResponse,response);
			}
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorVideoDatas response) {
				loadingLayout.setVisibility(View.GONE);
				noDataView.setVisibility(View.GONE);
				listView.onLoadComplete();
				// Example: the first load sends page 0 and gets 10 videos, so page becomes 1;
				// loadMore then sends page 1, and a non-empty reply makes page 2.
				if (page == 0) {
					// An empty first page, or a detached fragment with no activity, shows the
					// no-data view instead of building an adapter.
					if (response != null && response.getData() != null && response.getData().getVideo() != null && response.getData().getVideo().size() > 0 && getActivity() != null) {
						page = 1;
						videoList.clear();
						videoList.addAll(response.getData().getVideo());
						adapter = new AnchorVideoAdapter(getActivity(), videoList, 1);
						listView.setAdapter(adapter);
					} else {
						noDataView.setVisibility(View.VISIBLE);
						noDataText.setText("暂无数据");
					}
				} else {
					// An empty later page marks the list as having no more data and leaves page
					// unchanged.
					if (response == null || response.getData() == null || response.getData().getVideo() == null || response.getData().getVideo().size() == 0) {
						listView.setNoData(true);
						ToastUtils.showToast(getActivity(), "没有更多数据啦！");
						return;
					}
					if (response != null && response.getData() != null && response.getData() != null && response.getData().getVideo() != null && response.getData().getVideo().size() != 0) {
						page++;
						// Appending happens only while an adapter exists, which needs an earlier
						// non-empty first page.
						if (adapter != null) {
							videoList.addAll(response.getData().getVideo());
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorVideoDatas errorResponse) {
				handleFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
			}
			// page is left unchanged on failure, so the next load asks for the same page again.
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorVideoDatas errorResponse) {
				throwable.printStackTrace();
				listView.onLoadComplete();
				loadingLayout.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	/**
	 * Load-more keeps the current page value instead of resetting it.
	 */
	@Override
	public void loadMore() {
		loadVideos(false);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		// The layout is inflated without a parent and is not attached here.
		return inflater.inflate(R.layout.ns_anchorvideo_audit_layout, null, false);
	}

	@Override
	public String getFragmentTag() {
		return "正在审核";
	}

}
