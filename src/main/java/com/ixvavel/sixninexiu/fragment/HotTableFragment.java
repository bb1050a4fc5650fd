/*
 * Shows one channel's anchor list, built from lists passed in the fragment arguments, with
 * pull-to-refresh and load-more. Each onCreateView reads the channel type and both lists, resets
 * currentPage to 1, wires the views and builds displayList in setupAdapter. For channel 4,
 * load-more requests further hot-room pages from the server and appends them to displayList. For
 * other channels, refresh and load-more are delayed by 500 ms through the Handler: message 1
 * rebuilds the list with a fresh random selection, and message 2 reports that there is no more
 * data. displayList and pickedIndexes are reused fields that are cleared on each rebuild.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.MoreTypeResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.Random;

import org.apache.http.Header;

public class HotTableFragment  extends Fragment implements View.OnClickListener{
	private View rootView;
	private View leftButton;//左返回键
	private TextView titleText;//标题
	private PtrClassicFrameLayout refreshLayout;
	/**
	 * Page number sent to getHotRoom; it starts at 1 and advances only after a non-empty page has
	 * been appended while an adapter exists.
	 */
	private int currentPage;
	private ListView listView;
	private TypePageAdapter adapter;
	private int channelType;//渠道ID
	/**
	 * Full pool of anchors from the "table" argument; random picks and the channel 4 list come
	 * from here.
	 */
	private ArrayList<AnchorInfo> originList;
	/**
	 * Anchors from the "table01" argument, shown ahead of any random picks.
	 */
	private ArrayList<AnchorInfo> originSecondList;
	private ArrayList<AnchorInfo> displayList = new ArrayList<AnchorInfo>();
	/**
	 * Positions in originList already drawn during the current rebuild, so each anchor is added at
	 * most once.
	 */
	private ArrayList<Integer> pickedIndexes = new ArrayList<Integer>();
	@Override
	@SuppressLint("ResourceAsColor")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getActivity().getIntent();
		// getArguments() must be non-null; a missing channelType reads as 0, and the casts require
		// both lists to be ArrayList instances or null.
		channelType=getArguments().getInt("channelType");
		originList=(ArrayList<AnchorInfo>) getArguments().getSerializable("table");
		originSecondList=(ArrayList<AnchorInfo>) getArguments().getSerializable("table01");
		 // Only the inflation is cached; initViews and setupAdapter run on every call, so the
		 // handlers are attached again and the random selection is redrawn whenever the view is
		 // recreated.
		 if (rootView == null) {
			 rootView = inflater.inflate(R.layout.ns_hotnew_table, null);
		 }
			currentPage=1;
			initViews(rootView);
			setupAdapter();
			return rootView;
	}
	 private void initViews(View root) {
		 leftButton=root.findViewById(R.id.left_btn);
		 titleText=(TextView)root.findViewById(R.id.title);
		 refreshLayout = (PtrClassicFrameLayout) root.findViewById(R.id.ptrpFrameLayout);
		 listView=(ListView) root.findViewById(R.id.lv_hotTable);
		 // Types 0, 1 and 2 each get their own title; 3, 4 and every other value get the
		 // hot-anchor title.
		 if(channelType==0){
			 titleText.setText("今日精选");
		 }else if(channelType==1){
			 titleText.setText("推荐主播");
		 }else if(channelType==2){
			 titleText.setText("优质新人");
		 }else{
			 titleText.setText("热门主播");
		 }
		 refreshLayout.setLoadMoreEnable(true);
		 refreshLayout.setAutoLoadMoreEnable(true);
		 refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			 @Override
			 public void loadMore() {
				 // Only channel 4 pages from the server; every other type gets message 2 after 500
				 // ms, which shows a toast and calls loadMoreComplete(false).
				 if (channelType == 4) {
					 loadHotRooms(currentPage);
				 } else {
					 Message msg = handler.obtainMessage();
					 msg.what = 2;
					 handler.sendMessageDelayed(msg, 500);
				 }
			 }
		 });
		 refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
			 @Override
			 public void onRefreshBegin(PtrFrameLayout frame) {
				 // The page is reset for every channel, so after a refresh the next channel 4
				 // load-more asks for page 1 again.
				 currentPage = 1;
				 Message msg = handler.obtainMessage();
				 msg.what = 1;
				 handler.sendMessageDelayed(msg, 500);
			 }
		 });
		 leftButton.setOnClickListener(this);
	 }

	/**
	 * A Handler built with no arguments is bound to the Looper of the thread that constructs the
	 * fragment; the delayed messages run there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Ends the refresh animation, then rebuilds displayList and sets a new
					// adapter.
					refreshLayout.refreshComplete();
					setupAdapter();
					break;
				case 2:
					ToastUtils.showToast(getActivity(), "没有更多的数据");
					refreshLayout.loadMoreComplete(false);
					break;
			}
		}
	};
	/**
	 * Type 4 shows all of originList. Otherwise originSecondList is used as is when it has at
	 * least 8 items, or padded towards 8 with distinct random picks from originList, as many as it holds.
	 */
	private void setupAdapter() {
		pickedIndexes.clear();
		displayList.clear();
		Random random =new Random();
		if(channelType==4){
			// No random selection for channel 4; originList must be non-null here.
			displayList.addAll(originList);
		}else{
			if(originSecondList!=null&&originSecondList.size()>=8){//加载页已有8条则直接填充，否则随机补足
				displayList.addAll(originSecondList);
			}else{
				// Each repeated index raises the loop bound, so every duplicate gets another draw.
				// With 3 items, 5 picks are needed, and one repeat makes the loop run 6 times.
				// Drawing stops once every index of originList has been picked.
				int duplTimes = 0;
				if (originSecondList == null) {
					// A missing second list becomes an empty one, so the size check in the loop
					// and addAll below still work.
					originSecondList = new ArrayList<AnchorInfo>();
				}
				// The first item is removed from originList by AnchorInfo equality only when it is
				// flagged as pinned, so the random draws below pick only from the remaining
				// anchors.
				if(channelType==1){
					//去除热门用户表中第一条数据
					removeTopItem();
				}
				displayList.addAll(originSecondList);
				// The bound is re-evaluated on each pass. When originList is empty the second
				// condition stops the loop before nextInt would be called with 0.
				for (int i = 0; i < 8 + duplTimes -originSecondList.size() && pickedIndexes.size() < originList.size(); i++) {
					int randomInt= random.nextInt(originList.size());
					if (!pickedIndexes.contains(randomInt)) {
						Log.i("HotNewFragment", "热门标签页  randomInt=" + randomInt);
						pickedIndexes.add(randomInt);
						displayList.add(originList.get(randomInt));
					} else {
						duplTimes += 1;
					}
				}
			}
		}
		// A new adapter is set on every rebuild; loadHotRooms later appends to displayList and
		// notifies whichever adapter is current.
		adapter = new TypePageAdapter(getActivity(),displayList,false);
		listView.setAdapter(adapter);
	}

	private void loadHotRooms(int page) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// The page is the only query parameter; callers pass currentPage.
		params.put("page",page);
		client.get("http://api.example/v2/main/getHotRoom", params, new BaseJsonHttpResponseHandler<MoreTypeResultInfo>() {
			@Override
			protected MoreTypeResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseResult(rawJsonData, isFailure);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			protected MoreTypeResultInfo parseResult(String rawJsonResponse, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonResponse, MoreTypeResultInfo.class);
				}catch (JsonSyntaxException e){
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
					return null;
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MoreTypeResultInfo response) {
				boolean hasMore = false;
				// hasMore ends up true for a page with data, for an empty or missing hot list, and
				// for a null response; only a non-200 code reports false.
				if (response != null && 200 == response.getCode()) {
					if (response.getData() != null && response.getData().getHot() != null && response.getData().getHot().size() > 0) {
						displayList.addAll(response.getData().getHot());
						if (null != adapter) {
							adapter.notifyDataSetChanged();
							// The page advances only when an adapter exists to show the appended
							// rows, so otherwise the same page is requested again.
							currentPage++;
						}
						hasMore = true;
					} else {
						hasMore = true;
					}
				} else if (response != null && 200 != response.getCode()) {
					ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
				} else {
					hasMore = true;
				}
				if (refreshLayout != null) {
					// Both indicators are ended, since the same callback closes whichever gesture
					// is running.
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(hasMore);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonResponse, MoreTypeResultInfo response) {
				// A failed request leaves currentPage unchanged, so the next load-more retries the
				// same page.
				if (refreshLayout != null) {
					refreshLayout.refreshComplete();
					refreshLayout.loadMoreComplete(true);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaching the cached rootView from its old parent lets the next onCreateView return it
		// into a new container; without this, adding a view that already has a parent throws.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.left_btn:
				getActivity().finish();
				break;
		}
	}
	/**
	 * Removal uses AnchorInfo equality, so originList loses the pinned anchor only if an equal
	 * instance is present.
	 */
	private  void removeTopItem(){//移除热门接口返回来的第一首置顶
		if(originSecondList.size()>0&&originSecondList.get(0).getIsTop()==1){
			originList.remove(originSecondList.get(0));
		}
	}
}
