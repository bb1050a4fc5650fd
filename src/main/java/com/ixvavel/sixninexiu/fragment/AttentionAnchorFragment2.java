/*
 * Shows a paginated list of followed users for a uid taken from the host activity's intent, with
 * pull-to-refresh and load-more. onCreateView inflates the layout once, wires both gestures to
 * loadData and starts a first refresh at page 0. loadData sends a GET request whose body Gson
 * parses into an AttentionAnchorBean, then routes it to handleSuccess or handleFailure. Those
 * handlers end the refresh and load-more state, dismiss the loading dialog, and then replace,
 * extend or clear anchorList. The page field and anchorList are shared between these callbacks, so
 * a load-more only appends once a refresh has built the adapter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AttentionAnchorAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AttentionAnchorBean;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *   用户中心  关注列表
 */
public class AttentionAnchorFragment2 extends BaseLazyFragment
{

	/**
	 * Inflated once and then reused, so later onCreateView calls skip all setup and the initial
	 * load.
	 */
	private View rootView;

	/**
	 * Rows shown by the list. The refresh path hands this same list to each new adapter, and
	 * load-more appends to it before notifying that adapter.
	 */
	private List anchorList = new ArrayList<>();
	/**
	 * Next page that load-more requests, advanced only after a successful response. The first load
	 * asks for page 0; a successful refresh sets it to 1, so the next
	 * load-more asks for page 1.
	 */
	private int page = 0;
	private PtrClassicFrameLayout refreshLayout;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.user_attention_anchor, container, false);
			// When the intent has extras but no uid key, uid becomes "0". With no extras at all,
			// it stays null.
			Bundle extras = getActivity().getIntent().getExtras();
			if(extras != null){
				uid = extras.getString("uid", "0");
			}
			attentionList = (ListView) rootView.findViewById(R.id.attention_list);
			noDataView = (LinearLayout) rootView.findViewById(R.id.no_data);
			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			refreshLayout.setLoadMoreEnable(true);
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			@Override
			public void loadMore() {
				// Passes the current page field, which handleSuccess advances only after a
				// load-more that reaches the append branch.
				loadData(false,page);
			}
		  });

		  refreshLayout.setPtrHandler(new PtrHandler() {
			   @Override
			   public void onRefreshBegin(PtrFrameLayout frame) {
					loadData(true,0);
			   }
          });
			
			// The initial load takes the refresh path, so it is the one that first creates the
			// adapter.
			loadData(true,0);

		}
		return rootView;
	}

	//////////////// 数据源
	private AttentionAnchorAdapter adapter;
	private ListView attentionList;
	private LinearLayout noDataView;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the dialog from outliving the fragment.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	private Dialog loadingDialog;
	private String uid;

	private void loadData(final boolean refresh,int load_page) {

		// Each call replaces the field, so onDestroy and the handlers only see the dialog from the
		// latest request. onStart shows it only for refreshes.
		loadingDialog = CommonUtils.showLoadingDialog(getActivity(), "加载中..", true);

		NSHttpClient nsHttpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("page", load_page);
		params.put("type", 2);
		params.put("uid", uid);

		nsHttpClient.get("http://api.videolive.example/dynamic/videoshort/followList", params,
				new BaseJsonHttpResponseHandler<AttentionAnchorBean>() {
					@Override
					protected AttentionAnchorBean parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
						return parseBean(rawJsonData, isFailure);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AttentionAnchorBean response) {
						handleSuccess(statusCode, headers, rawJsonResponse, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AttentionAnchorBean errorResponse) {
						handleFailure(statusCode, headers, throwable, rawJsonData, errorResponse);
					}

					@Override
					public void onStart() {
						super.onStart();
						// A refresh keeps the current rows until a response replaces them.
						if (refresh){
							loadingDialog.show();
						}
					}

					/**
					 *   加载成功处理逻辑
					 * @param response
					 */
					protected void handleSuccess(int statusCode,
												 Header[] headers, String rawJsonData,
												 AttentionAnchorBean response) {
						if (refreshLayout != null) {
							// Both calls run on every success. The empty-page branch below later
							// calls loadMoreComplete(false), so that later value is the one
							// applied last.
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(true);
						}
						if (loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						if(response != null && 200 == response.getCode()){
							// This branch handles a non-null but empty page. On load-more, the
							// existing rows stay and page is not advanced. On refresh, the rows
							// are cleared and the no-data view appears. A null data list skips
							// this branch.
							if(response.getData() != null && response.getData().size() == 0){
								ToastUtils.showToast(getActivity(),"暂没有更多数据");
								refreshLayout.loadMoreComplete(false);
								if (!refresh){
									noDataView.setVisibility(View.GONE);
									return;
								}
								anchorList.clear();
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								showNoData();
								return;
							}
							if (refresh){
								page = 1;
								noDataView.setVisibility(View.GONE);
								//刷新
								anchorList.clear();
								if (response.getData() != null) {
									anchorList.addAll(response.getData());
								}
								// A new adapter is built on every refresh instead of reusing the
								// old one.
								adapter = new AttentionAnchorAdapter(getActivity(),anchorList);
								attentionList.setAdapter(adapter);

							}else{
								//加载更多
								if (adapter == null){
									// With no adapter from an earlier refresh, the page is dropped
									// and page is not advanced.
									return;
								}
								// For example, after a refresh page is 1. A load-more requests
								// page 1 and sets page to 2, and the next one requests 2 and sets
								// it to 3. page rises here even when data is null.
								page++;
								if (response.getData() != null) {
									anchorList.addAll(response.getData());
									adapter.notifyDataSetChanged();
								}

							}

						}else {
							// The no-data view is shown only when no rows are loaded.
							// The toast with the code is shown only when rows exist and a response
							// was parsed.
							if(anchorList == null || anchorList.size() <= 0){
								showNoData();
							}else {
								if (response != null) {
									ToastUtils.showToast(getActivity(),
										"服务器异常   code = " + response.getCode() + "  " + response.getMessage());
								}
							}
						}
					}

					/**
					 *   加载失败处理
					 * @param response
					 */
					protected void handleFailure(int statusCode,
												 Header[] headers, Throwable throwable,
												 String rawJsonData, AttentionAnchorBean response) {
						if (refreshLayout != null) {
							refreshLayout.refreshComplete();
							refreshLayout.loadMoreComplete(true);
						}
						if (loadingDialog != null && loadingDialog.isShowing()){
							loadingDialog.dismiss();
						}
						ToastUtils.showToast(getActivity(),"获取管理员列表失败,请重试!");
						// A failure shows the no-data view only when no rows are listed.
						if (anchorList == null || anchorList.size() <= 0) {
							showNoData();
						}
					}

					/**
					 *   解析json
					 * @param rawJsonData
					 * @return
					 * @throws Throwable
					 */
					protected AttentionAnchorBean parseBean(String rawJsonData,
															boolean isFailure) throws Throwable {
						Gson gson = new GsonBuilder().create();
						AttentionAnchorBean result = null;
						try {
							// A JsonSyntaxException yields null after a toast, and handleSuccess
							// treats null like a non-200 response. Other exceptions leave this
							// method.
							result = gson.fromJson(rawJsonData, AttentionAnchorBean.class);
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
							ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "数据解析异常，请重试");
						}
						return result;
					}
				});

	}

	private void showNoData(){
		// Only ever makes the view visible. Hiding is done inline by the success paths.
		noDataView.setVisibility(View.VISIBLE);
	}


	
	
	/**
	 * 取消管理员
	 * 
	 * @param uid
	 */
	private void removeManager(String uid) {

		NSHttpClient nsHttpClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		// The uid parameter shadows the field, so the dstuid sent is the argument, not the
		// fragment's uid.
		params.put("dstuid", uid);

		nsHttpClient.post("http://api.videolive.example/ucenter/usermanager/delManager", params,
				new TextHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, String rawJsonData, Throwable throwable) {
						ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作失败");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, String rawJsonResult) {
						try {
							JSONObject json = new JSONObject(rawJsonResult);
							// A response without a code key produces no notice. A missing message
							// key throws JSONException, which is only logged, so no notice appears
							// then either.
							if (json.has("code")) {
								int code = json.optInt("code");
								String message = json.getString("message");
								if (code == 200) {
									ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作成功!");
									// After success the list reloads from page 0 through the
									// refresh path, which resets page to 1.
									loadData(true,0);
								} else {
									if (TextUtils.isEmpty(message))
										ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作失败");
									else
										ToastUtils.showNotice(ZalvoTiaApplication.applicationContext, "操作失败" + message);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});
	}
	
	
}
