/*
 * Shows a paged feed of posts from anchors the logged-in user follows, with pull-to-refresh,
 * load-more and a header tip that counts new comment notices. The view and its listeners are built
 * once and the same view is returned on later onCreateView calls; onDestroyView detaches it so it
 * can be attached again. loadDynamicList fetches one page at a time and uses the pageIndex field
 * to decide between replacing and appending rows. loadNewCommentCount fetches the notice count and
 * inserts or removes the header. Login state is read from ZalvoTiaApplication.mUserBase, and
 * broadcasts for login, logout, comments, praise and sharing update the list.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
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
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.DynamicListAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.Dynamic;
import com.ixvavel.sixninexiu.bean.DynamicNewCount;
import com.ixvavel.sixninexiu.bean.DynamicResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.TextFormatter;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 关注主播相关动态类
 */
public class FollowDynamicFragment extends BaseFragment{

	/**
	 * Formatter instance passed to each new DynamicListAdapter.
	 */
	private TextFormatter appConfig;


	private static final int PAGE_SIZE = 20;

	private static final long REFRESH_INTERVAL_SECONDS = 30;

	private static final int PAGE_SIZE_RETRY_UNUSED = 2;

	private ListView listView;
	/**
	 * Shared with the adapter by reference: rows are added or removed here and then shown through
	 * notifyDataSetChanged.
	 */
	private List<Dynamic> dynamicList = new ArrayList<Dynamic>();

	private DynamicListAdapter dynamicAdapter;

	private PtrClassicFrameLayout refreshLayout;

	private TextView newDynamicTip;
	
	// 无内容区域
	private View noDataView;
	private TextView noDataText;

	private View loadingView;

	/**
	 * Built once and reused for the logged-out empty state, both at creation and after a logout
	 * broadcast.
	 */
	private SpannableStringBuilder loginHint;
	
	/**
	 * Inserted into the list only while the notice count is above zero; every other outcome
	 * removes it.
	 */
	private View headerView;

	// 记录下一页加载码
	private int pageIndex;

	private DynamicFragment listener;
	
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState){
		appConfig = TextFormatter.getInstance();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// 视图只创建一次，之后复用
		if(contentView == null){
			// Because everything below runs only on the first call, the view fields and handlers
			// stay the ones bound to this single view for the fragment's lifetime.
			contentView = super.onCreateView(inflater, container, savedInstanceState);

			refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.ptrpFrameLayout);
			listView = (ListView) contentView.findViewById(R.id.subscribe_list);
			contentView.findViewById(R.id.title_bar).setVisibility(View.GONE);
			noDataView = contentView.findViewById(R.id.no_data);
			noDataText = (TextView) contentView.findViewById(R.id.no_data_text);
			loadingView = contentView.findViewById(R.id.loading_layout);
			loginHint = new SpannableStringBuilder("暂无信息，请先登录");
			// The hint has 9 characters, so the span from index 5 to 9 colors only its last four,
			// the "please log in first" part.
			loginHint.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(R.color.public_selece_textcolor)), 5, "暂无信息，请先登录".length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			
			refreshLayout.setLoadMoreEnable(true);
			
			headerView = inflater.inflate(R.layout.ns_attention_dynamic_head, null);
			newDynamicTip = (TextView)headerView.findViewById(R.id.tv_new_dynamic);

			// When the view is first built pageIndex is still 0, so a logged-in user gets a full
			// first-page load with the loading view shown.
			if (ZalvoTiaApplication.mUserBase != null) {
				noDataView.setVisibility(View.GONE);
				loadNewCommentCount();
				loadDynamicList(false, pageIndex);
			} else {
				noDataView.setVisibility(View.VISIBLE);
				noDataText.setText(loginHint);
				noDataText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips));
					}
				});
			}
			newDynamicTip.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// A logged-out tap just drops the tip; a logged-in tap opens SubPageActivity
					// hosting DynamicAboutMeFragment for the user's uid and then drops the tip.
					if (ZalvoTiaApplication.mUserBase == null) {
						listView.removeHeaderView(headerView);
						return;
					}
					Intent intent = new Intent(getActivity(),SubPageActivity.class);
					intent.putExtra("CLASSFRAMENT",DynamicAboutMeFragment.class);
					Bundle bundle = new Bundle();
					bundle.putString("uid",""+ZalvoTiaApplication.mUserBase.getUid());
					intent.putExtras(bundle);
					getActivity().startActivity(intent);
					listView.removeHeaderView(headerView);
				}
			});

			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
				@Override
				public void loadMore() {
					// A logged-out load-more only toasts and ends the footer with true, the same
					// flag used after any non-empty result.
					if(ZalvoTiaApplication.mUserBase == null && getActivity() != null){
						ToastUtils.showToast(getActivity(),"请先登录");
						refreshLayout.loadMoreComplete(true);
						return ;
					}
					loadDynamicList(false, pageIndex);
				}
			});

			refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					if(ZalvoTiaApplication.mUserBase == null && getActivity() != null){
						ToastUtils.showToast(getActivity(),"请先登录");
						refreshLayout.refreshComplete();
						return ;
					}
					// Reset before loading so the reply replaces the list instead of appending to
					// it; the notice count is refreshed alongside.
					pageIndex = 0;
					loadNewCommentCount();
					loadDynamicList(true, pageIndex);
				}
			});
		}

		return contentView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removing the view from its old parent lets the same contentView be returned again, since
		// Android refuses to add a view that already has a parent.
		ViewGroup vp = (ViewGroup)contentView.getParent();
		if (vp != null){
			vp.removeView(contentView);
		}
	}

	@Override
	public void setBroadcastFilter(IntentFilter filter) {
		// These strings are the actions that onReceive compares against.
		filter.addAction("android.dynamic.square.refersh");
		filter.addAction("com.zalvotia.logout");
		filter.addAction("com.zalvotia.login");
		filter.addAction("com.zalvotia.dynamic.comment");
		filter.addAction("com.zalvotia.dynamic.praise");
		filter.addAction("PhotoShareActivity");
	}

	@Override
	public void onReceive(String action, int id,Bundle data) {
		LogUtil2.d("onReceive", "onReceive = "+action+"1 = "+id);
		if (data != null){
			if (dynamicAdapter != null){
				String uid = data.getString("uid");
				// Comment, praise and refresh broadcasts act only on the post last clicked in the
				// adapter, and only when the broadcast uid equals that post's author uid. A
				// comment adds 1 to replynum, a praise adds 1 to upnum and sets ispraise to 1, and
				// a refresh removes that post.
				if (uid != null && dynamicAdapter.getClickedDynamic() != null && uid.equals(dynamicAdapter.getClickedDynamic().getInfo().getUid())){
					// 评论
					if ("com.zalvotia.dynamic.comment".equals(action)) {
						dynamicAdapter.getClickedDynamic().setReplynum(dynamicAdapter.getClickedDynamic().getReplynum() + 1);
						dynamicAdapter.notifyDataSetChanged();
					} else if ("com.zalvotia.dynamic.praise".equals(action)){ // 点赞
						dynamicAdapter.getClickedDynamic().setUpnum(dynamicAdapter.getClickedDynamic().getUpnum() + 1);
						dynamicAdapter.getClickedDynamic().setIspraise(1);
						dynamicAdapter.notifyDataSetChanged();
					} else if ("android.dynamic.square.refersh".equals(action)){
						dynamicList.remove(dynamicAdapter.getClickedDynamic());
						dynamicAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		if ("com.zalvotia.login".equals(action)) {
			// Reloads only when the sender set isFresh and a user is now present; refresh is
			// false, so the loading view shows for page 0.
			if (data != null && data.getBoolean("isFresh") && ZalvoTiaApplication.mUserBase != null) {
				noDataView.setVisibility(View.GONE);
				loadNewCommentCount();
				pageIndex = 0;
				loadDynamicList(false, pageIndex);
			}
		} else if ("com.zalvotia.logout".equals(action)) {
			// Switches back to the login hint and empties the list, keeping the adapter so
			// notifyDataSetChanged clears the rows.
			if (data != null && data.getBoolean("isFresh") && ZalvoTiaApplication.mUserBase == null) {
				noDataView.setVisibility(View.VISIBLE);
				noDataText.setText(loginHint);
				noDataText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CommonUtils.showLoginDialog(getActivity(), getString(R.string.anchor_dynamic_tips));
					}
				});
				dynamicList.clear();
				if (dynamicAdapter != null) {
					dynamicAdapter.notifyDataSetChanged();
				}
			}
		}else if("PhotoShareActivity".equals(action)){
			// Passes refresh as true, so onStart hides the loading view while page 0 replaces the
			// list.
			pageIndex = 0;
			loadDynamicList(true, pageIndex);
		}
	}
	
	/**
	 * The page argument is what is sent, but showDynamicList decides replace or append from the
	 * pageIndex field at reply time; refresh only affects whether onStart shows the loading view.
	 */
	private void loadDynamicList(final boolean refresh, final int page){
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("page", page);
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}

		client.get("https://api.liveshow.example/dynamic/dynamic/getFollowDynamicList", params,new BaseJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  String rawJsonData, Object response) {
				onDynamicListError( statusCode,  headers,  throwable,rawJsonData,(DynamicResultInfo)response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
								  Object response) {
				showDynamicList( statusCode,  headers,  rawJsonResponse,(DynamicResultInfo)response);

			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseDynamicResult(rawJsonData,isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
				if (page == 0 && !refresh) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}


			}

			// On malformed JSON, this shows a parse-error toast and returns null; showDynamicList
			// then resets the indicators and returns without a second message.
			protected DynamicResultInfo parseDynamicResult(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonData, DynamicResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
					return null;
				}
			}

			public void showDynamicList(int statusCode,Header[] headers,String rawJsonResponse,	DynamicResultInfo  response) {
				noDataView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				// Only code 200 counts as success; any other parsed code produces a toast showing
				// the code and the server message.
				if(response	!= null && response.getCode()	== 200){
					if (response.getData() == null) return;
					if (response.getData().size() != 0) {
						// The first page creates a new adapter over dynamicList and binds it;
						// later pages reuse that adapter.
						if (pageIndex == 0) {
							pageIndex = 1;
							dynamicList.clear();
							dynamicList.addAll(response.getData());
							dynamicAdapter = new DynamicListAdapter(getActivity(), dynamicList, appConfig ,true);
							listView.setAdapter(dynamicAdapter);
						} else {
							dynamicList.addAll(response.getData());
							if (dynamicAdapter != null) {
								dynamicAdapter.notifyDataSetChanged();
								// Advances only when an adapter exists, so appends made before any
								// first page was bound do not move the index.
								pageIndex++;
							}
						}
					} else {
						// An empty first page shows the no-follow-posts text and clears the click
						// listener so it no longer opens the login dialog. Any empty page ends
						// load-more with false.
						if (pageIndex == 0) {
							noDataText.setText("暂无关注主播的动态");
							noDataView.setVisibility(View.VISIBLE);
							noDataText.setOnClickListener(null);
						}
						ToastUtils.showToast(getActivity(), "暂没有更多数据");
						refreshLayout.loadMoreComplete(false);
					}
				}else{
					if (response	== null) return;
					ToastUtils.showToast(getActivity(), "服务器异常   code = "+response.getCode()	+ "  "	+ response.getMessage());
				}
			}

			// A network failure only stops the indicators and hides the loading view; no message
			// is shown and pageIndex is unchanged.
			public void onDynamicListError(int statusCode,Header[] headers,	Throwable throwable, String rawJsonData,	DynamicResultInfo  response) {
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				loadingView.setVisibility(View.GONE);
			}

		});
		client.setTimeout(8000);
		
	}
	
	/**
	 * 获取新消息数量
	 */
	private void loadNewCommentCount(){
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// Without a logged-in user the request goes out with no uid or token.
		if (ZalvoTiaApplication.mUserBase != null) {
			params.put("uid", ZalvoTiaApplication.mUserBase.getUid());
			params.put("token", ZalvoTiaApplication.mUserBase.getToken());
		}

		client.get("https://api.liveshow.example/dynamic/dynamic/getWarnCommentCount", params,new BaseJsonHttpResponseHandler(){

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
								  String rawJsonData, Object response) {
				onNewCountError( statusCode,  headers,  throwable,rawJsonData,(DynamicNewCount)response);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
								  Object response) {
				showNewCount( statusCode,  headers,  rawJsonResponse,(DynamicNewCount)response);

			}
			@Override
			protected Object parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseNewCount(rawJsonData,isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			protected DynamicNewCount parseNewCount(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonData, DynamicNewCount.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
					return null;
				}
			}

			public void showNewCount(int statusCode,Header[] headers,String rawJsonResponse,	DynamicNewCount  response) {
				// The empty-state view is hidden only when rows exist, so this reply cannot hide a
				// login or no-data hint that applies to an empty list.
				if (!dynamicList.isEmpty()) noDataView.setVisibility(View.GONE);
				loadingView.setVisibility(View.GONE);
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				if(response	!= null && response.getCode()	== 200){
					// A missing data object or an empty count string both mean no tip is shown.
					if (response.getData() == null){
						listView.removeHeaderView(headerView);
						return;
					}
					String count = response.getData().getCount();
					if(TextUtils.isEmpty(count)){
						listView.removeHeaderView(headerView);
						return;
					}
					int count_int = Integer.parseInt(count);
					if(count_int > 0){
						// The adapter is cleared before the header is added and then set again,
						// because older ListView versions reject addHeaderView after an adapter is
						// set. Removing the header first keeps at most one copy; for example, a
						// count of "3" shows the tip "3 new messages".
						listView.setAdapter(null);
						listView.removeHeaderView(headerView);
						listView.addHeaderView(headerView);
						newDynamicTip.setText(count_int+"条新消息");
						listView.setAdapter(dynamicAdapter);
					}else{
						listView.removeHeaderView(headerView);
					}

				}else{
					if (response	== null) return;
					ToastUtils.showToast(getActivity(), "服务器异常   code = "+response.getCode()	+ "  "	+ response.getMessage());
				}
			}

			public void onNewCountError(int statusCode,Header[] headers,	Throwable throwable, String rawJsonData,	DynamicNewCount  response) {
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				loadingView.setVisibility(View.GONE);
			}

		});
		client.setTimeout(8000);

	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_subscribe_layout, null, false);
	}

	public void setListener(DynamicFragment listener) {
		this.listener = listener;
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}

	
	@Override
	public String getFragmentTag() {
		// Tag text meaning "followed anchor posts".
		return "关注主播动态";
	}
}
