/*
 * Shows a paged list of activities, split into two expandable groups, and lets the user pull to
 * refresh or scroll to load more. The view is built once in onCreateView, which wires the refresh
 * handlers and starts the first load. loadActivities fetches one page and parses the JSON reply.
 * It then files each item into the active or pending group list and posts message 0 to the
 * handler, which binds or refreshes the adapter. pageIndex, hasMore and the three group lists are
 * shared by these steps, and only a successful, non-empty page moves pageIndex forward.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.ActivityAdapter;
import com.ixvavel.sixninexiu.bean.ActivitiesResult;
import com.ixvavel.sixninexiu.bean.ActivityInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

@SuppressWarnings("deprecation")
public class ActivityListFragment extends BaseLazyFragment {
	/**
	 * Cached after the first inflation, so a later onCreateView returns the same view without
	 * rebinding listeners or starting another load.
	 */
	private View rootView;

	private View titleBar;

	/**
	 * Read only while rootView is first built, so setShowTitle must be called before onCreateView
	 * to take effect.
	 */
	private boolean showTitle = true;

	private TextView titleText;
	private PtrClassicFrameLayout refreshLayout;
	private ExpandableListView activityList;
	private ActivityAdapter adapter;
	private LinearLayout emptyView;

	/**
	 * Next page to request; starts at defaultPage and goes up by one after each page that returns
	 * at least one item.
	 */
	private int pageIndex = 0;

	private final int defaultPage = 0;
	private View loadingView;

	// 分组数据

	private ArrayList<ArrayList<ActivityInfo>> groups = new ArrayList<ArrayList<ActivityInfo>>();

	/**
	 * Items whose state is not 0; when non-empty this list is inserted at index 0 of groups, so it
	 * shows above the pending group.
	 */
	private ArrayList<ActivityInfo> activeGroup = new ArrayList<ActivityInfo>();

	private ArrayList<ActivityInfo> pendingGroup = new ArrayList<ActivityInfo>();

	private boolean canLoad = true;

	/**
	 * Expected number of items in a full page; a reply with exactly this many items means another
	 * page may exist.
	 */
	private int pageSize = 10;

	/** 是否有更多数据 */
	private boolean hasMore = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.ns_activitylist, container, false);

			titleBar = rootView.findViewById(R.id.message_title);

			titleBar.findViewById(R.id.left_btn).setVisibility(View.VISIBLE);
			// Closes the hosting activity, if the fragment is still attached.
			titleBar.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						getActivity().finish();
					}

				}
			});

			if (showTitle) {
				titleBar.setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
			} else {
				titleBar.setVisibility(View.GONE);
			}

			titleText = (TextView) rootView.findViewById(R.id.title);
			titleText.setText("活动中心");

			// 清除消息计数
			RongIM.getInstance().clearMessagesUnreadStatus(Conversation.ConversationType.SYSTEM, "300000",
					new RongIMClient.ResultCallback() {
				@Override
				public void onSuccess(Object arg0) {
					handleResult((Boolean) arg0);
				}

				public void handleResult(Boolean arg0) {
				}

				@Override
				public void onError(RongIMClient.ErrorCode arg0) {
				}
			});

			refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
			refreshLayout.setLoadMoreEnable(true);
			// Requests pageIndex as it stands, which already points past the last page that
			// loaded.
			refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

				@Override
				public void loadMore() {
					loadActivities(pageIndex, false);
				}
			});

			refreshLayout.setPtrHandler(new PtrHandler() {
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) {
					// Refreshing starts again from the first page; the success handler clears the
					// groups when page is 0.
					pageIndex = defaultPage; // 恢复到默认页
					loadActivities(pageIndex, false);
				}
			});
			activityList = (ExpandableListView) rootView.findViewById(R.id.activity_list);

			emptyView = (LinearLayout) rootView.findViewById(R.id.ns_emptyview);

			loadingView = rootView.findViewById(R.id.loading_layout);

			// Only this first load shows the loading overlay; pull and load-more requests pass
			// false and end the refresh layout's indicators instead.
			loadActivities(pageIndex, true);

		}
		return rootView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 is the only case handled; it is sent once each time a non-empty page has
			// been merged into groups.
			switch (msg.what) {
			case 0:

				if (getActivity() != null) {
					// The adapter is created once around the shared groups list; later pages
					// change that list in place, so a notifyDataSetChanged call is enough.
					if (adapter == null) {
						adapter = new ActivityAdapter(getActivity(), groups);
						activityList.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// Every group is expanded after each update, so groups added by a new page
					// also open.
					for (int i = 0; i < groups.size(); i++) {
						activityList.expandGroup(i);
					}

				}

				activityList.setGroupIndicator(null);
				break;

			default:
				break;
			}
		}
	};

	/** 加载活动 */
	private void loadActivities(final int page, final boolean showLoading) {
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		// Page numbers start at 0, matching pageIndex and defaultPage.
		params.add("pagenum", page + ""); // 从第0页开始

		client.get("http://api.liveshow.example/activity/activity_list/index", params, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (showLoading) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2, Throwable arg3) {
				// With no overlay shown, both indicators are stopped, and load-more keeps the
				// hasMore value from the last successful page.
				if (showLoading) {
					loadingView.setVisibility(View.GONE);
				} else {
					if (refreshLayout != null) {
						refreshLayout.refreshComplete();
						refreshLayout.loadMoreComplete(hasMore);
					}
				}
				// An empty view is shown only when the first page fails; later pages keep the rows
				// already listed.
				if (page == 0) {
					emptyView.setVisibility(View.VISIBLE);
				}
				ToastUtils.showToast(getActivity(), "网络连接超时，请重试");

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {

				if (showLoading) {
					loadingView.setVisibility(View.GONE);
				} else {
					if (refreshLayout != null) {
						refreshLayout.refreshComplete();
					}
				}

				try {
					if (!TextUtils.isEmpty(arg2)) {
						Gson gson = new Gson();
						ActivitiesResult activityResult = gson.fromJson(arg2, ActivitiesResult.class);

						// Any reply that is not code 200 is treated as a failure and leaves the
						// groups unchanged.
						if (activityResult != null && activityResult.getCode() == 200) {
							ActivitiesResult.ActivitesData activityData = activityResult.getData();
							if (activityData != null) { // 如果有数据
								List<ActivityInfo> activities = activityData.getList();
								if (activities != null && activities.size() > 0) {
									// pageIndex is set from its own value, not from page; a
									// refresh has already reset it to 0 before this runs.
									pageIndex++; // 更新为下一页
									if (page == 0) { // 第一页或刷新
										if (emptyView.getVisibility() == View.VISIBLE) { // 隐藏 emptyview
											emptyView.setVisibility(View.INVISIBLE);
										}
										// A first page or refresh replaces all earlier rows, so
										// the group lists are emptied before the new items go in.
										activeGroup.clear();
										pendingGroup.clear();
										groups.clear();
									}

									for (int i = 0; i < activities.size(); i++) {
										// State 0 sends an item to the pending group; any other
										// state sends it to the active group.
										if (activities.get(i).getState() == 0) {
											pendingGroup.add(activities.get(i));
										} else {
											activeGroup.add(activities.get(i));
										}
									}

									if (activeGroup.size() > 0) {
										// The group lists are reused from page to page, so each is
										// added to groups only when it is not already there.
										if (!groups.contains(activeGroup)) {
											groups.add(0, activeGroup);
										}
									}

									if (pendingGroup.size() > 0) {
										if (!groups.contains(pendingGroup)) {
											groups.add(pendingGroup);
										}
									}

									handler.sendEmptyMessage(0);
									// 如果返回的数据小于默认页大小，则可以肯定没有更多数据，否则可能有更多数据
									if (activities.size() == pageSize) {
										hasMore = true;
									} else {
										hasMore = false;
									}

								} else {
									if (page == 0) {
										emptyView.setVisibility(View.VISIBLE);
									}
									hasMore = false;
								}
							} else { // data为空
								String errorMsg = activityResult.getMessage();
								CommonUtils.showToast(errorMsg);
							}
						} else {
							if (pageIndex == 0) { // code不为200或为空
								emptyView.setVisibility(View.VISIBLE);
							}
							String defaultMsg = "获取活动数据失败！";
							CommonUtils.showToast(defaultMsg);
						}
					} else {
						CommonUtils.showToast("服务器数据异常,请稍后重试。");
					}
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtils.showToast("解析数据出错！");
				}
				// Runs after every success path, including parse errors, so the load-more footer
				// always learns whether more pages exist.
				refreshLayout.loadMoreComplete(hasMore);
			}
		});

	}

	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	@Override
	public String getFragmentTag() {
		return "消息中心";
	}

}
