/*
 * Lets the user pick a city: cached city names are wrapped as QuickData, sorted, and shown in a
 * list beside an A–Z index bar. Touching a letter jumps the list, and scrolling moves the bar's
 * highlighted letter. A location client, started from the relocate button and polling every 5
 * seconds, reports through CityLocationListener, which stores the province in ZalvoTiaApplication,
 * sets isChangeCity, stops polling and finishes the activity. The view, listeners and list are
 * built once, on the first onCreateView; onDestroy unregisters the listener, stops the client and
 * closes the city cache.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CityAdapter;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.QuickData;
import com.ixvavel.sixninexiu.db.CityCache;
import com.ixvavel.sixninexiu.common.util.LogUtil;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.view.QuickIndexbarView;

import java.util.ArrayList;
import java.util.Collections;

/**
* 更改城市
*/ 
public class CitySelectFragment extends BaseFragment implements View.OnClickListener
{
	private TextView currentCityView;
	private TextView relocateButton;
	public LocationClient locationClient;
	public CityLocationListener locationListener;
	private QuickIndexbarView indexBar;
	private ListView cityListView;
	private TextView letterHint;
	private Handler hideHandler = new Handler();
	private ProgressBar loadingBar;
	private CityCache cityCache;
	private ArrayList<String> cityNames;
	/**
	 * First letter of the top visible city; the index bar is updated only when it changes.
	 */
	private String currentLetter;
	/**
	* <字母列表>
	*/ 
	private String[] letters=new String[]{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// view comes from BaseFragment; when it already exists the same view is returned and
		// nothing is reloaded.
		if(view==null)
		{
			view=super.onCreateView(inflater, container, savedInstanceState);
			if(getActivity()==null)
			{
				return null;
			}
			// Built on the application context rather than the activity; configureLocation needs
			// this client to exist before it runs.
			locationClient=new LocationClient(ZalvoTiaApplication.applicationContext);
			locationListener=new CityLocationListener();
			locationClient.registerLocationListener(locationListener);
			configureLocation();
			TextView titleView = (TextView) view.findViewById(R.id.title);
			titleView.setText("更改城市");
			currentCityView=(TextView) view.findViewById(R.id.show_city_tv);
			relocateButton=(TextView) view.findViewById(R.id.again_location_tv);
			relocateButton.setOnClickListener(this);
			indexBar=(QuickIndexbarView) view.findViewById(R.id.quick_indexbar_view);
			cityListView=(ListView) view.findViewById(R.id.quick_listview_noSwipe);
			letterHint=(TextView) view.findViewById(R.id.index_word);
			loadingBar=(ProgressBar) view.findViewById(R.id.loading_morepage_progress);
			loadingBar.setVisibility(View.GONE);
			cityCache=new CityCache(getActivity());
			cityNames=cityCache.getCityNames();
			// Cleared first so cities holds exactly the cached names.
			cities.clear();
			for(int i=0;i<cityNames.size();i++)
			{
				QuickData cityData=new QuickData(cityNames.get(i));
				cities.add(cityData);
			}
			// Must run after cities is filled, since it sorts that list and builds the adapter
			// from it.
			setupListeners();
		}
		return view;
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(locationClient!=null)
		{
			locationClient.unRegisterLocationListener(locationListener);
			locationClient.stop();
		}
		cityCache.close();
	}

	private void setupListeners()
	{
		indexBar.setmTouchIndexListener(new QuickIndexbarView.IndexBarListener()
		{
			@Override
			public void onLetterSelected(String letter)
			{
				showLetterHint(letter);
				for(int i=0;i<cities.size();i++)
				{
					// Picks the first city whose pinyin starts with the letter; because the list
					// is sorted this is the start of that letter's section. If no city matches,
					// the list does not move.
					if(letter.equals(""+cities.get(i).getPinyin().charAt(0)))
					{
						cityListView.setSelection(i);
						break;
					}
				}
			}
			@Override
			public void onShowChanged(boolean isShow)
			{
				LogUtil.info("isShow", "isShow"+isShow);
				if (isShow)
				{
					indexBar.setBackgroundResource(R.drawable.city_first_letter_shape);
				} else
				{
					indexBar.setBackgroundResource(R.drawable.city_first_letter_shape_transparent);

				}
			}
		});
		cityListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				if(cities==null)return;
				// Returns when the first visible position is past the end of cities, as with an
				// empty list.
				if(cities.size()<=firstVisibleItem)
				{
					return;
				}
				String letter=cities.get(firstVisibleItem).getPinyin();
				if(!(""+letter.charAt(0)).equals(currentLetter))
				{
					currentLetter=""+letter.charAt(0);
					// Maps the letter to its place in letters, e.g. "C" to 2, for the bar; a
					// letter outside A–Z leaves the bar unchanged.
					for(int i=0;i<letters.length;i++)
					{
						if(currentLetter.equals(letters[i]))
						{
							indexBar.setChangeIndex(i);
						}
					}
				}
			}
		});
		System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
		// Uses QuickData's own ordering; sorting before the adapter is set keeps the rows and the
		// letter lookups in the same order.
		Collections.sort(cities);
		if(getActivity()!=null){
			CityAdapter cityAdapter=new CityAdapter(getActivity(),cities);
			cityListView.setAdapter(cityAdapter);
		}
	}
	protected void showLetterHint(String letter)
	{
		letterHint.setVisibility(View.VISIBLE);
		letterHint.setText(letter);
		// Cancels an earlier pending hide, so the hint stays until 500 ms after the last letter
		// touched.
		hideHandler.removeCallbacksAndMessages(null);
		hideHandler.postDelayed(new Runnable()
		{

			@Override
			public void run()
			{
				letterHint.setVisibility(View.GONE);
			}
		}, 500);
	}
	ArrayList<QuickData> cities=new ArrayList<QuickData>();

	@Override
	protected View inflate(LayoutInflater inflater)
	{
		return inflater.inflate(R.layout.ns_anchor_city_position, null, false);
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.again_location_tv:
			// A tap while the client is running does nothing; otherwise the spinner replaces the
			// current city until a province arrives.
			if(!locationClient.isStarted())
			{
				locationClient.start();
				loadingBar.setVisibility(View.VISIBLE);
				currentCityView.setVisibility(View.GONE);
			}
			break;
		}
	}
	private void configureLocation()
	{
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
		option.setCoorType("gcj02");// 返回gcj02坐标系的定位结果
		int span = 5000;
		// With a 5000 ms span the client keeps reporting every 5 seconds until stop() is called in
		// the listener or in onDestroy.
		option.setScanSpan(span);// 定位请求间隔(ms)
		option.setIsNeedAddress(true);// 需要地址信息
		locationClient.setLocOption(option);
	}
	public class CityLocationListener implements BDLocationListener
	{
		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Results with no province, or arriving after detach, are ignored and the spinner
			// stays visible.
			if (location == null)
			{
				return;
			}
			if(getActivity()==null)
			{
				return;
			}
			if(location.getProvince()==null)
			{
				return;
			}
			String province=location.getProvince();
			currentCityView.setVisibility(View.VISIBLE);
			currentCityView.setText(province);
			loadingBar.setVisibility(View.GONE);
			// province and isChangeCity are static fields on the application class, which carry
			// the result out of this screen as it finishes.
			ZalvoTiaApplication.province = province;
			getActivity().finish();
			ZalvoTiaApplication.isChangeCity = true;
			ToastUtils.showToast(getActivity(), "定位成功"+province);
			// Stops the repeated scans once a province has been taken.
			locationClient.stop();
			
		}

	}
	@Override
	public String getFragmentTag() {
		return "城市选择";
	}

}
