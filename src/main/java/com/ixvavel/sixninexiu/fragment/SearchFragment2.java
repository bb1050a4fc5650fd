/*
 * Runs the anchor search screen: a keyword typed into the input is sent by startSearch as a paged
 * GET request, and handleSearchResult either fills or extends the result list or, when the first
 * page is empty, shows the recommended-anchor panel. The panels shown (results, recommendations,
 * history tags, hint) are switched by updateEmptyState and handleSearchResult. Search history is
 * the shared raw list: it is read from UserConfig under "search" before the views are built,
 * updated after each result and saved back in onDestroyView. pageIndex, keyword and reachedBottom
 * connect the scroll listener's load-more to requestSearch, so they must be reset only through
 * startSearch.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.TranslucentSubPageActivity;
import com.ixvavel.sixninexiu.adapter.AnchorListAdapter4;
import com.ixvavel.sixninexiu.adapter.TagAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.SearchInfo;
import com.ixvavel.sixninexiu.bean.SearchRecommendResult;
import com.ixvavel.sixninexiu.bean.SearchResultInfo;
import com.ixvavel.sixninexiu.common.UserConfig;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.EnterRoomHelper2;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.FlowTagLayout.FlowTagLayout;
import com.ixvavel.sixninexiu.lib.view.FlowTagLayout.OnTagClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.http.Header;

public class SearchFragment2 extends Fragment implements OnClickListener{
	private EditText searchInput;
	private ImageView resetButton;
	private ImageView searchIcon;
	private RelativeLayout footerView;
	
	private ListView resultList;
	private AnchorListAdapter4 adapter;
	private Dialog loadingDialog;
	/**
	 * Six fixed recommendation slots; recommendation lists are mapped onto them by position 0 to
	 * 5, and entries past the sixth are ignored.
	 */
	private View itemOne;
	private View itemTwo;
	private View itemThree;
	private View itemFour;
	private View itemFive;
	private View itemSix;
	private View recommendLayout;
	private LinearLayout hintLayout;
	
	public ImageLoader imageLoader = null;
	public DisplayImageOptions displayOptions;
	
	/**
	 * History keywords, newest first. handleSearchResult caps the list at 10 entries. The same
	 * object is handed to historyAdapter and persisted in onDestroyView.
	 */
	private ArrayList list;
	private FlowTagLayout historyTagLayout;
	private TagAdapter<String> historyAdapter;
	private LinearLayout historyLayout;
	private TextView tv_clean;
	
	private NSHttpClient httpClient = NSHttpClient.getInstance();
	private String keyword;
	
	/**
	 * Index of the next page to request: startSearch sets it to 0 and handleSearchResult advances
	 * it after each page that is shown.
	 */
	private int pageIndex = 0;
	/**
	 * Set by onScroll when the last row, the footer included, is visible; handleSearchResult
	 * clears it after each response.
	 */
	private boolean reachedBottom = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.e("SearchFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("SearchFragment", "onCreateView");
		// loadHistory must run before initViews, because initViews passes list to the history
		// adapter.
		View view = inflater.inflate(R.layout.ns_search_layout, null);
		/*加入历史纪录*/
		loadHistory();
		initViews(view);
		
		return view;
	}
		
	private void loadHistory(){
		// Same key that onDestroyView writes to, so history saved in a previous session comes back
		// here.
		list = UserConfig.getInstance().getList("search");
		if (null!=list) {
			list.size();
		}
	}
	
	private void initViews(View view) {
		hintLayout = (LinearLayout) view.findViewById(R.id.search_hint);
		resultList = (ListView) view.findViewById(R.id.search_list);
		// PauseOnScrollListener pauses image loading while the user drags (true) but not during a
		// fling (false), and forwards every scroll event to scrollListener.
		resultList
		.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, false, scrollListener));

		searchInput = (EditText) view.findViewById(R.id.search_input);
		
		searchIcon = (ImageView) view.findViewById(R.id.search_icon_iv);
		searchIcon.setOnClickListener(this);
		
		itemOne = view.findViewById(R.id.item_one);
		itemTwo = view.findViewById(R.id.item_two);
		itemThree = view.findViewById(R.id.item_three);
		itemFour = view.findViewById(R.id.item_four);
		itemFive = view.findViewById(R.id.item_five);
		itemSix = view.findViewById(R.id.item_six);

		view.findViewById(R.id.cacle_btn).setOnClickListener(this);
		this.tv_clean = (TextView) view.findViewById(R.id.tv_clean);
		tv_clean.setOnClickListener(this);
		searchInput.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean keyEventHandled = false;

				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					// Only ACTION_DOWN starts a search, so one Enter press gives one request; the
					// matching ACTION_UP falls through and is reported as unhandled.
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						keyEventHandled = true;
						// 隐藏软键盘
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						if (imm.isActive()) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						// Moves focus off the input after the keyboard is hidden.
						searchIcon.requestFocus();
						startSearch();
					}
					break;
				default:
					break;
				}

				return keyEventHandled;
			}
		});

		resetButton = (ImageView) view.findViewById(R.id.input_reset);
		resetButton.setOnClickListener(this);
		
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The footer is added before any adapter is set on the list. Its visibility doubles as the
		// "more pages remain" flag that scrollListener checks.
		footerView = (RelativeLayout) inflater.inflate(R.layout.list_more, null);
		footerView.setVisibility(View.GONE);
		resultList.addFooterView(footerView);
		
		recommendLayout = view.findViewById(R.id.recommend);
		
		recommendLayout.setVisibility(View.VISIBLE);
		
		imageLoader = ZalvoTiaApplication.getImageLoaderConfig();
		
		// Placeholder image for loading, empty and failed URIs; RGB_565 and IN_SAMPLE_INT keep the
		// decoded poster bitmaps small in memory.
		displayOptions = new DisplayImageOptions.Builder()
		.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.anthor_moren)
		.showImageForEmptyUri(R.drawable.anthor_moren).showImageOnFail(R.drawable.anthor_moren)
		.showStubImage(R.drawable.anthor_moren).cacheInMemory(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
        
		historyLayout = (LinearLayout) view.findViewById(R.id.ll_search_history);
		
		historyTagLayout  = (FlowTagLayout) view.findViewById(R.id.history_tag);
		historyAdapter = new TagAdapter<String>(getActivity());
		
		historyAdapter.replaceItems(list);
		historyTagLayout.setAdapter(historyAdapter);
		historyAdapter.notifyDataSetChanged();
		//加入监听
		searchInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the input returns to the idle panels and reloads the tags from list,
				// which handleSearchResult may have changed since the last refresh.
				if(TextUtils.isEmpty(s)){
					resetButton.setVisibility(View.GONE);
					updateEmptyState();
					//显示历史信息 
					if(historyAdapter != null && list.size() > 0){
						historyAdapter.replaceItems(list);
						historyAdapter.notifyDataSetChanged();
					}
				}else{
					resetButton.setVisibility(View.VISIBLE);
				}	
			}
		});
		//历史纪录点击
		historyTagLayout.setOnTagClickListener(new OnTagClickListener() {
			
			@Override
			public void onItemClick(FlowTagLayout parent, View view, int position) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// The tag text goes into the input first because startSearch reads the keyword
				// from the input, not from the tag.
				searchInput.setText(parent.getAdapter().getItem(position).toString());
				startSearch();
			}
		});
		// Recommendations load asynchronously; updateEmptyState picks the starting panels at once,
		// choosing history or hint by whether list has entries.
		loadRecommend();
		updateEmptyState();
	}

	

	private OnScrollListener scrollListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Load-more fires only when scrolling stops at the bottom, no request is active on the
			// client's pool, and the footer is visible. The footer is visible only while the
			// received count is below the server's total.
			if (reachedBottom && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				if (((ThreadPoolExecutor)httpClient.getThreadPool()).getActiveCount() >= 1) {
					//正在搜索
					return;
				}
				
				if (footerView.getVisibility() == View.VISIBLE) {
					requestSearch();
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// totalItemCount includes the footer. For example, 20 rows plus footer gives 21; with
			// rows 15 to 20 visible, 15 + 6 = 21, so the list is at the bottom.
			reachedBottom = totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount;
		}
	};
	
	/**
	 * Receives each page response, or null on failure or a parse error. It builds or updates the
	 * adapter, decides whether more pages remain, and on a shown page records the keyword in
	 * history.
	 */
	private void handleSearchResult(SearchResultInfo result) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		reachedBottom = false;

		if (result != null) {
			SearchInfo info = result.getData();
			List<AnchorInfo> anchors = info.getList();
			if (adapter == null) {
				// Footer rule on the first response: with count 45 and 20 anchors, 20 < 45 keeps
				// the footer visible for load-more.
				if (anchors != null && anchors.size() >= info.getCount()) {
					footerView.setVisibility(View.GONE);
				} else if (anchors != null) {
					footerView.setVisibility(View.VISIBLE);
				}

				adapter = new AnchorListAdapter4(anchors, getActivity());
				resultList.setAdapter(adapter);
			} else {
				// oldSize is taken before appending. After startSearch it is 0, because
				// startSearch has already replaced the anchors with an empty list. Example: 40
				// held plus 5 new ≥ 45 hides the footer.
				int oldSize = adapter.getAnchors() == null ? 0 : adapter.getAnchors().size();

				if (anchors != null && anchors.size() + oldSize >= info.getCount()) {
					footerView.setVisibility(View.GONE);
				} else if (anchors != null) {
					footerView.setVisibility(View.VISIBLE);
				}

				if (pageIndex == 0) {
					//重新搜索
					adapter.replaceAnchors(anchors);
				} else {
					adapter.appendAnchors(anchors);
				}
				adapter.notifyDataSetChanged();
			}

			// An empty first page shows a toast and the recommendation panel. The panel is filled
			// from the recommend list in this response. Slots past that list's length keep
			// whatever they showed before.
			if (pageIndex == 0 && anchors != null && anchors.size() == 0) {
				ToastUtils.showToast(getActivity(), "您搜索的主播不存在~");
				updateEmptyState();
				//相关推荐的主播
				List<AnchorInfo> recommend = info.getRecommend();
				if (recommend != null) {
					for (int i = 0; i < recommend.size(); i++) {
						AnchorInfo anchor = recommend.get(i);
						View item = null;
						switch (i) {
						case 0:
							item = itemOne;
							break;
						case 1:
							item = itemTwo;
							break;
						case 2:
							item = itemThree;
							break;
						case 3:
							item = itemFour;
							break;
						case 4:
							item = itemFive;
							break;
						case 5:
							item = itemSix;
							break;
						}
						if (item == null) {
							continue;
						}

						bindAnchorView(item, anchor);
					}
				}
			} else {
				// Runs for a non-empty first page, for any later page, and when anchors is null.
				// The results are shown and pageIndex advances, so the next load-more asks for the
				// following page.
				recommendLayout.setVisibility(View.GONE);
				resultList.setVisibility(View.VISIBLE);
				hintLayout.setVisibility(View.GONE);
				pageIndex++;
				searchInput.setSelection(keyword.length());
				//纪录历史
				if(list.contains(keyword)){
					list.remove(keyword);
				}
				if(list.size() >= 10){
					list.remove(list.size() - 1);
				}
				list.add(0, keyword);
			}
		} else {
			// A failed first page returns to the idle panels; a failed later page leaves the rows
			// already shown.
			if (pageIndex == 0) {
				recommendLayout.setVisibility(View.VISIBLE);
				resultList.setVisibility(View.GONE);
				hintLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Sends the current keyword and pageIndex, adding the user token when a user is logged in. The
	 * response reaches handleSearchResult whether it succeeds or fails.
	 */
	private void requestSearch() {
		// URL encoding is switched off on the shared client instance before every request here and
		// in loadRecommend.
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("page", pageIndex);
		params.put("key", keyword);
		LogUtil.info("getSearch", "page"+pageIndex+"::"+"key"+keyword);
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}

		httpClient.get("https://api.liveshow.example/channel/search", params, new BaseJsonHttpResponseHandler<SearchResultInfo>() {
			@Override
			protected SearchResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				Gson gson = new GsonBuilder().create();
				SearchResultInfo result = null;

				try {
					// Malformed JSON makes result null, so handleSearchResult takes its null
					// branch.
					result = gson.fromJson(rawJsonData, SearchResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					if (getActivity() != null) {
						ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
					}
				}

				return result;
			}

			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchResultInfo response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}
			
			/**失败执行方法**/
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchResultInfo response) {
				// handleSearchResult(null) also dismisses the loading dialog before the timeout
				// toast.
				handleSearchResult(null);
				throwable.printStackTrace();
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchResultInfo response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			/**成功执行方法**/
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchResultInfo response) {
				handleSearchResult(response);
			}
		});
	}

	/**
	 * Both branches show the recommendation panel and hide results. Stored history decides between
	 * the history tags and the hint text.
	 */
	private void updateEmptyState() {
		if (list == null || list.size() == 0) {
			recommendLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			hintLayout.setVisibility(View.VISIBLE);
			historyLayout.setVisibility(View.GONE);
		} else {
			recommendLayout.setVisibility(View.VISIBLE);
			resultList.setVisibility(View.GONE);
			hintLayout.setVisibility(View.GONE);
			historyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Fetches the recommended rooms with no parameters; it is skipped while the fragment is
	 * detached.
	 */
	private void loadRecommend() {
		if (getActivity() == null) {
			return;
		}

		httpClient.setURLEncodingEnabled(false);
		httpClient.get("http://api.liveshow.example/channel/search/getRecommendRoom", null, new BaseJsonHttpResponseHandler<SearchRecommendResult>() {
			@Override
			protected SearchRecommendResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				LogUtil2.d("SearchFragment", "rawJsonData" + rawJsonData);
				Gson gson = new GsonBuilder().create();
				SearchRecommendResult result = null;
				
				try {
					result = gson.fromJson(rawJsonData, SearchRecommendResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
				}
				
				return result;
			}
			
			@Override
			public void onStart() {
				super.onStart();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchRecommendResult response) {
				handleFailure(statusCode, headers, throwable, rawJsonData, response);
			}
			
			/**失败执行方法**/
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, SearchRecommendResult response) {
				throwable.printStackTrace();
				handleRecommendResult(null);
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchRecommendResult response) {
				handleSuccess(statusCode, headers, rawJsonResponse, response);
			}

			/**成功执行方法**/
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, SearchRecommendResult response) {
				handleRecommendResult(response);
			}
		});
	}

	private void handleRecommendResult(SearchRecommendResult result) {
		if (result != null) {
			// Only code 200 fills the slots; any other code, or a null result after a failure or a
			// parse error, hides the whole recommendation panel.
			if (result.getCode() == 200) {
				List<AnchorInfo> anchors = result.getData();
				for (int i = 0; i < anchors.size(); i++) {
					AnchorInfo anchor = anchors.get(i);
					View item = null;
					switch (i) {
					case 0:
						item = itemOne;
						break;
					case 1:
						item = itemTwo;
						break;
					case 2:
						item = itemThree;
						break;
					case 3:
						item = itemFour;
						break;
					case 4:
						item = itemFive;
						break;
					case 5:
						item = itemSix;
						break;
					}
					if (item == null) {
						continue;
					}

					bindAnchorView(item, anchor);
				}
			} else {
				recommendLayout.setVisibility(View.GONE);
			}
		} else {
			recommendLayout.setVisibility(View.GONE);
		}
	}
	//保存历史纪录
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (null!=list) {
			// History changes made by searches or the clean button persist only at this point.
			UserConfig.getInstance().setList("search", list);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with onPageStart in onResume so that the tracker times the visible span of the
		// "搜索" page.
		StatsTracker.onPageEnd("搜索");
	}
	@Override
	public void onResume() {
		super.onResume();
		StatsTracker.onPageStart("搜索");
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_reset:
			// Emptying the input triggers afterTextChanged, which hides the reset button and
			// restores the idle panels.
			searchInput.setText("");
			break;
		case R.id.search_icon_iv:
			if(getActivity() != null){
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
				searchIcon.requestFocus();
				startSearch();
			}
			break;
		case R.id.cacle_btn:
			if (getActivity() != null) {
				getActivity().finish();
			}
			break;
		case R.id.tv_clean:
			if(list != null){
				// Both list and the adapter are cleared, so the tags disappear at once. The empty
				// list is what onDestroyView later saves.
				list.clear();
				historyAdapter.clearItems();
				historyAdapter.notifyDataSetChanged();
			}
			updateEmptyState();
			break;
		}
		
		
	}
	/**
	 * Resets paging and clears shown results before validating the input, so even a rejected
	 * keyword empties the previous list. Keywords shorter than 2 characters, such as "a", get only
	 * a toast. "ab" and longer show the loading dialog, which is created once and reused, and then
	 * request page 0.
	 */
	private void startSearch() {
		pageIndex = 0;
		if (adapter != null) {
			List<AnchorInfo> list = new ArrayList<AnchorInfo>();
			//空适配
			adapter.replaceAnchors(list);
			adapter.notifyDataSetChanged();
		}

		keyword = searchInput.getText().toString();
		if (keyword.length() < 2) {
			ToastUtils.showToast(getActivity(), "亲，抱歉，搜索关键字需大于一个字哦");
		} else {
			if(loadingDialog != null){
				loadingDialog.show();
			}else if(getActivity() != null){
				loadingDialog = CommonUtils.createLoadingDialog(getActivity(), "正在搜索...", false);
				loadingDialog.show();
			}
			requestSearch();
		}
	}

	/**
	 * Fills one recommendation slot. A null anchor, or a detached fragment, makes the slot
	 * INVISIBLE so that it keeps its space in the layout.
	 */
	public void bindAnchorView(View item, final AnchorInfo anchor) {
		if (getActivity() == null || anchor == null) {
			//隐藏垫位item
			item.setVisibility(View.INVISIBLE);
			return;
		}	
		item.setVisibility(View.VISIBLE);
		ImageView icon = (ImageView) item.findViewById(R.id.icon);
		TextView name = (TextView) item.findViewById(R.id.anchor_name);
		TextView count = (TextView) item.findViewById(R.id.anchor_count);
		TextView recommendType = (TextView) item.findViewById(R.id.recommend_anthor_Tag);
		
		count.setText(anchor.getUsercount() + "在线");
		name.setText(anchor.getNickname());
		imageLoader.displayImage(anchor.getPhonehallposter(), icon, displayOptions, null);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)icon.getLayoutParams();
		// Poster height follows screen width, so every slot keeps the same proportions.
		params.height = calcItemHeight();
		icon.setLayoutParams(params);

		//status 1 为直播中
		if (anchor.getStatus() == 1) {
			recommendType.setVisibility(View.VISIBLE);
			recommendType.setText("直播");
			recommendType.setBackgroundColor(getActivity().getResources().getColor(R.color.anchor_lable_shape4));
		}else {
			recommendType.setVisibility(View.GONE);
		}

		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fast repeated taps are dropped, and the click also stops when
				// EnterRoomHelper2.refreshAccount returns false.
				if (CommonUtils.isFastDoubleClick()) {
					return;
				}
				if (!EnterRoomHelper2.refreshAccount(getActivity())) {
					return;
				}
				//判断主播直播状态
				if (anchor.getStatus() == 1) {
					//进入房间
					CommonUtils.startLiveRoom(getActivity(), anchor);
				}else {
					//进入未直播个人主页
					Intent intent = new Intent(getActivity(), TranslucentSubPageActivity.class);
					intent.putExtra("CLASSFRAMENT", PersonalHomePageFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid", anchor.getUid());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
				}
			}
		});
		
	}
	
	/**
	 * Height is 3/8 of the screen width less 15dp, with integer division. Example: 1080 px less 45
	 * px (15dp at density 3) is 1035, and 1035 * 3 / 8 = 388.
	 */
	private int calcItemHeight() {
		int width = getActivity().getWindowManager().getDefaultDisplay().getWidth() - CommonUtils.dip2px(getActivity(), 15.0F);
		return width * 3 / 8;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (getActivity() == null) {
			return;
		}
		// Result code 20 reruns the search for the current input text from page 0.
		switch (resultCode) {
		case 20:
				startSearch();
			break;
		}
	}
}
