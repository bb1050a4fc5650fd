/*
 * Loads one anchor's profile record and shows it in a fixed set of text fields. On the first
 * onCreateView it reads the "uid" argument, inflates and looks up the views, then calls
 * loadArchives, which requests the archive for that uid and parses the reply into
 * AnchorRecordResult with Gson. Success and failure both hide the loading layout, and the record
 * reaches showRecord only when the code is 200 and data is present. The view is cached in rootView
 * and reused when the view is recreated, so the request runs once per fragment instance.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.AnchorRecord;
import com.ixvavel.sixninexiu.bean.AnchorRecordResult;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.ixvavel.sixninexiu.lib.http.RequestParams;

import org.apache.http.Header;

public class AnchorRecordFragment extends BaseLazyFragment {
	/**
	 * Built on the first onCreateView and kept for the fragment's lifetime; once it is non-null,
	 * inflation and the network load are skipped.
	 */
	private View rootView;
	/**
	 * Read from the "uid" argument, so the fragment must be given an arguments Bundle holding that
	 * key before its view is built.
	 */
	private String anchorUid;
	private View loadingLayout;
	private TextView tvSex;
	private TextView tvBirthday;
	private TextView tvConstellation;
	private TextView tvCity;
	private TextView tvSpeciality;
	private TextView tvLikeColor;
	private TextView tvLikeMusic;
	private TextView tvLikeStar;
	private TextView tvLikeFood;

	private String tag = "AnchorRecordFragment";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call looks up views and starts loading; later calls return the same view,
		// which keeps the text already filled in.
		if (null == rootView) {
			anchorUid = getArguments().getString("uid");
			rootView = inflater.inflate(R.layout.anchor_record_fragment_layout, container, false);
			loadingLayout = rootView.findViewById(R.id.loading_layout);
			tvSex = (TextView) rootView.findViewById(R.id.tv_sex);
			tvBirthday = (TextView) rootView.findViewById(R.id.tv_birthday);
			tvConstellation = (TextView) rootView.findViewById(R.id.tv_constellation);
			tvCity = (TextView) rootView.findViewById(R.id.tv_city);
			tvSpeciality = (TextView) rootView.findViewById(R.id.tv_speciality);
			tvLikeColor = (TextView) rootView.findViewById(R.id.tv_like_color);
			tvLikeMusic = (TextView) rootView.findViewById(R.id.tv_like_music);
			tvLikeStar = (TextView) rootView.findViewById(R.id.tv_like_star);
			tvLikeFood = (TextView) rootView.findViewById(R.id.tv_like_food);
			loadArchives();
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// 把已经添加的view从其父组件中移除
		ViewGroup vg = (ViewGroup) rootView.getParent();
		// The cached view can still be attached to its old container, and detaching it lets the
		// next onCreateView hand it back without adding a view that already has a parent.
		if (vg != null) {
			vg.removeView(rootView);
		}
	}

	public void loadArchives() {
		NSHttpClient client = NSHttpClient.getInstance();
		RequestParams params = new RequestParams();
		params.put("uid", anchorUid);
		client.get("http://api.liveshow.example/dynamic/archives/getArchives", params, new BaseJsonHttpResponseHandler<AnchorRecordResult>() {
			@Override
			public void onStart() {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}

			@Override
			protected AnchorRecordResult parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return parseResult(rawJsonData, isFailure);
			}

			// Returns null when the body is not valid JSON for AnchorRecordResult, after showing a
			// toast asking the user to retry; handleSuccess then gets null and only hides the
			// loading layout.
			protected AnchorRecordResult parseResult(String rawJsonData, boolean isFailure) {
				Gson gson = new GsonBuilder().create();
				AnchorRecordResult data = null;
				try {
					data = gson.fromJson(rawJsonData, AnchorRecordResult.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					ToastUtils.showToast(getActivity(), "数据解析异常，请重试");
				}
				return data;
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorRecordResult response) {
				handleSuccess(statusCode,headers,rawJsonResponse,response);
			}
			public void handleSuccess(int statusCode, Header[] headers, String rawJsonResponse, AnchorRecordResult response) {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
				// Only code 200 counts as success. Any other code shows a toast with the code and
				// the server message, e.g. code 500 with message "x" gives "服务器异常   code = 500
				// x".
				if (response != null && response.getCode() == 200) {
					if (response.getData() != null) {
						showRecord(response.getData());
					}
				} else if (response != null) {
					ToastUtils.showToast(getActivity(), "服务器异常" + "   code = " + response.getCode() + "  " + response.getMessage());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorRecordResult errorResponse) {
				handleFailure(statusCode,headers,throwable,rawJsonData,errorResponse);
			}
			// On failure only the loading indicator is hidden; no message is shown and nothing is
			// retried.
			public void handleFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, AnchorRecordResult errorResponse) {
				if (loadingLayout != null) {
					loadingLayout.setVisibility(View.GONE);
				}
			}
		});
		client.setTimeout(8000);
	}

	public void showRecord(AnchorRecord record) {
		// Each field is written only when it carries a value, so missing values keep the layout's
		// own text. A birthday is formatted through CommonUtils.formatDate only when it is above
		// 0.
		if (record.getBirthday() > 0) {
			tvBirthday.setText(CommonUtils.formatDate(record.getBirthday()));
		}
		if (!TextUtils.isEmpty(record.getHometown())) {
			tvCity.setText(record.getHometown());
		}
		if (!TextUtils.isEmpty(record.getHoroscope())) {
			// The "座" suffix is appended to the horoscope name, so "狮子" is shown as "狮子座".
			tvConstellation.setText(record.getHoroscope() + "座");
		}
		if (record.getSex() != 0) {
			// Sex 0 is skipped as unset, 1 shows "男", and any other non-zero value shows "女".
			tvSex.setText(record.getSex() == 1 ? "男" : "女");
		}
		if (!TextUtils.isEmpty(record.getSpeciality())) {
			tvSpeciality.setText(record.getSpeciality());
		}
		if (!TextUtils.isEmpty(record.getFavColor())) {
			tvLikeColor.setText(record.getFavColor());
		}
		if (!TextUtils.isEmpty(record.getFavMusic())) {
			tvLikeMusic.setText(record.getFavMusic());
		}
		if (!TextUtils.isEmpty(record.getFavStar())) {
			tvLikeStar.setText(record.getFavStar());
		}
		if (!TextUtils.isEmpty(record.getFavFood())) {
			tvLikeFood.setText(record.getFavFood());
		}
	}

	/**
	 * Reports the fixed label string that this fragment returns as its tag.
	 */
	@Override
	public String getFragmentTag() {
		return "主播ARecordFragment";
	}
}
