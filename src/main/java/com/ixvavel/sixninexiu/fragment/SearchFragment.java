/*
 * Shows the viewing-history list; pull-to-refresh is turned off. onCreateView inflates the layout
 * once and keeps rootView. Every onResume calls refresh, which runs loadHistory: it GETs the
 * history, parses it with Gson and hands the list to showHistory. showHistory switches between the
 * empty view, which offers a login link when no user is stored, and the list, creating
 * AnchorListAdapter once and later only swapping its data. setSubscribeListener must be called
 * before that first adapter is created, because the listener is passed on only at creation, and
 * updateSubscribeState needs the adapter to exist.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.bean.ReadResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvavel.sixninexiu.login.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SearchFragment extends BaseLazyFragment {
	private View rootView;
	private TextView noDataText;
	private ListView listView;
	private AnchorListAdapter adapter;
	private AnchorListAdapter.SubscribeListener subscribeListener;
	private PtrClassicFrameLayout refreshLayout;
	private SpannableStringBuilder hintText;
	/**
	 * Stays true until the first response or failure, so the loading layout is shown only for the
	 * first request.
	 */
	private boolean firstLoad = true;
	private View emptyView , loadingLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			// Inflated without a parent; views are set up only on this first call.
			rootView = inflater.inflate(R.layout.ns_subscribe_layout, null);
			 initViews(rootView,inflater);
		}
		return rootView;
	}

	/**
	 * 初始化View
	 */
	private void initViews(View view,LayoutInflater inflater) {
		emptyView = rootView.findViewById(R.id.no_data);
		noDataText = (TextView)emptyView.findViewById(R.id.no_data_text);
		loadingLayout = view.findViewById(R.id.loading_layout);
		View titleBar = view.findViewById(R.id.title_bar);
		TextView title = (TextView) view.findViewById(R.id.title);
		titleBar.setVisibility(View.VISIBLE);
		title.setText("观看历史");
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		refreshLayout = (PtrClassicFrameLayout) view.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) view.findViewById(R.id.subscribe_list);
		View v = inflater.inflate(R.layout.title_bottom_splite_view_layout, null);
		// The header is added before any adapter is set and takes the first row of the list.
		listView.addHeaderView(v);
		// Pauses image loading while the user scrolls by touch but not during a fling.
		listView.setOnScrollListener(new com.nostra13.universalimageloader.core.listener.PauseOnScrollListener(ImageLoader.getInstance(),true, false,null));
		// 不允许下拉刷新
		refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
				return false;
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
			}
		});
		
		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
	}

	/**
	 * 显示观看历史
	 */
	private void showHistory(List<ReadAnchorInfo> data) {
		// The callback can arrive after the fragment has detached; the activity is needed below
		// for resources and intents.
		if (getActivity() == null ) {
			return;
		}
		if (data == null || data.size() == 0) {
			if (adapter != null) {
				// The existing adapter gets an empty list, so stale rows disappear while the empty
				// view is shown.
				adapter.setAnchors(new ArrayList<ReadAnchorInfo>());
				adapter.notifyDataSetChanged();
			}
			// A null mUserBase means no stored user: the hint is coloured from the index of "请" to
			// the end, which gives 7 to 10, the last three characters, and the whole empty view
			// opens LoginActivity.
			if (ZalvoTiaApplication.mUserBase == null) {
				emptyView.setVisibility(View.VISIBLE);
				hintText = new SpannableStringBuilder("暂无浏览信息，请登录");
				hintText.setSpan(new ForegroundColorSpan(
						getActivity().getResources().getColor(R.color.public_selece_textcolor)), "暂无浏览信息，请登录".indexOf("请"),
						"暂无浏览信息，请登录".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				noDataText.setText((hintText));
				emptyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				});
			} else {
				noDataText.setText("暂无浏览信息");
				emptyView.setVisibility(View.VISIBLE);
				// Clears any login redirect that an earlier logged-out state attached.
				emptyView.setOnClickListener(null);
			}

		} else {
			emptyView.setVisibility(View.GONE);
			// The adapter is created once with the current subscribe listener; later data only
			// replaces its list.
			if (adapter == null) {
				adapter = new AnchorListAdapter(data, rootView.getContext());
				
				listView.setAdapter(adapter);
				adapter.setSubscribeListener(subscribeListener);
			} else {
				adapter.setAnchors(data);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 加载观看历史
	 */
	private void loadHistory() {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params  = new RequestParams();
		client.get("http://api.example/channel/mobileuser/getHistoryList",params,new BaseJsonHttpResponseHandler<ReadResultInfo>() {
			@Override
			protected ReadResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseHistory(rawJsonData,isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				if(firstLoad){
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			protected ReadResultInfo parseHistory(String rawJsonResponse, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonResponse, ReadResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, ReadResultInfo response) {
				if (firstLoad) {
					loadingLayout.setVisibility(View.GONE);
					firstLoad = false;
				}
				// A null response or null data leaves the screen unchanged; an empty list reaches
				// showHistory's empty branch.
				if (response != null && response.getData()!=null) {
					showHistory(response.getData());

				}


			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, ReadResultInfo response) {
				if (firstLoad) {
					loadingLayout.setVisibility(View.GONE);
					firstLoad = false;
				}
				ToastUtils.showToast(getActivity(), "网络异常");
				// Passing null clears the list and shows the empty view after a network failure.
				showHistory(null);
				throwable.printStackTrace();
			}
		});
	}

	/**
	 * Marks the first anchor whose artist uid equals roomId and redraws. adapter must already
	 * exist, which happens only after showHistory has received data.
	 */
	public void updateSubscribeState(int roomId, boolean isSubscribe) {
		for (ReadAnchorInfo info : adapter.getAnchors()) {
			if (info.getArtistuid() == roomId) {
				info.setIssubscribe(isSubscribe);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	public void setSubscribeListener(AnchorListAdapter.SubscribeListener subscribeListener) {
		this.subscribeListener = subscribeListener;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the cached rootView so the next onCreateView can add it to a new container.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	
		// Every resume sends a new history request, so returning to the screen reloads the list.
		refresh();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public String getFragmentTag() {
		return "个人中心历史";
	}

	/**
	 * 刷新UI
	 */
	private void refresh() {
		loadHistory();
	}

	@Override
	public void setUserVisibleHint(boolean visible){
		super.setUserVisibleHint(visible);
	}
}
