/*
 * Shows the users who guard the current user in a pull-to-refresh list loaded from a remote
 * endpoint. onCreateView inflates the layout once, starts the first load and wires pull-down to
 * reload with refresh set to true. loadGuards sends a GET whose handler parses the JSON with Gson.
 * On success it swaps in the returned list with a new MyGuardAdapter; otherwise it falls back to
 * updateEmptyState, which picks a hint from the current user's anchor flag. The guards field is
 * shared between the clear done when a refresh starts and the replacement done on success.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.MyGuardAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.MyGuardInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GuardMeFragment extends BaseLazyFragment {
	private View rootView;

	private LinearLayout noDataView;
	private TextView noDataText;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private MyGuardAdapter adapter;

	/**
	 * Holds the list last handed to the adapter; a successful load replaces the reference rather
	 * than filling this instance.
	 */
	private List guards = new ArrayList();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// rootView is cached, so views are looked up and the first request sent only once per
		// fragment instance; later calls return the already populated view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_guard_me_layout, container, false);
			listView = (ListView) rootView.findViewById(R.id.guard_me_list);
			noDataView = (LinearLayout) rootView.findViewById(R.id.no_data);
			noDataText = (TextView) rootView.findViewById(R.id.no_data_tips);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					loadGuards(true);
				}
			});
			// The first load passes false, so nothing is cleared before the request starts.
			loadGuards(false);
		}
		return rootView;
	}

	/**
	 * With refresh true the current guards list is emptied as soon as the request starts; with
	 * false it is left alone.
	 */
	private void loadGuards(final boolean refresh) {
		NSHttpClient.getInstance().get("http://api.example/ucenter/my/myGuardUser", null, new BaseJsonHttpResponseHandler<MyGuardInfo>() {
			@Override
			protected MyGuardInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// Parsing runs for both success and failure bodies; a null result reaches
				// onSuccess as a null response.
				return parseGuardInfo(rawJsonData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (refresh) {
					if (guards != null
							) {
						guards.clear();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, MyGuardInfo response) {
				if (refreshLayout != null) {
					// Stops the pull-down header before the error is reported, so a failed refresh
					// does not leave the spinner running.
					refreshLayout.refreshComplete();
				}
				ToastUtils.showToast(getActivity(), "获取守护我的列表失败,请重试!");
				updateEmptyState();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MyGuardInfo response) {
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
				}
				if (response != null) {
					// Only code 200 is accepted; any other code shows the code and message in a
					// toast and leaves the list and the empty view as they were.
					if (200 == response.getCode()) {
						if (response.getData() != null && response.getData().size() > 0) {
							// Each successful non-empty load builds a new adapter around the new
							// list instead of notifying the old one.
							guards = response.getData();
							adapter = new MyGuardAdapter(getActivity(), guards);
							listView.setAdapter(adapter);
							noDataView.setVisibility(View.GONE);
						} else {
							updateEmptyState();
						}
					} else {
						ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
					}
				} else {
					ToastUtils.showToast(getActivity(), "获取守护我的列表失败,请重试!");
					updateEmptyState();
				}
			}
			// Only JsonSyntaxException is caught here; the toast uses the application context
			// rather than the activity. On a successful HTTP response the null return also leads
			// to the failure toast in onSuccess.
			protected MyGuardInfo parseGuardInfo(String rawJsonResponse, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonResponse, MyGuardInfo.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
					return null;
				}
			}
		});
	}

	/**
	 * Requires ZalvoTiaApplication.mUserBase to be set. The hint text depends on is_anchor being
	 * exactly 1.
	 */
	private void updateEmptyState() {
		// The empty view is shown before the hint is chosen and stays visible until a later
		// success with data hides it.
		noDataView.setVisibility(View.VISIBLE);
		if (ZalvoTiaApplication.mUserBase.getIs_anchor() == 1) {
			noDataText.setText("努力直播,让更多粉丝守护你吧~");
		} else {
			noDataText.setText("您还不是主播,做主播才有机会被守护哦~");
		}
	}
}
