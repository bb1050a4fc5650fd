/*
 * Fetches and shows a family's three rank positions for consumption, anchor count and rich count.
 * onCreateView lets the base class inflate the layout, then initViews reads the "fid" argument and
 * binds the views, and only then does loadHonor post the request. That order matters because the
 * response handler writes into those views. On both success and failure the handler hides the
 * loading layout, and on success it shows each rank as "第N名".
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.common.net.NSHttpClient;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.lib.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyHonourFragment extends BaseFragment {
	
	private TextView titleText;
	private View loadingLayout;
	private TextView consumeText,anchorNumsText,richNumsText;
	
	private String familyId;

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.family_honour, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = super.onCreateView(inflater, container, savedInstanceState);
		
		initViews(v);
		
		loadHonor(familyId);
		
		return v;
	}
	
	private void initViews(View v) {
		
		// Read here rather than in onCreate so that familyId is already set when loadHonor uses it
		// later in the same onCreateView pass.
		familyId = getArguments().getString("fid");
		
		titleText = (TextView) v.findViewById(R.id.title);
		titleText.setText("家族排行");
		v.findViewById(R.id.line_shadow).setVisibility(View.VISIBLE);
		v.findViewById(R.id.title_bottom_splite_view).setVisibility(View.VISIBLE);
		
		loadingLayout = v.findViewById(R.id.loading_layout);
		// Stays visible until onSuccess or onFailure hides it.
		loadingLayout.setVisibility(View.VISIBLE);
		
		consumeText = (TextView) v.findViewById(R.id.tv_consume);
		anchorNumsText = (TextView) v.findViewById(R.id.tv_anchorNums);
		richNumsText = (TextView) v.findViewById(R.id.tv_richNums);
		
	}

	private void loadHonor(String fid) {
		NSHttpClient httpclient = NSHttpClient.getInstance(); 
		// The family id travels in the query string, and the params object stays empty.
		String url = "http://api.liveshow.example/family/family/familyHonor?fid="+fid;
		RequestParams params = new RequestParams();
		
		httpclient.post(url, params, new TextHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				loadingLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, String arg2) {
				loadingLayout.setVisibility(View.GONE);
				
				// A null body leaves the loading layout hidden and the text views unchanged, and
				// shows no toast.
				if(arg2!=null){
					try {
						JSONObject obj= new JSONObject(arg2);
						// getJSONObject throws JSONException when "data" is absent or not an
						// object, so a missing block ends in the catch with its retry toast rather
						// than at the null check.
						JSONObject data = obj.getJSONObject("data");
						if(data!=null){
							// Each rank string is wrapped, for example "3" becomes "第3名".
							// getString throws if a key is missing, and any fields set before it
							// keep their new text.
							consumeText.setText("第"+data.getString("consume")+"名");
							anchorNumsText.setText("第"+data.getString("anchorNums")+"名");
							richNumsText.setText("第"+data.getString("richNums")+"名");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						CommonUtils.showToast("加载失败，请重试");
					}
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				
				loadingLayout.setVisibility(View.GONE);
				CommonUtils.showToast("网络连接超时，请重试");
			}
		});
	}

}
