/*
 * Shows shop cars in an expandable list grouped by category, with the groups fetched from the
 * server. onActivityCreated first creates the Handler, then either shows groups the instance
 * already holds or calls loadCarList. The request callback fills carGroups and sends MSG_REFRESH,
 * and the handler builds a CarShopAdapter from that shared list and expands each group. Each key
 * of the response's data object becomes one group title, its value is parsed into cars with Gson,
 * and the groups are sorted by CarGroupComparator.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.adapter.CarShopAdapter;
import com.ixvavel.sixninexiu.bean.Car;
import com.ixvavel.sixninexiu.bean.CarDatas;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CarListFragment extends BaseLazyFragment {
	private ExpandableListView carListView;
	/**
	 * Filled by the request callback and read by the handler and onActivityCreated; a non-empty
	 * list means no new request is made.
	 */
	private ArrayList<CarDatas> carGroups;
	private Handler handler;
	private final static int MSG_REFRESH = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.shop_car_layout2, null);
		bindViews(view);
		return view;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Created before loadCarList can run, because the success callback sends MSG_REFRESH to
		// this handler.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_REFRESH:
					// Skipped once the fragment is detached, since the adapter needs the activity
					// as context.
					if (CarListFragment.this.getActivity() != null) {
						CarShopAdapter adapter = new CarShopAdapter(
								CarListFragment.this.getActivity(), carGroups);
						carListView.setAdapter(adapter);
						for (int i = 0; i < carGroups.size(); i++) {
							carListView.expandGroup(i);
						}
					}
					carListView.setGroupIndicator(null);
					break;
				}
			}
		};
		// A fragment instance that already holds groups shows them when its view is built again,
		// without a new request.
		if (carGroups != null && carGroups.size() > 0
				&& getActivity() != null) {
			CarShopAdapter adapter = new CarShopAdapter(getActivity(),
					carGroups);
			carListView.setAdapter(adapter);
			for (int i = 0; i < carGroups.size(); i++) {
				carListView.expandGroup(i);
			}
			carListView.setGroupIndicator(null);
		} else {
			loadCarList();
		}
	}

	private void bindViews(View view) {
		carListView = (ExpandableListView) view
				.findViewById(R.id.shop_car_listView);
	}

	private void loadCarList() {
		if (carGroups != null && carGroups.size() > 0)
			return;
		NSHttpClient.getInstance().post(
				"http://api.liveshop.example/shop/getCarList",
				new TextHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						try {
							final JSONObject object = new JSONObject(
									responseString);
							// optInt gives 0 when code is missing, so only an explicit 200 fills
							// the list; any other code leaves the screen unchanged and shows no
							// message.
							final int code = object.optInt("code");
							if (code == 200) {
								String data = object.optString("data");
								JSONObject object2 = new JSONObject(data);
								carGroups = new ArrayList<CarDatas>();
								Iterator<String> keys = object2.keys();
								while (keys.hasNext()) {
									// The key becomes the group title and its string value is the
									// car array, so an array of two car objects gives a group of
									// two cars.
									String object3 = keys.next();
									String object4 = object2.getString(object3);
									// May be null when the value is empty or not a valid car
									// array; hasCars treats such a group as having no cars.
									ArrayList<Car> carList = parseCarList(object4);
									CarDatas carDatas = new CarDatas();
									carDatas.setTitle(object3);
									carDatas.setData1(carList);
									carGroups.add(carDatas);
									System.setProperty("java.util.Arrays.useLegacyMergeSort", "true"); 
									Collections.sort(carGroups,
											new CarGroupComparator());
								}
								// Sent only after every key is parsed; a JSONException jumps past
								// it, so no refresh happens.
								handler.sendEmptyMessage(MSG_REFRESH);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						if (CarListFragment.this.getActivity() != null) {
							CommonUtils.showToast("网络连接超时");
						}
					}
				}

		);
	}

	private ArrayList<Car> parseCarList(String data) {
		// Returns null for text CommonUtils.isNotEmpty rejects; invalid car JSON also yields null
		// through the catch below.
		if (!CommonUtils.isNotEmpty(data)) {
			return null;
		}
		ArrayList<Car> carList = null;
		Gson gson = new GsonBuilder().create();
		try {
			carList = gson.fromJson(data, new TypeToken<ArrayList<Car>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		}
		return carList;

	}

	/**
	 * Orders groups by the type of their first car, ascending. For types 3 and 1 the result is 2,
	 * so the type-1 group comes first. Groups without cars come last.
	 */
	class CarGroupComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			CarDatas car1 = (CarDatas) obj1;
			CarDatas car2 = (CarDatas) obj2;
			boolean has1 = hasCars(car1);
			boolean has2 = hasCars(car2);
			if (!has1 || !has2) {
				// Example: group A has no cars and group B has some, giving 1 - 0 = 1, so A sorts
				// after B; two empty groups give 0 and keep their order.
				return (has1 ? 0 : 1) - (has2 ? 0 : 1);
			}
			return (car1.getData1().get(0).getType() - car2.getData1().get(0)
					.getType());
		}

		private boolean hasCars(CarDatas group) {
			// A null list and an empty list both count as no cars, so get(0) in compare is reached
			// only for groups with at least one car.
			return group.getData1() != null && !group.getData1().isEmpty();
		}
	}

	@Override
	public String getFragmentTag() {
		return "商城座驾";
	}
}
