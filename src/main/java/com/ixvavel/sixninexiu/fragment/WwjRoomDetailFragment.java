/*
 * Shows a room's details page in a WebView: once the activity exists, the web view is looked up in
 * the inflated view and sized to three fifths of the screen height. The page is then loaded with
 * the rid argument as its query parameter.
 */
package com.ixvavel.sixninexiu.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;

@SuppressLint("SimpleDateFormat")
public class WwjRoomDetailFragment extends BaseFragment{

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WebView detailWebView = (WebView) view.findViewById(R.id.nwv_content);
		//设置高度
	    ViewGroup.LayoutParams params = detailWebView.getLayoutParams();
	    // Multiplied before dividing, so a 1920 px screen gives 1920*3/5 = 1152 px.
	    int height = ZalvoTiaApplication.getScreenHeight(getContext())*3/5;
	    params.height=height;
	    detailWebView.setLayoutParams(params);
	    StringBuilder stringBuilder = new StringBuilder();
	    stringBuilder.append("http://www.liveapp.example/mobilegame/cranegame/details");
	    // getArguments must be non-null; a missing rid is appended as the text null.
	    String rid = getArguments().getString("rid");
	    stringBuilder.append("?rid=").append(rid);
	    detailWebView.loadUrl(stringBuilder.toString());
	}

	@Override
	protected View inflate(LayoutInflater inflater) {
		return inflater.inflate(R.layout.wwj_room_ww_detail, null);
	}
	
	

}
