/*
 * Shows a family's rich-rank board as four swipeable lists (day, week, month and all-time) under a
 * tab strip. onCreateView builds the views through initViews, which also reads the family id and
 * badge from the fragment arguments, and then calls loadRankData once. That single request returns
 * all four rankings. Its success handler parses each array with parseFamily into Family objects,
 * stores them in the shared rankData and attaches a FamilyRankAdapter to the matching list.
 * Switching tabs only moves the pager and starts no further loading.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyRankAdapter;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.bean.FamilyRankData;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRichRankFragment extends BaseFragment {
	/**
	 * Pages of the pager in tab order. getCount reads this list's size while getPageTitle indexes
	 * tabTitles by the same position, so both must keep the same length and order.
	 */
	private List<ListView> listViews;
	private FamilyRankData rankData = new FamilyRankData();;
	private String[] tabTitles = { "日榜", "周榜", "月榜", "超级榜" };
	private ViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	private ListView dayListView;
	private ListView weekListView;
	private ListView monthListView;
	private ListView allListView;
	private boolean weekReady = true;
	private boolean monthReady = true;
	private boolean allReady = true;
	private View loadingView;
	private String familyId;
	private TextView titleView;
	private String familyBadge;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		// * 创建ListView列表
		listViews = new ArrayList<ListView>();
		/*
		 * / 初始化标签tabstrip标签的切换viewpager listview的内容列表
		 */
		initViews(root);
		Log.i("getRankData", "onCreateView");
		// Loading starts only after initViews has set familyId, which the request sends as fid.
		loadRankData("0");
		return root;
	}

	private void initViews(View root) {
		Bundle arguments = getArguments();
		familyId = arguments.getString("fid");
		familyBadge = arguments.getString("fbadge");
		root.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		root.findViewById(R.id.title_bottom_splite_view).setVisibility(
				View.VISIBLE);
		loadingView = root.findViewById(R.id.loading_layout);
		// Hidden at first; the request's onStart shows it, and both the failure and success
		// handlers hide it again.
		loadingView.setVisibility(View.GONE);
		tabStrip = (PagerSlidingTabStrip) root
				.findViewById(R.id.family_rich_rank_indicator);
		viewPager = (ViewPager) root
				.findViewById(R.id.family_rich_rankviewpager);
		titleView = (TextView) root.findViewById(R.id.title);
		titleView.setText(familyBadge + "富豪榜");

		// Each page is its own ListView, inflated from the same layout with no parent, so the
		// pager adapter can add and remove it directly.
		dayListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.family_rank_list, null);
		weekListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.family_rank_list, null);
		monthListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.family_rank_list, null);
		allListView = (ListView) LayoutInflater.from(getActivity()).inflate(
				R.layout.family_rank_list, null);
		listViews.add(dayListView);
		listViews.add(weekListView);
		listViews.add(monthListView);
		listViews.add(allListView);

		// 初始化页面切换者
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return tabTitles[position];
			}

			@Override
			public int getCount() {
				return listViews.size();
			}

			// 销毁item
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Removes the cached view. Views live in listViews for the fragment's lifetime and
				// are re-added later rather than re-inflated.
				container.removeView(listViews.get(position));
			}

			// 初始化item 根据position初始化拿出的view
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(listViews.get(position));
				return listViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		});
		tabStrip.setShouldExpand(true);
		// The strip is bound after the adapter is set, so its tab labels come from getPageTitle.
		tabStrip.setViewPager(viewPager);
		tabStrip.setTabTextColors(R.color.public_selece_textcolor,
				R.color.family_tab_text_unselected);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.livehall_tab_textsize));

		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions 0 to 3 match the four tabs; any other position shows an error toast.
				if (position == 0) {// 日榜

				} else if (position == 1) {// 周榜
					if (weekReady) {
					}
				} else if (position == 2) {// 月榜
					if (monthReady) {
					}
				} else if (position == 3) {// 超级榜
					if (allReady) {
					}
				} else {
					ToastUtils.showToast(getActivity(), "页面错误");
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.rank_family_rich, null);
	}

	@Override
	public String getFragmentTag() {
		return "家族富豪排行榜";
	}

	/* * 解析Family数据 */
	public Family parseFamily(JSONObject object) {
		Log.i("getRankData", "ParseRankData");
		Family family = new Family();
		try {
			family.setLevel(object.getJSONObject("wlevel").optInt("level"));
			family.setNickname(object.optString("nickname"));
			family.setAvatar(object.optString("headimage"));
			family.setIdentity(object.optString("identity"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return family;
	}

	/***
	 * 加载排行榜数据
	 */
	private void loadRankData(String type) {
		// One GET keyed only by fid; the anonymous handler below does all parsing and view updates
		// on the response.
		NSHttpClient netClient = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("fid", familyId);
		netClient.get("http://api.showhall.example/family/family/richRankInfo", params,
				new TextHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						loadingView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable arg3) {
						loadingView.setVisibility(View.GONE);
						CommonUtils.showToast("网络连接超时，请重试");
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						loadingView.setVisibility(View.GONE);
						if (responseString != null) {
							try {
								// The body's "data" object may hold up to four arrays: richDay,
								// richWeek, richMonth and richAll. A missing key just leaves that
								// tab's list without an adapter.
								JSONObject json = new JSONObject(responseString)
										.getJSONObject("data");

								boolean hasDay = json.optBoolean("richDay");
								boolean hasWeek = json.optBoolean("richWeek");
								boolean hasMonth = json.optBoolean("richMonth");
								JSONObject data = json;
								if (data == null) {
									return;
								}
								ArrayList<Family> dayList = new ArrayList<Family>();
								ArrayList<Family> weekList = new ArrayList<Family>();
								ArrayList<Family> monthList = new ArrayList<Family>();
								ArrayList<Family> allList = new ArrayList<Family>();
								if (data.has("richDay")) {
									JSONArray one = data
											.getJSONArray("richDay");
									// The list is stored and a new adapter is built after every
									// item, so the adapter left on the view is the last one, over
									// the full list. For example, three entries set the adapter
									// three times.
									for (int i = 0; i < one.length(); i++) {
										JSONObject jsonObject1 = one
												.getJSONObject(i);
										dayList.add(parseFamily(jsonObject1));
										rankData.setDay(dayList);
										// When the fragment has no activity the adapter step is
										// skipped, but the parsed entries are still kept in
										// rankData.
										if (getActivity() != null) {
											FamilyRankAdapter adapter1 = new FamilyRankAdapter(
													getActivity(),
													rankData.getDay());
											dayListView.setAdapter(adapter1);
										}
									}
								}

								if (data.has("richWeek")) {
									JSONArray two = data
											.getJSONArray("richWeek");
									for (int i = 0; i < two.length(); i++) {
										JSONObject jsonObject1 = two
												.getJSONObject(i);
										weekList.add(parseFamily(jsonObject1));
										rankData.setWeek(weekList);

										if (getActivity() != null) {
											FamilyRankAdapter adapter1 = new FamilyRankAdapter(
													getActivity(),
													rankData.getWeek());
											weekListView.setAdapter(adapter1);
										}
									}
								}

								if (data.has("richMonth")) {
									JSONArray three = data
											.getJSONArray("richMonth");
									for (int i = 0; i < three.length(); i++) {

										JSONObject jsonObject1 = three
												.getJSONObject(i);
										monthList
												.add(parseFamily(jsonObject1));
										rankData.setMonth(monthList);

										if (getActivity() != null) {
											FamilyRankAdapter adapter1 = new FamilyRankAdapter(
													getActivity(),
													rankData.getMonth());
											monthListView.setAdapter(adapter1);
										}
									}
								}

								if (data.has("richAll")) {
									Log.i("getRankData", "超级榜数据");
									JSONArray four = data
											.getJSONArray("richAll");
									for (int i = 0; i < four.length(); i++) {
										JSONObject jsonObject1 = four
												.getJSONObject(i);
										allList.add(parseFamily(jsonObject1));
										rankData.setAll(allList);
										if (getActivity() != null) {
											FamilyRankAdapter adapter1 = new FamilyRankAdapter(
													getActivity(),
													rankData.getAll());
											allListView.setAdapter(adapter1);
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	class ViewHolder {
		TextView textView;
	}
}
