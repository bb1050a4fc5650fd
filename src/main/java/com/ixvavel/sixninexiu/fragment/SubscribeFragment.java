/*
 * Shows the logged-in user's followed anchors in a pull-to-refresh list. onCreateView, onResume
 * and each pull-to-refresh check whether a user exists. Without one they call setData(null); with
 * one they request the list, and the reply or failure also ends in setData. setData creates the
 * adapter on its first call, attaching the listener given earlier through setListener, and after
 * that replaces the adapter's data. updateFollow edits the adapter's data in place when a follow
 * state changes, so it needs the adapter to exist.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.SubscribeAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.ReadAnchorInfo;
import com.ixvavel.sixninexiu.bean.SubscribeAnchorInfo;
import com.ixvavel.sixninexiu.bean.SubscribeResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;

public class SubscribeFragment extends Fragment {
	private View rootView;
	private SubscribeAdapter adapter;
	/**
	 * Attached only when setData first creates the adapter, so setListener must run before then
	 * for it to take effect.
	 */
	private SubscribeAdapter.SubscribeChangeListener adapterListener;
	private View loadingLayout;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private NSHttpClient httpClient = NSHttpClient
			.getInstance();
	private View titleBar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("SubscribeReadFragment", "onCreate");
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.e("SubscribeReadFragment", "onActivityCreated");
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.e("SubscribeFragment", "onCreateView");


		// The cached view is reused across view recreations; onDestroyView detaches it from its
		// old parent so it can be returned again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_subscribe_layout, null);
			loadingLayout = rootView.findViewById(R.id.loading_layout);

			initViews(rootView, inflater);

			// Without a user there is nothing to request, so setData(null) puts the adapter in
			// place with no data.
			if (ZalvoTiaApplication.mUserBase == null) {
				setData(null);
			} else {
				loadingLayout.setVisibility(View.VISIBLE);
				loadSubscribeList();
			}
		}
		return rootView;
	}


	private void initViews(View rootView, LayoutInflater mInflater) {

		titleBar = rootView.findViewById(R.id.title_bar);

		titleBar.setVisibility(View.VISIBLE);

		TextView title = (TextView) rootView.findViewById(R.id.title);
		title.setText("我的关注");
		rootView.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() != null
						&& !getActivity().isFinishing()) {
					getActivity().finish();
				}
			}
		});

		rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.subscribe_list);


		View headerView = mInflater.inflate(R.layout.title_bottom_splite_view_layout,null);
		listView.addHeaderView(headerView);
		// Image loading pauses while the list is scrolled by touch but continues during flings,
		// per the true/false flags.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false, null));
		refreshLayout.setPtrHandler( new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh while logged out clears the list instead of sending a request without
				// a token.
				if (ZalvoTiaApplication.mUserBase == null) {
					setData(null);
					return;
				}
				loadSubscribeList();
			}
		});
	}


	private void setData(List<SubscribeAnchorInfo> data) {

		// The first call creates the adapter, even with null data, and hands it the loading
		// layout; later calls swap the data and notify.
		if (adapter == null) {
			adapter = new SubscribeAdapter(data, rootView.getContext(),
					loadingLayout);
			listView.setAdapter(adapter);
			adapter.setOnChangeListener(adapterListener);
		} else {
			adapter.setData(data);
			adapter.notifyDataSetChanged();
		}

		// This runs on every call, so the pull indicator also stops after updates that no refresh
		// started.
		refreshLayout.refreshComplete();
	}

	private void loadSubscribeList() {
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// This reads the token without a null check; every caller shown checks mUserBase first.
		params.put("token", ZalvoTiaApplication.mUserBase.getToken());

		httpClient.get("https://api.liveshow.example/index.php/user/getSubscribeList?token=", params, new BaseJsonHttpResponseHandler<SubscribeResultInfo>() {

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  String rawJsonData, SubscribeResultInfo response) {
				handleFailureResult(statusCode, headers, throwable, rawJsonData, response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
								  SubscribeResultInfo response) {
				handleSuccessResult(statusCode, headers, rawJsonResponse, response);

			}

			@Override
			protected SubscribeResultInfo parseResponse(String rawJsonData, boolean isFailure)
					throws Throwable {
				return parseSubscribeResult(rawJsonData, isFailure);
			}


			@Override
			public void onStart() {
				super.onStart();

			}

			protected SubscribeResultInfo parseSubscribeResult(String rawJsonData,
															   boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				SubscribeResultInfo info = null;
				try {
					// Malformed JSON is logged and yields null, which handleSuccessResult turns
					// into setData(null).
					info = gson.fromJson(rawJsonData, SubscribeResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}

				return info;

			}

			public void handleSuccessResult(int statusCode, Header[] headers, String rawJsonResponse, SubscribeResultInfo response) {

				loadingLayout.setVisibility(View.GONE);
				SubscribeResultInfo result = response;
				// A reply that cannot be parsed empties the list in the same way as a failure.
				setData(result == null ? null : result.getData());
			}

			public void handleFailureResult(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SubscribeResultInfo response) {
				loadingLayout.setVisibility(View.GONE);
				setData(null);
				throwable.printStackTrace();

			}


		});

	}


	/**
	 * Formats the current time as month, day, hours and minutes.
	 */
	private String getCurrentTime() {
		SimpleDateFormat format = new SimpleDateFormat("M月d日   HH:mm");
		Date date = new Date(System.currentTimeMillis());
		return format.format(date);
	}

	/**
	 * On subscribe, a SubscribeAnchorInfo is built from the ReadAnchorInfo: numeric fields become
	 * strings and status is "0" when opentime is empty, otherwise "1". On unsubscribe, every entry
	 * whose followuid equals the artist uid is removed; for example, artist uid 42 removes each
	 * row with "42". Both paths need the adapter and its data list to exist.
	 */
	public void updateFollow(ReadAnchorInfo info, boolean isSubscribe) {

		if (isSubscribe) {

			SubscribeAnchorInfo subInfo = new SubscribeAnchorInfo();
			subInfo.setCreditlevel(info.getCreditlevel() + "");
			subInfo.setFollowuid(info.getArtistuid() + "");
			subInfo.setHeadimage(info.getHeadimage());
			subInfo.setNickname(info.getNickname());
			subInfo.setRid(info.getRid() + "");
			subInfo.setStatus(info.getOpentime().equals("") ? "0" : "1");
			subInfo.setUsercount(info.getUsercount());
			adapter.getData().add(subInfo);


		} else {

			// Removing through the iterator lets matching rows be dropped during the walk without
			// a ConcurrentModificationException.
			Iterator<SubscribeAnchorInfo> it = adapter.getData().iterator();
			while (it.hasNext()) {
				SubscribeAnchorInfo inf = it.next();
				if (inf.getFollowuid().equals(info.getArtistuid() + "")) {
					it.remove();
				}
			}

		}
		adapter.notifyDataSetChanged();

	}

	public void setListener(SubscribeAdapter.SubscribeChangeListener listener) {
		this.adapterListener = listener;
	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The cached root is detached so the next onCreateView can attach the same view to a new
		// container.
		ViewGroup mv = (ViewGroup) rootView.getParent();
		if (mv != null) {
			mv.removeView(rootView);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are reported in pairs through onResume and onPause under the same
		// tag.
		StatsTracker.onPageStart(getFragmentTag());
		if (ZalvoTiaApplication.mUserBase == null) {
			setData(null);
			return;
		}
		// The list is reloaded on every resume, so follow changes made on other screens appear on
		// return.
		loadSubscribeList();
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsTracker.onPageEnd(getFragmentTag());
	}


	public String getFragmentTag() {
		return "首页关注";
	}
}
