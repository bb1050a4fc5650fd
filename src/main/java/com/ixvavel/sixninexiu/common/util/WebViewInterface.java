/*
 * Bridges a WebView page to native code: the @JavascriptInterface methods are what page script may
 * call. Most calls forward their arguments unchanged to the PageNavigator given to the
 * constructor, while getUserData, getNcodeAndTime, the two alert methods and playAnchorVideo are
 * handled here using the stored context, the HtmlUserInfo and the cached user.
 */
package com.ixvavel.sixninexiu.common.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.ixvavel.sixninexiu.activity.AnchorVideoInfoActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.AnchorVideo;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.fragment.VideoInfoFragment;

/***
 * HTMLPage向Native链接
 * 
 */
public class WebViewInterface {

	private Context mContext;
	private PageNavigator webViewJsCallback;
	private HtmlUserInfo info;

	public WebViewInterface(Context context,HtmlUserInfo info, PageNavigator webViewJsCallback) {
		this.mContext = context;
		this.webViewJsCallback = webViewJsCallback;
		this.info = info;
	}
	/**
	 * 获取用户信息
	 */
	@JavascriptInterface
	public String getUserData() {
		Gson gson = new Gson();
		// Returns the HtmlUserInfo given at construction as JSON, reflecting whatever that object
		// holds at call time.
		return gson.toJson(info);
	}
	/**
	 * 获取签名及时间戳
	 */
	@JavascriptInterface
	public String   getNcodeAndTime() {
		// Needs a cached user. The token, device code, the literal "1" and the current millisecond
		// time are joined without separators and signed; with t = 12345 the page gets the
		// signature, a colon, then 12345, and can split on the colon.
		StringBuffer sb = new StringBuffer();
		String t  = System.currentTimeMillis() + ""; 
		sb.append(ZalvoTiaApplication.mUserBase.getToken()).append(ZalvoTiaApplication.IMEIcode).append("1").append(t);
		String n = CommonUtils.sign(sb.toString());
		return n +":"+t;
	}

	/*
	 * Alert显示
	 */
	@JavascriptInterface
	public void jsAlertShow(String content) {
		ToastUtils.showToast(mContext, "提示：" + content);
	}

	/*
	 * Dialog显示
	 */
	@JavascriptInterface
	public void jsAlertShowDialog(String content) {
		// Without a context nothing is shown; both dialog callbacks are empty, so the dialog only
		// informs.
		if (mContext != null) {
			CommonUtils.showConfirmDialog(this.mContext, "确定",
					content, 1, new CommonUtils.ConfirmCallback() {

						@Override
						public void confirm(String content) {

						}

						@Override
						public void cancle() {

						}
					});
		}
	}

	@JavascriptInterface
	public void getUploadImg(String type) {
		webViewJsCallback.getUploadImg(type);
	}

	@JavascriptInterface
	public void openPage(String urlCode, String title) {
		webViewJsCallback.openPage(urlCode, title);
	}

	@JavascriptInterface
	public void doShareavascript(String avatar) {
		webViewJsCallback.doShareavascript(avatar);
	}

	@JavascriptInterface
	public void resetBackground() {
		webViewJsCallback.resetWebViewBackground();
	}

	@JavascriptInterface
	public void closePage() {
		LogUtil2.i("schtest", "closepage");
		webViewJsCallback.closeWebViewPage();
	}

	@JavascriptInterface
	public void webApp(String jsonObj) {

		webViewJsCallback.webApp(jsonObj);

	}

	@JavascriptInterface
	public void shareMessage(String jsonObj) {

		webViewJsCallback.shareMessage(jsonObj);

	}

	@JavascriptInterface
	public void setNavTitle(String title) {
		webViewJsCallback.setNavTitle(title);
	}

	/**
	 * 播放视频
	 * 
	 * @param videoId
	 *            视频的id
	 */
	@JavascriptInterface
	public void playAnchorVideo(String videoId) {

		LogUtil2.i("schtest", "videoId=" + videoId);

		AnchorVideo anchorVideo = new AnchorVideo();
		// Integer.valueOf throws NumberFormatException for a non-numeric id, so in that case no
		// activity is started.
		anchorVideo.setId(Integer.valueOf(videoId));
		Intent intent = new Intent(mContext, AnchorVideoInfoActivity.class);
		// The fragment class goes in as the CLASSFRAMENT extra, and the video, holding only its
		// id, goes inside a nested bundle under videoInfo.
		intent.putExtra("CLASSFRAMENT", VideoInfoFragment.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("videoInfo", anchorVideo);
		intent.putExtra("bundle", mBundle);
		mContext.startActivity(intent);
	}
	
}
