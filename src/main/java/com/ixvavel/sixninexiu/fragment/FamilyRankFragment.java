package com.ixvavel.sixninexiu.fragment;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.FamilyAdapter;
import com.ixvavel.sixninexiu.bean.Family;
import com.ixvavel.sixninexiu.bean.FamilyRank;
import com.ixvavel.sixninexiu.bean.FamilyRankData;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.TextHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.indicator.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyRankFragment extends BaseFragment{

	// 分类标题
	private String[] pageTitles = new String[] { "日榜", "周榜", "月榜", "超级榜" };

	/**
	 * The four day, week, month and all lists, owned by the ViewPager adapter, which adds and
	 * removes them by position.
	 */
	private List<ListView> pageViews;

	private PagerSlidingTabStrip tabStrip;

	private ViewPager viewPager;

	private TextView topButton;

	private PopupWindow popupWindow;

	private ListView popupListView;
	private ListView dayListView;
	private ListView weekListView;
	private ListView monthListView;
	private ListView allListView;
	private ListView anchorListView; // 主播榜
	private ListView richListView; // 富豪榜

	private String[] categoryNames = { "家族消费榜", "主播榜排名", "富豪成员榜" };

	private PopupAdapter popupAdapter;

	/**
	 * Holds the last category-0 data that parsed with a non-null data field.
	 */
	private FamilyRankData rankData = null; // 数据对象

	private View loadingView; // loading布局

	private LinearLayout typeContainer; // 家族排行榜菜单项的容器

	private ArrayList<Family> familyBuffer = new ArrayList<Family>();
	private ArrayList<Family> familyTemp = new ArrayList<Family>();

	private ArrayList<Family> familyCache = new ArrayList<Family>();
	private ArrayList<Family> familyPending = new ArrayList<Family>();

	/**
	 * Replaced by a new list on each category-1 reply; the popup treats an empty list as "not
	 * loaded" and requests again.
	 */
	private ArrayList<Family> anchorFamilies = new ArrayList<Family>(); // 主播榜
	private ArrayList<Family> richFamilies = new ArrayList<Family>(); // 富豪榜

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		pageViews = new ArrayList<ListView>();
		initViews(view);
		// The first screen is the category-0 pager, requested as soon as the views exist.
		requestRank("0");
		return view;
	}

	/** 获取网络数据 */
	private void requestRank(final String type) {
		NSHttpClient client = NSHttpClient.getInstance();
		String url = "http://api.liveshow.example/family/family/getFamilyRank?type=" + type;
		client.setURLEncodingEnabled(false);
		// The type goes in the URL query, and the request is sent with no body.
		client.post(url, new TextHttpResponseHandler() {

			public void onStart() {
				super.onStart();
				if (loadingView != null) {
					loadingView.setVisibility(View.VISIBLE);
				}
			}

			public void onSuccess(int statusCode, Header[] headers, String responseString) {

				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				// "0" is parsed with Gson into FamilyRank, "1" goes to the anchor list, and every
				// other type goes to the rich list.
				if (type.equals("0")) {
					Gson gson = new GsonBuilder().create();
					FamilyRank familyRank = null;
					// A parse failure leaves familyRank null, and showRank then keeps whatever was
					// shown before.
					try {
						familyRank = gson.fromJson(responseString, FamilyRank.class);
					} catch (JsonParseException e) {
						e.printStackTrace();
					}
					showRank(familyRank);
				} else if (type.equals("1")) {
					showAnchorRank(responseString);
				} else {
					showRichRank(responseString);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				if (loadingView != null) {
					loadingView.setVisibility(View.GONE);
				}
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});

	}

	/** 设置家族排行榜 */
	private void showRank(final FamilyRank familyRank) {
		// The pager section is shown before the data check, so it appears even when this reply
		// carries no data.
		showRankPager();

		// When the response or its data is null, rankData keeps its previous value, and so do the
		// adapters already set.
		if (familyRank != null && familyRank.getData() != null) {
			rankData = familyRank.getData();
			ArrayList<Family> day = rankData.getDay();
			ArrayList<Family> week = rankData.getWeek();
			ArrayList<Family> month = rankData.getMonth();
			ArrayList<Family> all = rankData.getAll();

			if (getActivity() != null) {
				FamilyAdapter dayAdapter = new FamilyAdapter(getActivity(), day);
				dayListView.setAdapter(dayAdapter);
				FamilyAdapter weekAdapter = new FamilyAdapter(getActivity(), week);
				weekListView.setAdapter(weekAdapter);
				FamilyAdapter monthAdapter = new FamilyAdapter(getActivity(), month);
				monthListView.setAdapter(monthAdapter);
				FamilyAdapter allAdapter = new FamilyAdapter(getActivity(), all);
				allListView.setAdapter(allAdapter);
			}
		}
	}

	/** 设置主播排行榜 */
	private void showAnchorRank(String responseString) {
		showAnchorPage();
		anchorFamilies = new ArrayList<Family>();
		if (responseString != null) {

			try {
				JSONObject json = new JSONObject(responseString);
				// getJSONArray throws when "data" is missing or not an array; the catch then
				// leaves the list empty or holding the items read so far.
				JSONArray jsonArray = json.getJSONArray("data");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						anchorFamilies.add(parseFamily(jsonObject));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// An adapter is set even when the list is empty, so an earlier anchor list is cleared from
		// view.
		if (getActivity() != null) {
			FamilyAdapter familyAdapter = new FamilyAdapter(getActivity(), anchorFamilies);
			anchorListView.setAdapter(familyAdapter);
		}
	}

	// 富豪榜
	private void showRichRank(String responseString) {
		showRichPage(); // 显示富豪成员榜
		richFamilies = new ArrayList<Family>();
		if (responseString != null) {

			try {
				JSONObject json = new JSONObject(responseString);
				JSONArray jsonArray = json.getJSONArray("data");
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						richFamilies.add(parseFamily(jsonObject));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (getActivity() != null) {
			FamilyAdapter familyAdapter = new FamilyAdapter(getActivity(), richFamilies);
			richListView.setAdapter(familyAdapter);
		}
	}

	/** 初始化界面 */
	private void initViews(View view) {
		typeContainer = (LinearLayout) view.findViewById(R.id.family_rank_type_view);
		loadingView = view.findViewById(R.id.loading_layout);
		loadingView.setVisibility(View.GONE);

		tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.family_rank_indicator);
		viewPager = (ViewPager) view.findViewById(R.id.family_rankviewpager);
		topButton = (TextView) view.findViewById(R.id.family_rank_topbtn);
		bindTopButton();

		// Inflated without a parent, because the pager adapter attaches each list to its container
		// when the page is created.
		dayListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		weekListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		monthListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		allListView = (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.family_rank_list, null);
		anchorListView = (ListView) view.findViewById(R.id.lv_rank_listview);
		richListView = (ListView) view.findViewById(R.id.lv_rank_listview);

		pageViews.add(dayListView); // 日榜
		pageViews.add(weekListView); // 周榜
		pageViews.add(monthListView); // 月榜
		pageViews.add(allListView); // 总榜

		// instantiateItem returns the list view itself as the page key, so isViewFromObject can
		// match by identity.
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public CharSequence getPageTitle(int position) {
				return pageTitles[position];
			}

			@Override
			public int getCount() {
				return pageViews.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pageViews.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(pageViews.get(position));
				return pageViews.get(position);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}
		});

		tabStrip.setShouldExpand(true);
		tabStrip.setViewPager(viewPager);
		// The tab strip gets the color resource ids themselves, as listed here.
		tabStrip.setTabTextColors(R.color.public_selece_textcolor, R.color.family_tab_text_unselected);
		tabStrip.setTextSize(getResources().getDimensionPixelSize(R.dimen.livehall_tab_textsize));
		tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Positions 0 to 3 cover all four pages and do nothing; only an unexpected
				// position shows a toast.
				switch (arg0) {
				case 0:
					// daily
					break;
				case 1:
					// weekly
					break;
				case 2:
					// monthly
					break;
				case 3:
					// total
					break;
				default:
					ToastUtils.showToast(getActivity(), "页面错误");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Toggles the category popup under the top button; clicks are ignored until initPopup has
	 * created it.
	 */
	public void bindTopButton() {
		topButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow == null)
					return;
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					// The width is taken from the button each time the popup opens, so the
					// drop-down matches the button's current width.
					popupWindow.setWidth(topButton.getWidth());
					popupWindow.showAsDropDown(topButton);
				}
			}
		});
	}

	// 初始化popupWindow
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initPopup();
	}

	@SuppressWarnings("deprecation")
	private void initPopup() {
		View popView = getActivity().getLayoutInflater().inflate(R.layout.family_rank_poplayout, null);
		// The starting width is the button's width at this moment and is set again on each show.
		popupWindow = new PopupWindow(popView, topButton.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);

		// 点击外面的时候，可以直接关闭，所谓的点击外面即点击你两个布局不重叠的部分则可
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		this.popupListView = (ListView) popView.findViewById(R.id.family_rank_pop_listview);
		this.popupAdapter = new PopupAdapter(getActivity(), categoryNames);
		popupListView.setAdapter(popupAdapter);
		popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The button label follows the chosen category; indexes match categoryNames: 0
				// family, 1 anchor, 2 rich.
				topButton.setText(categoryNames[position]);

				switch (position) {
				case 0:
					// rankData stays null until a response with data arrives, so the request
					// branch runs while nothing has loaded. Only the day list is
					// rebound here.
					if (rankData != null) { // 数据不空
						FamilyAdapter familyAdapter = new FamilyAdapter(getActivity(), rankData.getDay());
						dayListView.setAdapter(familyAdapter);
						showRankPager();
					} else {
						requestRank("0");
					}
					break;
				case 1:
					// A non-empty cached list is shown again without a request; an empty one, as
					// left by a failed parse, triggers a new request.
					if (anchorFamilies != null && anchorFamilies.size() != 0) {
						FamilyAdapter familyAdapter = new FamilyAdapter(getActivity(), anchorFamilies);
						anchorListView.setAdapter(familyAdapter);
						showAnchorPage();
					} else {
						requestRank("1");
					}
					break;

				case 2: // 富豪成员榜
					if (richFamilies != null && richFamilies.size() != 0) {
						FamilyAdapter familyAdapter = new FamilyAdapter(getActivity(), richFamilies);
						richListView.setAdapter(familyAdapter);
						showRichPage();
					} else {
						requestRank("2");
					}
					break;
				default:
					break;
				}
				// The popup closes after every choice, whether the data was cached or requested.
				popupWindow.dismiss();
			}

		});
	}

	// 分类排行榜视图
	public void showRankPager() {
		// Shows the pager and the type menu and hides both single lists; used for category 0.
		viewPager.setVisibility(View.VISIBLE);
		anchorListView.setVisibility(View.GONE);
		richListView.setVisibility(View.GONE);
		typeContainer.setVisibility(View.VISIBLE);
	}

	// 主播排行榜
	public void showAnchorPage() {
		// Shows the anchor list in place of the pager and type menu; the rich list's visibility is
		// left as it is.
		viewPager.setVisibility(View.GONE);
		anchorListView.setVisibility(View.VISIBLE);
		typeContainer.setVisibility(View.GONE);
	}

	// 富豪成员榜
	public void showRichPage() {
		// Shows the rich list in place of the pager and type menu; the anchor list's visibility is
		// left as it is.
		viewPager.setVisibility(View.GONE);
		richListView.setVisibility(View.VISIBLE);
		typeContainer.setVisibility(View.GONE);
	}

	/**
	 * 将JSONObject解析成家族对象
	 */
	public Family parseFamily(JSONObject jsonObject) {
		// optString gives "" and optInt gives 0 for missing keys, so a sparse object still yields
		// a Family with empty fields, not an exception.
		Family family = new Family();
		family.setFbackground(jsonObject.optString("fbackground"));
		family.setFid(jsonObject.optString("fid"));
		family.setFname(jsonObject.optString("fname"));
		family.setFbadge(jsonObject.optString("fbadge"));
		family.setNickname(jsonObject.optString("nickname"));
		family.setMembernum(jsonObject.optInt("membernum"));
		family.setAnchornum(jsonObject.optInt("anchornum"));
		return family;
	}

	/**
	 * Lists the category names in the popup, one text row each.
	 */
	class PopupAdapter extends BaseAdapter {
		String[] items;
		Context context;

		public PopupAdapter(Context context, String[] items) {
			this.context = context;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int arg0) {
			// Nothing reads items through getItem; rows come from the items array by position.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PopupItemHolder holder;
			// A new row is inflated only when there is none to reuse; reused rows keep their
			// holder in the view tag.
			if (convertView == null) {
				holder = new PopupItemHolder();
				convertView = LayoutInflater.from(context).inflate(R.layout.family_rank_popitem, null);
				holder.popupText = (TextView) convertView.findViewById(R.id.family_rank_poptext);
				convertView.setTag(holder);
			} else {
				holder = (PopupItemHolder) convertView.getTag();
			}
			holder.popupText.setText(items[position]);
			return convertView;
		}

	}

	class PopupItemHolder {
		TextView popupText;
	}

	/**
	 * Supplies the layout that holds the pager, the tab strip, the top button and the single
	 * ranking list.
	 */
	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.rank_family, null);
	}

	@Override
	public String getFragmentTag() {
		return "家族排行榜";
	}
}
