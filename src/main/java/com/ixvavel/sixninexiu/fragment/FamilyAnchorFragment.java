/*
 * Shows the anchors of the family named by the "fid" argument. loadAnchors fetches the first page
 * when the view is created and again on each pull-to-refresh. Its parseResponse adds rows straight
 * into anchors, and its onSuccess wraps that list in a new TypePageAdapter and sets pageIndex to
 * 1. loadMoreAnchors asks for the offset pageIndex * 14 and advances pageIndex only when the page
 * parses. A refresh clears anchors in onStart before the first page is parsed again.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.TypePageAdapter;
import com.ixvavel.sixninexiu.bean.AnchorInfo;
import com.ixvavel.sixninexiu.bean.BaseResultInfo;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.InfoParser;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrClassicFrameLayout;
import com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrFrameLayout;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists a family's anchors with pull-to-refresh and load-more paging. anchors is shared by the
 * adapter and the first-page parser; load-more pages are added to it on the UI thread.
 */
public class FamilyAnchorFragment extends BaseFragment{

	private View rootView;
	private PtrClassicFrameLayout ptrpFrameLayout;
	private NSHttpClient apiClient;
	private View loading_layout;
	private ListView listview;
	private TypePageAdapter adapter;
	/**
	 * Created in loadAnchors' onStart the first time, then kept; a refresh clears it instead of
	 * replacing it.
	 */
	private List<AnchorInfo> anchors;
	private String fid;
	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_anchor_layout, null);
	}
	
	/**
	 * Counts the pages loaded so far and sets the load-more offset: after the first page it is 1,
	 * so the request sends 14, and after one more page it sends 28.
	 */
	private int pageIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The family whose anchors are listed (argument "fid").
		fid = getArguments().getString("fid");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		ptrpFrameLayout = (PtrClassicFrameLayout) rootView.findViewById(R.id.ptrpFrameLayout);
		listview = (ListView) rootView.findViewById(R.id.listview);
		// 创建新连接处理对象
		apiClient = NSHttpClient.getInstance();
		loading_layout = rootView.findViewById(R.id.loading_layout);
		// The initial load is not a refresh, so it shows loading_layout instead of the
		// pull-to-refresh header.
		loadAnchors(false);
		ptrpFrameLayout.setLoadMoreEnable(true);
		ptrpFrameLayout.setLoadMoreHandler(new PtrFrameLayout.LoadMoreHandler() {
			
			@Override
			public void loadMore() {
				loadMoreAnchors();
			}
		});
		// 刷新句柄
				ptrpFrameLayout.setPtrHandler(new com.ixvavel.sixninexiu.lib.commonpulltorefresh.PtrDefaultHandler() {
					@Override
					public void onRefreshBegin(PtrFrameLayout frame) {
						loadAnchors(true);

					}
				});

		return rootView;
	}

	/**
	 * 加载家族主播列表
	 * 
	 * @param isFresh
	 *            是否为刷新
	 */
	private void loadAnchors(final boolean isFresh) {

		// URL encoding is turned off on the client before each anchors request.
		apiClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		
		params.put("fid", fid);
		// The first page always sends 0, while loadMoreAnchors sends a row offset.
		params.put("page", "0");
		apiClient.get("http://api.showlive.example/family/family/getFamilyAnchors", params, new BaseJsonHttpResponseHandler<BaseResultInfo>() {

			@Override
			public void onStart() {
				super.onStart();
				// On refresh the old rows are cleared before parseResponse adds the new page, so
				// rows are not duplicated. The initial load shows the loading view instead.
				if (isFresh) {
					loading_layout.setVisibility(View.GONE);
					if (anchors != null) {
						anchors.clear();
					}
				} else {
					loading_layout.setVisibility(View.VISIBLE);
				}
				// The list must exist before parseResponse runs, since the parser adds into it.
				if (anchors == null) {
					anchors = new ArrayList<AnchorInfo>();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonData, BaseResultInfo response) {
				
				if (isFresh) {
					if (ptrpFrameLayout != null) {
						ptrpFrameLayout.refreshComplete();
						// After a refresh, load-more is re-enabled with true, whatever state the
						// previous page left it in.
						ptrpFrameLayout.loadMoreComplete(true);
					}
				} else {
					loading_layout.setVisibility(View.GONE);
				}
				// The next load-more asks for offset 14.
				pageIndex = 1;
				if (getActivity() != null) {
					// A new adapter is built over the same anchors list each time the first page
					// loads.
					adapter = new TypePageAdapter(getActivity(), anchors, false);
					listview.setAdapter(adapter);
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					String rawJsonData, BaseResultInfo errorResponse) {
				throwable.printStackTrace();
				CommonUtils.showToast("网络连接超时，请重试");
				loading_layout.setVisibility(View.GONE);
				if (isFresh && ptrpFrameLayout != null) {
					ptrpFrameLayout.refreshComplete();
				}
			}

			@Override
			protected BaseResultInfo parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

				try {
					JSONObject obj = new JSONObject(rawJsonData);

					// Only code 200 is parsed; an empty data array adds nothing and shows a toast
					// instead.
					if (200 == obj.optInt("code")) {
						
						JSONArray list = obj.getJSONArray("data");
						if (list.length() != 0) {
							InfoParser.parseAnchorStatusList(anchors, list);
						} else {
							ToastUtils.showToast(getActivity(), "暂时没有主播哦~");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// onSuccess does not use the result, so null is returned even when parsing
				// succeeds.
				return null;
			}
		});

	}
	
	private void loadMoreAnchors(){
		
		apiClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		// The offset in rows is pageIndex * 14, for example 2 * 14 = 28 for the third page.
		params.put("page", pageIndex * 14);
		apiClient.get("http://api.showlive.example/family/family/getFamilyAnchors", params,
				new BaseJsonHttpResponseHandler<BaseResultInfo>() {

					// Filled by parseResponse, then added to anchors on the UI thread.
					private final List<AnchorInfo> parsed = new ArrayList<AnchorInfo>();

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String rawJsonData, final BaseResultInfo response) {
						if (ptrpFrameLayout != null) {
							ptrpFrameLayout.refreshComplete();
							// The argument is false only for a page that parsed but was empty
							// (code 200 with []), which ends further loading. A null response,
							// from a code other than 200 or bad JSON, passes true and leaves
							// load-more on.
							ptrpFrameLayout.loadMoreComplete(response == null || !parsed.isEmpty());
						}
						// A null response means parsing failed, so the page is neither added nor
						// counted. An empty page that parsed still advances pageIndex.
						if (response != null) {
							if (getActivity() != null)
								getActivity().runOnUiThread(new Runnable() {

									// The parsed page is added to the list and the adapter is told
									// on the UI thread.
									@Override
									public void run() {
										if (anchors != null) {
											anchors.addAll(parsed);
										}
										if (adapter != null) {
											adapter.notifyDataSetChanged();
										}
									}
								});
							// pageIndex advances here at once, while the rows are added later by
							// the posted Runnable.
							pageIndex++;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, String rawJsonData,
							BaseResultInfo errorResponse) {

						if (ptrpFrameLayout != null) {
							ptrpFrameLayout.refreshComplete();
							ptrpFrameLayout.loadMoreComplete(true);
						}
						throwable.printStackTrace();
						CommonUtils.showToast("网络连接超时，请重试");
					}

					@Override
					protected BaseResultInfo parseResponse(String rawJsonData,
							boolean isFailure) throws Throwable {
						final JSONArray list;
						try {
							JSONObject obj = new JSONObject(rawJsonData);

							// A code other than 200, or JSON that cannot be read, returns null,
							// which onSuccess treats as a page to skip.
							if (200 != obj.optInt("code")) {
								return null;
							}
							list = obj.getJSONArray("data");
						} catch (Exception e) {
							return null;
						}
						try {

							// Rows go into this request's own list, not anchors, so parsing never
							// touches the list the adapter shows.
							InfoParser.appendAnchorInfos(parsed, list);
							// A non-null result tells onSuccess the page parsed, even if it held
							// no rows.
							return new BaseResultInfo();
						} catch (JSONException e) {
							e.printStackTrace();
						}

						return null;
					}
				});

	

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Removes rootView from its container if it is still attached when the view is destroyed.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
	}

}
