/*
 * Loads the user's stock from the myStock endpoint and shows it on four ViewPager pages: all,
 * cars, prerogatives and gifts. loadProps fills the car, prerogative and gift lists, then builds
 * the all list from the same objects, and only after that does setupPages build the four list
 * pages and attach the pager and tab listeners. The tab texts and a sliding indicator follow the
 * current page, whether it was reached by swiping or by tapping a tab. A matching broadcast
 * reloads everything, and using a type-13 prerogative item decrements or removes it in both the
 * prerogative and the all lists.
 */
package com.ixvavel.sixninexiu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.MyPropsAdapter;
import com.ixvavel.sixninexiu.bean.MyProps;
import com.ixvavel.sixninexiu.bean.MyPropsResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class MyPropsFragment extends BaseFragment implements View.OnClickListener  {

	private ViewPager viewPager;
	private TextView titleView;
	private TextView allTab;
	private TextView carTab;
	private TextView prerogativeTab;
	private TextView giftTab;
	private LinearLayout tabContainer;
	private View indicatorView;
	TranslateAnimation indicatorAnimation;
	/**
	 * The all and prerogative adapters are given propUsedListener; the car and gift adapters get
	 * null.
	 */
	MyPropsAdapter allAdapter,carAdapter,prerogativeAdapter,giftAdapter;
	private View loadingView;


	/**
	 * selectedTab is where the indicator animation starts, currentPage mirrors the pager position,
	 * and tabWidth is read from the tab container the first time it is needed.
	 */
	private int selectedTab = 0,currentPage = 0,tabWidth;

	/**
	 * Holds exactly the four page views in tab order; it is cleared before each rebuild, so a
	 * reload does not add a second set.
	 */
	private List<View> pageViews = new ArrayList<>();

	/**
	 * allProps holds the same MyProps objects as the three category lists, so a change to an item
	 * in one list shows up in the all page too.
	 */
	private List<MyProps> allProps = new ArrayList<>(),carProps = new ArrayList<>();
	private List<MyProps> prerogativeProps = new ArrayList<>(),giftProps = new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		initTitleBar(view);
		viewPager = (ViewPager) view.findViewById(R.id.myprops_viewpager);
		loadingView = view.findViewById(R.id.loading_layout);
		allTab = (TextView) view.findViewById(R.id.myprop_tab_all);
		carTab = (TextView) view.findViewById(R.id.myprop_tab_car);
		prerogativeTab = (TextView) view.findViewById(R.id.myprop_tab_prerogative);
		giftTab = (TextView) view.findViewById(R.id.myprop_tab_gift);
		tabContainer = (LinearLayout) view.findViewById(R.id.ll_view);
		indicatorView = view.findViewById(R.id.iv_index);
		loadProps();
		return view;
	}

	/**
	 * Runs only after a successful load. The activity check covers a response that arrives after
	 * the fragment has lost its activity.
	 */
	private void setupPages() {
		if (getActivity() == null) {
			return;
		}
		// Each page inflates the same list layout and shows its no-data placeholder only when its
		// list is empty.
		View allView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView listView = (ListView) allView.findViewById(R.id.myprops_listview);
		LinearLayout ll_noData = (LinearLayout) allView.findViewById(R.id.ll_noData);
		if (allProps.size() > 0) {
			ll_noData.setVisibility(View.GONE);
		}else{
			ll_noData.setVisibility(View.VISIBLE);
		}
		this.allAdapter = new MyPropsAdapter(getActivity(), allProps,propUsedListener);
		listView.setAdapter(allAdapter);
		allAdapter.notifyDataSetChanged();

		View carView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView carlistView = (ListView) carView.findViewById(R.id.myprops_listview);
		ll_noData = (LinearLayout) carView.findViewById(R.id.ll_noData);
		if (carProps.size() > 0) {
			ll_noData.setVisibility(View.GONE);
		}else{
			ll_noData.setVisibility(View.VISIBLE);
		}
		this.carAdapter = new MyPropsAdapter(getActivity(), carProps,null);
		carlistView.setAdapter(carAdapter);

		View prerogativeView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView viplistView = (ListView) prerogativeView.findViewById(R.id.myprops_listview);
		ll_noData = (LinearLayout) prerogativeView.findViewById(R.id.ll_noData);
		if (prerogativeProps.size() > 0) {
			ll_noData.setVisibility(View.GONE);
		}else{
			ll_noData.setVisibility(View.VISIBLE);
		}
		this.prerogativeAdapter = new MyPropsAdapter(getActivity(), prerogativeProps,propUsedListener);
		viplistView.setAdapter(prerogativeAdapter);

		View giftView = View.inflate(getActivity(), R.layout.ns_myprops_listview, null);
		ListView giftlistView = (ListView) giftView.findViewById(R.id.myprops_listview);
		ll_noData = (LinearLayout) giftView.findViewById(R.id.ll_noData);
		if (giftProps.size() > 0) {
			ll_noData.setVisibility(View.GONE);
		}else{
			ll_noData.setVisibility(View.VISIBLE);
		}
		this.giftAdapter = new MyPropsAdapter(getActivity(), giftProps,null);
		giftlistView.setAdapter(giftAdapter);

		pageViews.add(allView);
		pageViews.add(carView);
		pageViews.add(prerogativeView);
		pageViews.add(giftView);
		
		// The pages are built in advance, so instantiateItem just attaches the stored view and
		// returns it as its own key, which is why isViewFromObject compares by identity.
		PagerAdapter adapter = new PagerAdapter() {
			
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				
				return arg0 == arg1;
			}
			
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}
			
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}
			
			
			@Override
			public int getCount() {
				return pageViews.size();
			}
		};
		viewPager.setCurrentItem(0);
		viewPager.setAdapter(adapter );
		// With four pages, a limit of 4 keeps every page attached once it has been created.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				currentPage = position;
				// Returning to the all page or the car page makes its adapter redraw, so changes
				// such as a used prerogative item show up there.
				if (currentPage == 0 && allAdapter != null) {
					allAdapter.notifyDataSetInvalidated();
					allAdapter.notifyDataSetChanged();
				}

				if (currentPage == 1 && carAdapter != null ) {
					carAdapter.notifyDataSetInvalidated();
					carAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		allTab.setOnClickListener(this);
		carTab.setOnClickListener(this);
		prerogativeTab.setOnClickListener(this);
		giftTab.setOnClickListener(this);
	}

	private void initTitleBar(View view) {
		titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText("我的道具");
		view.findViewById(R.id.left_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (getActivity() != null) {
					getActivity().finish();
				}
			}
		});
		view.findViewById(R.id.title_bottom_splite_view).setVisibility(View.GONE);
	}

	/**
	 * Also called again on the refresh broadcast; each call rebuilds the lists and the pages from
	 * scratch.
	 */
	public void loadProps() {
		NSHttpClient httpClient = NSHttpClient.getInstance();
		httpClient.setURLEncodingEnabled(false);
		RequestParams params = new RequestParams();
		httpClient.get("http://api.liveshow.example/user/myStock",params,new BaseJsonHttpResponseHandler<MyPropsResult>() {
			@Override
			public void onStart() {
				loadingView.setVisibility(View.VISIBLE);
				super.onStart();
			}

			@Override
			protected MyPropsResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseMyPropsResult(rawJsonData,isFailure);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, MyPropsResult response) {
				loadingView.setVisibility(View.GONE);
				// A null response means the JSON failed to parse and the parser has already shown
				// a toast, so only a non-null error response gets the server-error toast here.
				if (response == null || response.getCode() != 200 || response.getData() == null) {
					if (response != null){
						ToastUtils.showToast(getActivity(), "服务器异常   code = " + response.getCode() + "  " + response.getMessage());
					}
					return;
				}


				allProps.clear();
				carProps.clear();
				prerogativeProps.clear();
				giftProps.clear();
				pageViews.clear();
				carProps.addAll(response.getData().getCarlist());
				prerogativeProps.addAll(response.getData().getViplist());
				giftProps.addAll(response.getData().getGiftlist());

				// The empty type-13 item is removed before allProps is built, so it does not
				// appear on the all page either.
				removeEmptyCarProps(prerogativeProps);

				allProps.addAll(carProps);
				allProps.addAll(prerogativeProps);
				allProps.addAll(giftProps);


				setupPages();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, MyPropsResult errorResponse) {
				loadingView.setVisibility(View.GONE);
			}

			protected MyPropsResult parseMyPropsResult(String rawJsonData, boolean isFailure){
				Gson gson = new GsonBuilder().create();
				try {
					return gson.fromJson(rawJsonData, MyPropsResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
				}
				return null;
			}
		}) ;
	}
	
	/**
	 * The container width is 0 until layout has run, so it is read again on every selection until
	 * it becomes non-zero.
	 */
	private void selectTab(int pos) {
		if (tabWidth == 0) {
			tabWidth = tabContainer.getWidth();
		}
		allTab.setTextColor(pos == 0?getActivity().getResources().getColor(R.color.public_selece_textcolor):getActivity().getResources().getColor(R.color.text_color_title));
		carTab.setTextColor(pos == 1?getActivity().getResources().getColor(R.color.public_selece_textcolor):getActivity().getResources().getColor(R.color.text_color_title));
		prerogativeTab.setTextColor(pos == 2?getActivity().getResources().getColor(R.color.public_selece_textcolor):getActivity().getResources().getColor(R.color.text_color_title));
		giftTab.setTextColor(pos == 3?getActivity().getResources().getColor(R.color.public_selece_textcolor):getActivity().getResources().getColor(R.color.text_color_title));
		animateIndicator(selectedTab, pos);
		selectedTab = pos;
	}
	
	private void animateIndicator(int from, int to) {
		// Each tab takes a quarter of the container width, and int division happens before the
		// float conversion. Example: with a width of 800, moving from tab 0 to tab 2 slides the
		// indicator from x 0 to x 400.
		indicatorAnimation = new TranslateAnimation(from*tabWidth/4,to*tabWidth/4,0f, 0f);
		indicatorAnimation.setDuration(100);
		indicatorAnimation.setFillEnabled(true);
		// setFillAfter keeps the indicator at the end position after the 100 ms animation, so the
		// next animation starts from that tab.
		indicatorAnimation.setFillAfter(true);
		indicatorView.startAnimation(indicatorAnimation);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myprop_tab_all:
			// A tap on the tab that is already showing does nothing; otherwise the pager and the
			// tab highlight are moved together.
			if (currentPage == 0) {
				return;
			}
			
			currentPage = 0;
			viewPager.setCurrentItem(currentPage);
			selectTab(currentPage);
			break;

		case R.id.myprop_tab_car:
			if (currentPage == 1) {
				return;
			}

			currentPage = 1;
			viewPager.setCurrentItem(currentPage);
			selectTab(currentPage);
			break;
			
		case R.id.myprop_tab_prerogative:
			if (currentPage == 2) {
				return;
			}
			
			currentPage = 2;
			viewPager.setCurrentItem(currentPage);
			selectTab(currentPage);
			break;
			
		case R.id.myprop_tab_gift:
			if (currentPage == 3) {
				return;
			}
			
			currentPage = 3;
			viewPager.setCurrentItem(currentPage);
			selectTab(currentPage);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.myprops_layout, null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public String getFragmentTag() {
		return "";
	}

	@Override
	public void setBroadcastFilter(IntentFilter intentFilter) {
		intentFilter.addAction("action_refersh");
	}

	@Override
	public void onReceive(String action, int balancec, Bundle bundle) {
		// Reloads only for the action that setBroadcastFilter adds to the filter.
		if (action.equals("action_refersh")) {
			loadProps();
		}
	}

	/**
	 * Runs after a prerogative item is used. It handles only the first item with stocktype 13: a
	 * count of 3 becomes 2, while a count of 1 removes the item from both the prerogative and the
	 * all lists. Both of those adapters are then refreshed.
	 */
	MyPropsAdapter.PurchaseCallback propUsedListener = new MyPropsAdapter.PurchaseCallback() {
		@Override
		public void onComplete() {
			if (prerogativeProps.size() > 0) {
				loop:
				for (int i = 0 ;i < prerogativeProps.size() ; i++) {
					MyProps props = prerogativeProps.get(i);
					if (props.getStocktype() == 13) {
						if (props.getNum() > 1) {
							props.setNum(props.getNum() - 1);
						}else{
							prerogativeProps.remove(props);
							allProps.remove(props);
						}
						break loop;
					}
				}
			}

			if (prerogativeAdapter != null) {
				prerogativeAdapter.notifyDataSetChanged();
			}
			if (allAdapter != null) {
				allAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * The parameter hides the field of the same name and is called with that field. Only the first
	 * type-13 item with a count of 0 is removed; the method then returns, so the list shift after
	 * remove never affects a later index.
	 */
	private void removeEmptyCarProps(List<MyProps> prerogativeProps) {
		for (int i = 0; i < prerogativeProps.size(); i++) {
			MyProps props = prerogativeProps.get(i);
			if (props.getStocktype() == 13 && props.getNum() == 0) {
				prerogativeProps.remove(i);
				return;
			}
		}
	}

	@Override
	public boolean registerReceiver() {
		return true;
	}
}
