/*
 * Shows a family's members in a sticky-header list, fetched page by page from the server using the
 * family id in the fragment arguments. onCreateView binds the views first, and onActivityCreated
 * then requests page 0, so the list and loading overlay already exist when responses arrive. The
 * scroll listener and loadMembers share pageNumber, atBottom and loading. A stop at the last row
 * with no request in flight fetches the next page silently. The first response builds the adapter
 * and later ones append members. The search button opens a sub-page hosting the member search
 * fragment, passing the same family id.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.SubPageActivity;
import com.ixvavel.sixninexiu.adapter.FamilyMemberAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.FamilyMemberResult;
import com.ixvavel.sixninexiu.bean.UserBase;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.ixvavel.sixninexiu.lib.view.sticklistheaders.StickyListHeadersListView;

import org.apache.http.Header;

/**
 * 家族-成员
 *
 */
public class FamilyMemberFragment extends BaseFragment implements OnClickListener{

	private static final String TAG = "FamilyMemberFragment";
	private View rootView;
	private NSHttpClient httpClient;
	private UserBase userBase;
	private LinearLayout searchLayout;
	private TextView titleText;
	private TextView subtitleText;
	private FamilyMemberAdapter adapter;
	private StickyListHeadersListView memberList;
	private View loadingLayout;
	/**
	 * Index of the next page to request. It advances only in onSuccess, so a page that fails is
	 * asked for again on the next scroll to the bottom. A value of 0 also tells onSuccess to build
	 * a new adapter instead of appending.
	 */
	private int pageNumber = 0;
	/**
	 * Set by onScroll while the last row is visible, and cleared after each successful page so
	 * that another load needs a fresh scroll to the end.
	 */
	private boolean atBottom;
	/**
	 * True from the moment a request is issued until its success or failure callback runs, which
	 * keeps the scroll listener from starting a second request for the same page.
	 */
	private boolean loading;
	private String fid;//家族ID
	private TextView searchButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadFirstPage();
	}

	/**
	 * Requires fragment arguments that carry "fid". The client must be assigned here before
	 * loadMembers uses it.
	 */
	private void loadFirstPage() {
		pageNumber = 0;
		httpClient = NSHttpClient.getInstance();
		Bundle bundle = getArguments();
		fid = bundle.getString("fid");
		loadMembers(pageNumber, fid,false);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		bindViews(rootView);
		return rootView;
	}

	private void bindViews(View view) {
		// The user is read once, at bind time. When it is null, requests go out without a token.
		userBase = ZalvoTiaApplication.mUserBase;
		titleText = (TextView) view.findViewById(R.id.title);
		titleText.setText(R.string.family_member_title);
		/*阴影*/
		view.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		searchButton = (TextView)view.findViewById(R.id.family_search);
		searchButton.setOnClickListener(this);
		searchLayout = (LinearLayout)view.findViewById(R.id.family_search_ll);
		searchLayout.setVisibility(View.GONE);
		loadingLayout = view.findViewById(R.id.loading_layout);
		memberList = (StickyListHeadersListView)view.findViewById(R.id.lv_content);
		// Pauses image loading while the list is dragged but not during a fling, and forwards
		// every scroll event to scrollListener. That field is set at construction, so it is
		// already non-null here.
		memberList.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,false,scrollListener));
	}

	/**
	 * A silent load skips the loading overlay, which is how scroll-triggered pages load.
	 */
	private void loadMembers(final int page,final String fid,final boolean silent) {
		// Set before the request goes out, so a scroll event that arrives while it is pending
		// cannot start a duplicate.
		loading = true;
		RequestParams params = new RequestParams();
		String url = "https://api.liveroom.example/family/family/getFamilyMember";
		params.put("fid", fid);
		params.put("page", String.valueOf(page));
		if(userBase != null) {
			params.put("token", userBase.getToken());
		}
		httpClient.get(url, params, new BaseJsonHttpResponseHandler<FamilyMemberResult>() {

			@Override
			public void onStart() {
				super.onStart();
				Log.i(TAG, "onStart");
				if(!silent) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}
			
			@Override
			public void onSuccess(int statusCode,Header[] headers,String rawJsonResponse,FamilyMemberResult response) {
				Log.i(TAG, "onSuccess");
				if(response != null) {
					// Checks the pageNumber field rather than the page argument. The response that
					// arrives while the counter is still 0 replaces the adapter.
					if(pageNumber == 0) {
						response.getData().handlerResult();
						Log.i(TAG, "onSuccess"+response.getData().getHonor().get(0)+response.getData().getHonor().get(1)+response.getData().getHonor().get(2)+
								response.getData().getHonor().get(3)+response.getData().getHonor().get(4)+response.getData().getHonor().get(5));
						if(getActivity() != null) {
							adapter = new FamilyMemberAdapter(getActivity(), response, false);
						}
						memberList.setAdapter(adapter);
					} else {
						if(response.getData() != null) {
							response.getData().handlerResult();
						}
						if(response.getData() != null && response.getData().getMember() != null) {
							adapter.addMembers(response.getData().getMember());
						}
					}
				} else {
					// parseResponse returns null for an empty body, which ends up here.
					CommonUtils.showToast("没有家族成员！");
				}
				if(!silent) {
					loadingLayout.setVisibility(View.GONE);
				}
				// For example, after page 0 succeeds the counter becomes 1, so the next idle stop
				// at the bottom requests page=1.
				pageNumber++;
				atBottom = false;
				loading = false;
			}
			
			@Override
			public void onFailure(int statusCode,Header[] headers,Throwable throwable, String rawJsonData, FamilyMemberResult errorResponse) {
				if(!silent) {
					loadingLayout.setVisibility(View.GONE);
				}
				// pageNumber is left as it was, so the same page is retried.
				loading = false;
				CommonUtils.showToast("网络连接超时，请重试");
			}
			
			@Override
			protected FamilyMemberResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				FamilyMemberResult result = null;
				try {
					Gson gson = new Gson();
					if(!TextUtils.isEmpty(rawJsonData)) {
						result = gson.fromJson(rawJsonData, FamilyMemberResult.class);
					}
				} catch(Exception e) {
					throw e;
				}
				return result;
			}
			
		});
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_member_layout, null);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches rootView from its parent if it is still attached.
		ViewGroup vg = (ViewGroup) rootView.getParent();
		if(vg != null) {
			vg.removeView(rootView); 
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.family_search:
			Log.i(TAG, "family_search_btn");
			if(getActivity() != null) {
				Intent intent = new Intent(getActivity(),SubPageActivity.class);
				// The fragment class to host goes under "CLASSFRAMENT", and the family id goes
				// inside a nested bundle stored under "bundle".
				intent.putExtra("CLASSFRAMENT",FamilyMemberSearchFragment2.class);
				Bundle bundle = new Bundle();
				bundle.putString("fid", fid);
				intent.putExtra("bundle", bundle);
				getActivity().startActivity(intent);
			}
			break;

		default:
			break;
		}
		
	}
	
	private OnScrollListener scrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads only once scrolling has fully stopped, the last row was visible and no request
			// is pending.
			if(atBottom && !loading && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				loadMembers(pageNumber, fid,true);
				Log.i(TAG, "pageNumber" + pageNumber);
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The count check keeps an empty list from counting as the bottom, since 0 + 0 == 0.
			// For example, 5 rows visible from index 15 of 20 gives 15 + 5 == 20, which is the
			// bottom.
			if(totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
				atBottom = true;
			}else {
				atBottom = false;
			}
		}
	};
	
}
