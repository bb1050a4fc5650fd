/*
 * Shows the live-hall channel index: six category tiles in a list header and an expandable list of
 * channel groups loaded from the server. onCreateView builds the view once, wires the tile clicks
 * and the pull-to-refresh handler, and starts the first load. loadChannels fetches and parses the
 * index; on success it fills a LiveHallAdapter and expands every group. Both tile clicks and group
 * clicks open SubPageActivity hosting ChannelTabFragment, passing a channelType index of 0 to 5 in
 * a nested bundle.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.LiveHallAdapter;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

public class ChannelHallFragment extends BaseLazyFragment implements View.OnClickListener {

	private static final int MAX_RETRIES = 2;
	private static final long CACHE_TIMEOUT_SECONDS = 30L;
	private static final int PAGE_SIZE = 20;

	private LiveHallAdapter adapter;
	private ExpandableListView channelListView;
	private View loadingView;
	private View headerView;
	private View rootView;
	private LinearLayout tianlaiLayout;
	private LinearLayout singLayout;
	private LinearLayout wudaoLayout;
	private LinearLayout changliaoLayout;
	private LinearLayout teseLayout;
	private LinearLayout yueqiLayout;
	private PtrClassicFrameLayout ptrFrameLayout;
	private NSHttpClient apiClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client comes from a shared getInstance, so this timeout applies to that shared
		// instance, not only to this fragment's requests.
		apiClient = NSHttpClient.getInstance();
		apiClient.setTimeout(8000);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreation, so header wiring, the PTR handler and
		// the first load run only once per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_livehall_mainpage_list, container, false);
			ptrFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			channelListView = (ExpandableListView) rootView.findViewById(R.id.expand_listview);
			loadingView = rootView.findViewById(R.id.loading_layout);
			headerView = inflater.inflate(R.layout.ns_livehall_channel_list_head, null);
			tianlaiLayout = (LinearLayout) headerView.findViewById(R.id.ll_tianlai);
			singLayout = (LinearLayout) headerView.findViewById(R.id.ll_sing);
			wudaoLayout = (LinearLayout) headerView.findViewById(R.id.ll_wudao);
			changliaoLayout = (LinearLayout) headerView.findViewById(R.id.ll_changliao);
			teseLayout = (LinearLayout) headerView.findViewById(R.id.ll_tese);
			yueqiLayout = (LinearLayout) headerView.findViewById(R.id.ll_yueqi);

			tianlaiLayout.setOnClickListener(this);
			singLayout.setOnClickListener(this);
			wudaoLayout.setOnClickListener(this);
			changliaoLayout.setOnClickListener(this);
			teseLayout.setOnClickListener(this);
			yueqiLayout.setOnClickListener(this);
			// The header must be added before the adapter is set in onSuccess so that it appears
			// at the top of the list.
			channelListView.addHeaderView(headerView);
			loadChannels(false);
			ptrFrameLayout.setPtrHandler(new PtrDefaultHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					loadChannels(true);
				}
			});
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached root from its old parent lets the next onCreateView return the same
		// view; a view that still has a parent cannot be added to another container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	/**
	 * refreshing is true when a pull-to-refresh gesture triggers the load and false for the first
	 * load. It decides whether the full-screen loadingView or the PTR header shows progress, and
	 * which one is dismissed when the request ends.
	 */
	private void loadChannels(final boolean refreshing) {
		apiClient.setURLEncodingEnabled(false);
		RequestParams params=new RequestParams();
		apiClient.get("http://api.liveshow.example/channel/main/channelIndex", params, new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {
			
			@Override
			protected MoreTypeResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				// A JSON syntax error yields null instead of a thrown exception, so onSuccess can
				// receive a null info and returns early without a second toast.
				return parseBody(rawJsonData, isFailure);
			}

			// The full-screen loading view is only shown for the first load; pull-to-refresh has its own indicator.
			@Override
			public void onStart() {
				super.onStart();
				if (refreshing) {
					loadingView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
			
			protected MoreTypeResultInfo parseBody(String body, boolean asDataResponse) {
				MoreTypeResultInfo info = null;
				Gson gson = new GsonBuilder().create();
				try {
					info = gson.fromJson(body, MoreTypeResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
				}
				return info;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString, MoreTypeResultInfo info) {
				if (refreshing) {
					if (ptrFrameLayout != null) {
						ptrFrameLayout.refreshComplete();
					}
				} else {
					loadingView.setVisibility(View.GONE);
				}
				// The list is populated only when code is 200 and data is present. A non-200
				// response shows its code and message, and an unparseable body is ignored here.
				if (info != null && info.getCode() == 200) {
						if (info.getData() != null) {
							// The adapter gets six lists in this order: sound, sing, dance, chat,
							// feature, instrument. getCategoryIndex maps a group position back to
							// a channelType for the tab screen.
							adapter = new LiveHallAdapter(getParentFragment().getActivity(), info.getData().getSound(), info.getData()
									.getSing(), info.getData().getDance(), info.getData().getChat(), info.getData().getFeature(), info
									.getData().getInstrument());
							channelListView.setAdapter(adapter);
							channelListView.setGroupIndicator(null);
							// Every group is expanded here, and the group-click listener below
							// returns true, so groups stay open because the default
							// expand/collapse on click never runs.
							for (int i = 0; i < adapter.getGroupCount(); i++) {
								channelListView.expandGroup(i);
							}
							channelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

								@Override
								public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
									int channelType = adapter.getCategoryIndex(groupPosition);
									Intent intent = new Intent(getActivity(), SubPageActivity.class);
									intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
									Bundle mBundle = new Bundle();
									mBundle.putInt("channelType", channelType);
									intent.putExtra("bundle", mBundle);
									startActivity(intent);
									return true;
								}
							});
						} else {
							ToastUtils.showToast(getActivity(), "暂无频道直播数据");
						}
				} else {
					if(info==null)
						return;
					ToastUtils.showToast(getActivity(), "服务器异常   code = " + info.getCode() + "  " + info.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String responseString, MoreTypeResultInfo info) {
				// Unlike onSuccess, failure ends both indicators whatever refreshing was. That way
				// neither the PTR header nor the loading view is left spinning.
				if (ptrFrameLayout != null) {
					ptrFrameLayout.refreshComplete();
				}
				loadingView.setVisibility(View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The same Intent and Bundle are shared by every branch. Only the stats event id and
		// channelType differ: tiles map in order tianlai=0, sing=1, wudao=2, changliao=3, tese=4,
		// yueqi=5, which ChannelTabFragment uses as its initial page index.
		Intent intent = new Intent(getActivity(), SubPageActivity.class);
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		case R.id.ll_tianlai:
			StatsTracker.recordEventAndSend("91110");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 0);
			intent.putExtra("bundle", bundle);
			startActivity(intent);

			break;
		case R.id.ll_sing:
			StatsTracker.recordEventAndSend("91111");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 1);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.ll_wudao:
			StatsTracker.recordEventAndSend("91112");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 2);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.ll_changliao:
			StatsTracker.recordEventAndSend("91113");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 3);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.ll_tese:
			StatsTracker.recordEventAndSend("91114");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 4);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		case R.id.ll_yueqi:
			StatsTracker.recordEventAndSend("91115");
			intent.putExtra("CLASSFRAMENT", ChannelTabFragment.class);
			bundle.putInt("channelType", 5);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			break;
		}

	}

	@Override
	public String getFragmentTag() {
		return "首页频道";
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
