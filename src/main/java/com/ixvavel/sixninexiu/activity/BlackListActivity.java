/*
 * Shows the user's blacklist as a paged list with pull-to-refresh and load-more. Every load goes
 * through getBlackList, which requests the page number held in pageNum. Each successful page is
 * appended to blackItems and pageNum advances, while a pull-to-refresh resets pageNum to zero and
 * clears the list when its response arrives. The adapter is created on the first non-empty result
 * and refreshed after that, and it also gets a handler it can use to ask for a redraw.
 */
package com.ixvavel.sixninexiu.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.BlacklistAdapter;
import com.ixvavel.sixninexiu.bean.BlackItem;
import com.ixvavel.sixninexiu.bean.BlackListResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.LogUtil2;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;

import org.apache.http.Header;

public class BlackListActivity extends BaseActivity {
	private ListView blacklist; 
	private LinearLayout ll_nothing;
	private View loadingView;
	/**
	 * Number of pages loaded so far, which is also the index of the next page to request.
	 */
	private int pageNum = 0;
	private ArrayList<BlackItem> blackItems = new ArrayList<>();
	/**
	 * A page with fewer items than this is treated as the last one and turns load-more off.
	 */
	private int pageSize = 20;
	private BlacklistAdapter adapter;
	private Dialog mDialog;
	private TextView title;
	private PtrClassicFrameLayout ptrClassicFrameLayout;
	/**
	 * Passed to the adapter so it can trigger notifyDataSetChanged by sending a message; the
	 * message content is ignored.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(adapter!=null){
				adapter.notifyDataSetChanged();
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById();
		getBlackList(false,pageNum);
	}
	
	protected void findViewById() {
		title = (TextView)findViewById(R.id.title);
		title.setText("黑名单");
		blacklist = (ListView) findViewById(R.id.blacklist_lv);
		ll_nothing = (LinearLayout) findViewById(R.id.no_data);
		loadingView = findViewById(R.id.loading_layout);
		ptrClassicFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptrpFrameLayout);
		ptrClassicFrameLayout.setLoadMoreEnable(true);
		ptrClassicFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() { // 设置上啦加载
					@Override
					public void loadMore() {
						getBlackList(false, pageNum);
					}
				});
		ptrClassicFrameLayout.setPtrHandler(new PtrHandler() { // 下拉刷新

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				pageNum = 0;
				getBlackList(true, pageNum);
			}
		});

	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.blacklist_layout);
	}
	
	protected void setListener() {

	}
	@Override
	protected String getActStatisticsTag() {
		return this.getClass().getSimpleName();
	}
	private void getBlackList(final boolean pullToRefresh,final int requestPage) {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("page", requestPage);
		String uri = "http://api.liveshow.example/user/getUserBlackList";
		client.get(uri, params,new BaseJsonHttpResponseHandler<BlackListResultInfo>(){
			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading view appears only on the very first load, while refresh
				// and load-more rely on the pull-to-refresh indicators instead.
				loadingView.setVisibility(pageNum == 0&&!pullToRefresh ? View.VISIBLE : View.GONE);
			}

			@Override
			protected BlackListResultInfo parseResponse(String rawJsonData, boolean bo) throws Throwable {
				LogUtil2.d("AttentionFragment", "page="+requestPage+";rawJsonData"+rawJsonData);
				Gson gson = new GsonBuilder().create();
				BlackListResultInfo fromJson = null;
				// On malformed JSON this returns null, and onSuccess then exits without changing
				// the list.
				try {
					fromJson = gson.fromJson(rawJsonData, BlackListResultInfo.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(BlackListActivity.this, "数据解析异常，请重试");
				}
				return fromJson;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, BlackListResultInfo response) {
				loadingView.setVisibility(View.GONE);
				if (ptrClassicFrameLayout != null) {
					ptrClassicFrameLayout.refreshComplete();
				}
				if (response != null && response.getCode() == 200) {
					try {
						// Clearing happens only once the refresh succeeds, so a failed refresh
						// keeps the old items on screen.
						if(pullToRefresh){
							blackItems.clear();
							pageNum = 0;
						}
						if(response.getData()!=null &&response.getData().size()>0){
							// Example: with 45 entries, pages 0 and 1 bring 20 each and keep
							// load-more on, then page 2 brings 5 and turns it off, leaving pageNum
							// at 3.
							if (response.getData().size() < pageSize) { // 判断是否是服到了最后一页
								ptrClassicFrameLayout.loadMoreComplete(false);
							} else {
								ptrClassicFrameLayout.loadMoreComplete(true);
							}
							blackItems.addAll(response.getData());
							pageNum++;
						}else{
							ptrClassicFrameLayout.loadMoreComplete(false);
						}
						if (blackItems.size() == 0) {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
							// The empty-state view is shown only when the first page comes back
							// with nothing, not when a later page adds nothing.
							if (requestPage == 0) {
								ll_nothing.setVisibility(View.VISIBLE);
							}
						} else {
							ll_nothing.setVisibility(View.GONE);
							if (adapter != null) {
								// Later results hand the adapter the same accumulated list and
								// then redraw.
								adapter.setItems(blackItems);
								adapter.notifyDataSetChanged();
							} else {
								adapter = new BlacklistAdapter(BlackListActivity.this, blackItems, handler);
								blacklist.setAdapter(adapter);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showToast(BlackListActivity.this, "数据解析异常，请重试");
						return;
					}
				} else {
					if(response==null){
						return;
					}
					ToastUtils.showToast(BlackListActivity.this, "服务器异常   code = " + response.getCode()+"  "+response.getMessage());
					return;
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, String rawJsonData, BlackListResultInfo errorResponse) {
				if (ptrClassicFrameLayout != null) {
					ptrClassicFrameLayout.refreshComplete();
					// Passing true keeps load-more enabled after a failure so the user can request
					// the same page again, since pageNum was not advanced.
					ptrClassicFrameLayout.loadMoreComplete(true);
				}
				loadingView.setVisibility(View.GONE);
			}}
		);
		client.setTimeout(8000);
	}
}
