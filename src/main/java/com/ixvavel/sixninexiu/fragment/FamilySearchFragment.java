/*
 * Searches families by name and shows the results in a list that grows page by page. Pressing
 * Enter in the input or tapping the search button runs doSearch, which trims the text, ignores a
 * repeat of the last query and inputs shorter than two characters, resets pageIndex and calls
 * searchFamily for the first page. Each later load-more gesture from the refresh layout calls
 * loadMoreFamilies. That method requests the next offset with the same searchText and appends to
 * the adapter the first search created. pageIndex, searchText and lastSearchText carry state
 * between these steps, and a loading dialog covers only the first-page request.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyHallAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyHallResultInfo;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.apache.http.Header;

public class FamilySearchFragment extends Fragment implements View.OnClickListener {

	private ListView listView;

	private EditText searchInput;

	private FamilyHallAdapter adapter;

	private PtrClassicFrameLayout refreshLayout;

	private NSHttpClient netClient;

	public ImageLoader imageLoader;

	public DisplayImageOptions displayOptions = null;

	private View searchButton;

	private static final String TAG = "FamilySearchFragment";

	private String searchText;

	private Dialog loadingDialog;

	private UserBase userBase;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// SOFT_INPUT_STATE_VISIBLE asks for the keyboard to open when the window takes focus, so
		// the user can type at once.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater
				.inflate(R.layout.family_search_layout, null);
		initViews(rootView);
		return rootView;
	}

	private TextView titleView;

	private void initViews(View root) {
		netClient = NSHttpClient.getInstance();
		userBase = ZalvoTiaApplication.mUserBase;
		refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) root.findViewById(R.id.listview);

		refreshLayout.setLoadMoreEnable(true);
		
		// Each load-more gesture fetches the next page for the current searchText.
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				loadMoreFamilies();
			}
		});

		// checkCanDoRefresh always returns false, so a pull-down refresh never starts and only
		// load-more is active.
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return false;
			}
		});

		backButton = (ImageView) root.findViewById(R.id.left_btn);
		backButton.setOnClickListener(this);

		titleView = ((TextView) root.findViewById(R.id.title));
		titleView.setText(R.string.family_hall_searvh);
		root.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_bottom_splite_view).setVisibility(
				View.VISIBLE);
		searchInput = (EditText) root.findViewById(R.id.family_search_input);
		searchButton = root.findViewById(R.id.family_search_btn);
		searchInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-down of Enter searches and consumes the event. Other keys and the
				// key-up return false, so the EditText handles them normally.
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					InputMethodManager manager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					if (manager.isActive()) {
						manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					searchButton.requestFocus();
					doSearch();
					return true;
				}
				return false;
			}
		});
		// Enlarges the search button's touch area; the click listener is then set on that same
		// view.
		CommonUtils.expandTouchArea(root.findViewById(R.id.family_search_btn), 45);
		root.findViewById(R.id.family_search_btn).setOnClickListener(this);
	}

	/**
	 * Pages loaded for the current query. It becomes 1 after a successful first search and rises
	 * by one for each non-empty load-more page.
	 */
	private int pageIndex = 0;

	private void searchFamily() {
		Log.i(TAG, "getSearch");
		netClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// The first page always starts at offset 0, whatever pageIndex holds.
		params.put("per_page", String.valueOf(0));
		params.put("search_txt", searchText);
		if (userBase != null) {
			// userBase is captured in initViews, but the token is read from
			// ZalvoTiaApplication.mUserBase at request time.
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		// parseResponse converts the body with Gson. A malformed body is caught and yields null,
		// which onSuccess treats as no results.
		netClient.get("https://api.showhall.example/familySearch", params,
				new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {

					protected FamilyHallResultInfo parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						Gson gson = new GsonBuilder().create();
						FamilyHallResultInfo familyRankResultInfo = null;
						try {
							familyRankResultInfo = gson.fromJson(rawJsonData,
									FamilyHallResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return familyRankResultInfo;
					}

					// Only the first-page request shows the dialog; load-more requests run without
					// it.
					public void onStart() {
						super.onStart();
						showLoadingDialog();
						Log.i(TAG, "onStart");
					}

					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							FamilyHallResultInfo familyRankResultInfo) {
						dismissLoadingDialog();
						if (familyRankResultInfo != null && getActivity() != null) {
							// An empty result keeps the previous adapter and list on screen and
							// leaves pageIndex at the 0 that doSearch set.
							if(familyRankResultInfo.getData().getFamilyList().size()==0){
								CommonUtils.showToast("未找到相关家族!");
								return;
							}
							// A new adapter replaces any list from an earlier query, and
							// loadMoreFamilies later appends to this same adapter.
							adapter = new FamilyHallAdapter(getActivity(),
											familyRankResultInfo.getData()
													.getFamilyList(),false);
							listView.setAdapter(adapter);
							refreshLayout.loadMoreComplete(true);
							pageIndex++;
						}else{
							CommonUtils.showToast("未找到相关家族!");
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							FamilyHallResultInfo errorResponse) {
						dismissLoadingDialog();
						// Clearing lastSearchText lets the user retry the same text; otherwise
						// doSearch would return early on it as a repeat.
						lastSearchText = null;
						throwable.printStackTrace();
						CommonUtils.showToast("网络连接超时，请重试");
					}
				});
	}

	private void loadMoreFamilies() {
		Log.i(TAG, "getTypePageData");
		netClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// The offset is pageIndex times 10. For example, after the first search pageIndex is 1 and
		// this asks from offset 10; after one more page it asks from 20.
		params.put("per_page", String.valueOf(pageIndex * 10));
		params.put("search_txt", searchText);
		if (userBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}
		netClient.get("https://api.showhall.example/familySearch", params,
				new BaseJsonHttpResponseHandler<FamilyHallResultInfo>() {

					@Override
					protected FamilyHallResultInfo parseResponse(
							String rawJsonData, boolean isFailure) {
						Gson gson = new GsonBuilder().create();
						FamilyHallResultInfo familyRankResultInfo = null;
						try {
							familyRankResultInfo = gson.fromJson(rawJsonData,
									FamilyHallResultInfo.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
						return familyRankResultInfo;
					}

					public void onStart() {
						super.onStart();
					}

					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonResponse,
							FamilyHallResultInfo familyRankResultInfo) {
						// Completing before the result is checked ends the pending load on every
						// success path, including a null parse.
						if (refreshLayout != null) {
							refreshLayout.loadMoreComplete(true);
						}
						if (familyRankResultInfo != null) {
							// An empty page ends load-more until the next search.
							if(familyRankResultInfo.getData().getFamilyList().size()==0){
								refreshLayout.loadMoreComplete(false);
								return;
							}
							// pageIndex rises only for a page with items, so after a failure the
							// next load-more asks for the same offset again.
							pageIndex++;
							adapter.addItems(familyRankResultInfo
									.getData().getFamilyList());
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							FamilyHallResultInfo errorResponse) {
						if (refreshLayout != null) {
							refreshLayout.loadMoreComplete(true);
						}
						throwable.printStackTrace();
						CommonUtils.showToast("网络连接超时，请重试");
					}
				});
	}

	private ImageView backButton;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatsTracker.onPageStart("家族搜索");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatsTracker.onPageEnd("家族搜索");
	}

	@Override
	public void onClick(View v) {
		// The search button does the same as Enter in the input: it hides the keyboard, moves
		// focus and searches. The back button finishes the host activity.
		switch (v.getId()) {
		case R.id.family_search_btn:
			InputMethodManager manager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager.isActive()) {
				manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			searchButton.requestFocus();
			Log.i("onClick", "R.id.search_btn:");
			doSearch();
			break;
		case R.id.left_btn:
			if(getActivity()!=null){
				getActivity().finish();
			}
			break;
		default:
			break;
		}
	}

	private String lastSearchText;

	private void doSearch() {
		Log.i("onClick", "search");
		// Trimming means surrounding spaces neither count towards the two-character minimum nor
		// make a repeated query look new.
		searchText = searchInput.getText().toString().trim();
		if (CommonUtils.isNotEmpty(lastSearchText) && lastSearchText.equals(searchText))
			return;
		// The text is stored before the length check. So entering "a" twice toasts only the first
		// time; the second time returns at the repeat check.
		lastSearchText = searchText;
		if (searchText.length() < 2) {
			ToastUtils.showToast(getActivity(), "输入不能少于2个字");
			return;
		}

		// Reset so that load-more counts offsets again from the new query.
		pageIndex = 0;
		searchFamily();
	}

	public void showLoadingDialog() {
		// The dialog is built and shown only while the field is null. Once it exists, later calls
		// do not show it again until dismissLoadingDialog clears the field.
		if (loadingDialog == null && getActivity() != null) {
			loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "正在搜索...", false);
			loadingDialog.show();
		}
	}

	public void dismissLoadingDialog() {
		// Dismisses only a showing dialog, then clears the field.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

}
