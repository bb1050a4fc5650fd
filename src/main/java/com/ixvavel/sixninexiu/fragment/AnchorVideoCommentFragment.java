/*
 * Shows one video's comments in a pull-to-refresh list that also loads more at the end. The video
 * comes from setVideos and must be set before the view is created, because initViews requests the
 * first page at once; without a video, loadComments returns without sending anything.
 * Pull-to-refresh, refresh and load-more all go through loadComments, which sends the video id and
 * current page and parses the reply into AnchorViedoCommentDatas. The page field decides whether a
 * reply replaces the list with a new adapter or is appended to it.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.AnchorCommentAdapter;
import com.ixvavel.sixninexiu.bean.AnchorViedoComment;
import com.ixvavel.sixninexiu.bean.AnchorViedoCommentDatas;
import com.ixvavel.sixninexiu.bean.Videos;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AnchorVideoCommentFragment extends BaseFragment {
	private PtrClassicFrameLayout refreshLayout;
	private ListView listView;
	protected AnchorCommentAdapter adapter;
	private Videos videos;
	/**
	 * Read only when a first-page reply builds the adapter, so it should be set before that reply
	 * arrives.
	 */
	private CommentListener commentListener;
	/**
	 * At 0 the next non-empty reply replaces the list; after that it counts up with each appended
	 * page.
	 */
	private int page;
	private List<AnchorViedoComment> comments = new ArrayList<AnchorViedoComment>();
	private View loadingLayout;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Nothing is cached here, so each onCreateView call runs initViews and requests the first page
	 * again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initViews(view);
		return view;
	}



	public void setCommentListener(CommentListener commentListener) {
		this.commentListener = commentListener;
	}

	/**
	 * Resets paging so the next reply replaces the current comments instead of being appended.
	 */
	public void refresh() {
		page = 0;
		loadComments(false);
	}

	public void setVideos(Videos videos) {
		this.videos = videos;
	}

	private void initViews(View rootView) {
		refreshLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listView = (ListView) rootView.findViewById(R.id.listview);
		loadingLayout = rootView.findViewById(R.id.loading_layout);
		refreshLayout.setLoadMoreEnable(true);
		refreshLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {

			@Override
			public void loadMore() {
				// Load-more keeps the current page, so it asks for the page after those already
				// shown.
				loadComments(false);
			}
		});
		refreshLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frameLayout) {
				// Pull-to-refresh restarts at page 0, the same as refresh.
				page = 0;
				loadComments(false);
			}
		});
		page = 0;
		loadComments(true);
	}

	private void loadComments(boolean isPull) {
		// With no video there is no id to send, so nothing is requested and the indicators are
		// left as they are.
		if (videos == null) {
			return;
		}
		NSHttpClient client = NSHttpClient.getInstance();
		client.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("type", 3);
		params.put("subid", videos.getVideoid());
		params.put("page", page);
		client.get("http://api.liveshow.example/dynamic/comment/getComment", params, new BaseJsonHttpResponseHandler<AnchorViedoCommentDatas>() {

			@Override
			public void onStart() {
				// params already hold the page, so this reset changes how the reply is handled,
				// not what is requested.
				if (isPull) {
					page = 0;
				}
				super.onStart();
			}

			@Override
			protected AnchorViedoCommentDatas parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseResult(rawJsonData, isFailure);
			}

			protected AnchorViedoCommentDatas parseResult(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				AnchorViedoCommentDatas data = null;
				try {
					data = gson.fromJson(rawJsonData, AnchorViedoCommentDatas.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				return data;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorViedoCommentDatas response) {
				handleSuccess(statusCode,headers,rawJsonResponse,response);
			}
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorViedoCommentDatas response) {
				// Both indicators are stopped first, so every branch below, including the early
				// returns, leaves the layout idle.
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				if (page == 0) {
					// Example: page 0 returning 20 comments clears the list, fills it, builds a
					// new adapter with the owner flag, and sets page to 1.
					if (response != null && response.getData() != null && response.getData().getCommentList() != null && response.getData().getCommentList().size() > 0) {
						page = 1;
						comments.clear();
						comments.addAll(response.getData().getCommentList());
						adapter = new AnchorCommentAdapter(commentListener, getContext(), comments, response.getData().getIsowner());
						listView.setAdapter(adapter);
					} else {
						// An empty first page leaves the previous list and adapter on screen and
						// shows no message.
						return;
					}
				} else {
					if (response != null && response.getData() != null && response.getData().getCommentList() != null && response.getData().getCommentList().size() > 0) {
						page++;
						comments.addAll(response.getData().getCommentList());
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						ToastUtils.showToast(getContext(),"没有更多的评论数据");
						// For an empty later page this replaces the earlier loadMoreComplete(true)
						// with false, and page stays unchanged.
						refreshLayout.loadMoreComplete(false);
						return;
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorViedoCommentDatas errorResponse) {
				handleFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
			}
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorViedoCommentDatas errorResponse) {
				// Indicators are stopped and page is unchanged, so the next load-more asks for the
				// same page.
				refreshLayout.refreshComplete();
				refreshLayout.loadMoreComplete(true);
				throwable.printStackTrace();
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.ns_anchorvideo_commentorhot_fragment_layout, null);
	}

}
