/*
 * Lists pending applications to a family one page at a time, with pull-down refresh disabled and
 * only load-more enabled. onCreateView binds the views first. onActivityCreated, which the
 * fragment lifecycle runs afterwards, then reads "mtype" and "fid" and requests the first page.
 * Each response is parsed with Gson into a FamilyManagerResult. The first page creates the
 * adapter, later pages append to it, and the shared page counter advances on every successful
 * response.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyManagerAuditAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyManagerResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

public class FamilyManagerAuditFragment extends BaseFragment{
	
	private static final String TAG = FamilyManagerAuditFragment.class.getSimpleName();
	private TextView titleText;
	private View loadingLayout;
	private NSHttpClient httpClient;
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	private FamilyManagerAuditAdapter adapter;

	/**
	 * Index of the next page to request, sent as "per_page". It goes up by one after each success,
	 * so a failed request retries the same page.
	 */
	private int page = 0;
	private int type ;
	private String familyId;
	
	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_manager_aduit, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initData();
	}
	
	private void initData() {
		httpClient = NSHttpClient.getInstance();
		
		Bundle b = getArguments();
		String typeStr =  b.getString("mtype");
		// parseInt throws NumberFormatException when "mtype" is missing or not a number, so the
		// caller must pass it as a numeric string.
		type = Integer.parseInt(typeStr);
		familyId = b.getString("fid");
		
		loadList(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		initViews(v);
		
		return v;
	}
	
	private void initViews(View v) {
		
		titleText = (TextView) v.findViewById(R.id.title);
		titleText.setText("审核申请");
		
		loadingLayout = v.findViewById(R.id.loading_layout);
		
		refreshLayout = (PtrClassicFrameLayout) v.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) v.findViewById(R.id.listview);
		
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			
			@Override
			public void loadMore() {
				loadList(true);
			}
		});
		// 只使用加载更多，禁止下拉刷新
		refreshLayout.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Returning false stops pull-down from ever starting, so onRefreshBegin is never
				// needed.
				return false;
			}
		});
	}
	
	private void loadList(final boolean isLoadMore){

		String url = "https://api.liveshow.example/family/familyManage/applyLists?token=" + ZalvoTiaApplication.mUserBase.getToken();
		RequestParams params = new RequestParams();
		params.put("fid", familyId);
		params.put("per_page", page + "");
		
		httpClient.post(url, params, new BaseJsonHttpResponseHandler() {
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					String arg3, Object arg4) {
				handleListFailure(arg0,arg1,arg2,arg3,(FamilyManagerResult)arg4);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2,
					Object arg3) {
				handleListSuccess(arg0,arg1,arg2,(FamilyManagerResult)arg3);
			}

			@Override
			protected Object parseResponse(String arg0, boolean arg1)
					throws Throwable {
				return parseFamilyManagerResult(arg0, arg1);
			}
			
			@Override
			public void onStart() {
				super.onStart();
				
				// Only the initial load shows the full loading layout. The success and failure
				// paths check the same flag before hiding it, so load-more requests never touch
				// it.
				if(!isLoadMore){
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
			
			protected FamilyManagerResult parseFamilyManagerResult(String response, boolean isFailure){
				
				
				  FamilyManagerResult result = null;
				    try{
				    	Gson gson = new Gson();
				    	// An empty body and any parse exception both give null, which the success
				    	// path reports with the "no members" toast.
				    	if(!TextUtils.isEmpty(response))
				    		result = gson.fromJson(response, FamilyManagerResult.class);
				    }catch(Exception e){
				    }
				    return result;
			}
			
			public void handleListSuccess(int statusCode, Header[] headers, String response, FamilyManagerResult result){
				
				
				if(refreshLayout!=null){
					// Passes false only when the server returned a non-null, empty list. A null
					// result or null data passes true, the same as a non-empty page.
					refreshLayout.loadMoreComplete(result == null || result.getData() == null || result.getData().size() > 0);
				}

				if(result != null){
					// Page 0 means the first response, so the adapter is built with the type and
					// family id. This step is skipped if the fragment is no longer attached to an
					// activity.
					if(page == 0){
						if(getActivity()!=null){
							adapter = new FamilyManagerAuditAdapter(getActivity(),result.getData(),type,familyId);
							listView.setAdapter(adapter);
						}
					}else{
						// Later pages are appended when their data is non-null. For example, after
						// the first page the counter is 1, so the next load-more sends per_page=1
						// and its rows go to the end.
						if(result.getData() != null){
							adapter.addItems(result.getData());
						}
					}
					
				}else{
					CommonUtils.showToast("没有家族成员！");
				}
				
				if(!isLoadMore){
					loadingLayout.setVisibility(View.GONE);
				}
				
				// Runs even when result was null, so the next request moves past that page.
				page ++;
				
			}

			public void handleListFailure(int statusCode, Header[] headers,
					Throwable throwable, String errorResponse,
					FamilyManagerResult object){

				if(refreshLayout!=null){
					// Ends the load-more state with true, the same value the success path passes
					// for a non-empty page.
					refreshLayout.loadMoreComplete(true);
				}
				
				CommonUtils.showToast("网络连接超时，请重试");
				if(!isLoadMore){
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
	}

}
