/*
 * Shows a web game for a live room in a WebView sized by intent extras. onCreate reads the extras
 * and init builds the view: it sets the height, enables JavaScript and loads the URL. It keeps
 * same-host links inside the view, sends other hosts to outside apps and exposes a
 * WebViewInterface to the page as "myFun". A loading dialog created in onStart is cancelled when
 * the page finishes or the activity pauses. onStart and finish post a matching pair of
 * close-button events on the EventBus.
 */
package com.ixvavel.sixninexiu.game;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.activity.BaseActivity;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.common.stats.StatsTracker;
import com.ixvavel.sixninexiu.common.util.CommonUtils;
import com.ixvavel.sixninexiu.common.util.PageNavigator;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.WebViewInterface;
import com.ixvavel.sixninexiu.event.EventBus;

/***
 * 游戏主页面
 */
public class LiveRoomGamesActivity extends BaseActivity {
	private String url = "";
	private WebView webView;
	private View exitView;
	private int gameType;
	private int roomId;
	/**
	 * Comes from the "show_type" extra: SHOW_TYPE_WRAP or SHOW_TYPE_MATCH; any other value,
	 * including the default 0, keeps the layout's own height.
	 */
	private int mGameShowtype;
	private String gameName;
	private HtmlUserInfo info = null;
	/**
	 * Created once on the first onStart; later onStart calls find it non-null and don't show it
	 * again.
	 */
	private Dialog dialog;
	
	public static final int SHOW_TYPE_WRAP  = 1;
	public static final int SHOW_TYPE_MATCH = 2;


	@Override
	protected void onStart() {
		super.onStart();
		EventBus.getInstance().post("action_hide_mblive_close_btn", EventBus.DEFAULT_CODE,null);
		if(dialog == null){
			dialog = CommonUtils.createLoadingDialog(this, "正在加载中", true);
			dialog.show();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		webView.onResume();
		StatsTracker.onPageStart(getTag());
	}

	@Override
	protected void onPause() {
		super.onPause();
		webView.onPause();
		StatsTracker.onPageEnd(getTag());
		if(dialog != null){
			dialog.cancel();
		}
	}

	/**
	 * The animation override and the show event come after super.finish(), so they also run when
	 * the exit view, the page or onCreate ends the activity.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_games_bottom_in, R.anim.activity_games_bottom_out);
		EventBus.getInstance().post("action_show_mblive_close_btn", EventBus.DEFAULT_CODE,null);
	}

	/**
	 * destroy is wrapped so that an exception thrown while tearing down the WebView only prints a
	 * message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(webView!=null){
			try
			{
				webView.destroy();
			}catch(Exception ex)
			{
				System.out.println("后台no kills");
			}
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gameType = getIntent().getIntExtra("gameType", 0);
		roomId = getIntent().getIntExtra("roomId", 0);
		url = getIntent().getStringExtra("url");
		mGameShowtype=getIntent().getIntExtra("show_type", 0);
		gameName = getIntent().getStringExtra("gameName");
		// finish() doesn't return from onCreate, so initHtmlInfo and init still run after either
		// check fails.
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showShortToast(getApplicationContext(), "游戏加载出错!");
			this.finish();
		}
		if (roomId == 0) {
			ToastUtils.showShortToast(getApplicationContext(), "获取房间信息失败!");
			this.finish();
		}
		initHtmlInfo();
		init();
	}

	private void initHtmlInfo() {
		info = CommonUtils.getHtmlUserInfo(roomId + "");
	}
	
	private void init() {
		exitView = findViewById(R.id.blank_exit);
		exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CommonUtils.initStatusBar(getBaseContext());

		webView =  findViewById(R.id.game_webview);

		ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		// For this game the view gets half the usable height, e.g. (1920 screen - 60 status bar) /
		// 2 = 930 pixels.
		if (TextUtils.equals(gameName, "多彩九点")) {
			int h = ZalvoTiaApplication.getScreenHeight(getBaseContext())
					- ZalvoTiaApplication.getStatusBarHeight(getBaseContext());
			layoutParams.height = h/2;
		}else if (mGameShowtype==SHOW_TYPE_WRAP) {
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		} else if (mGameShowtype==SHOW_TYPE_MATCH) {
			layoutParams.height = ZalvoTiaApplication.getScreenHeight(getBaseContext());
		}
		// Width is always the full screen width, whatever the show type.
		layoutParams.width = ZalvoTiaApplication.getScreenWidth(getBaseContext());
		webView.setLayoutParams(layoutParams);
		
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.loadUrl(url);
		// Host of the first URL; when it is null, every link stays in the WebView.
		final String pageHost = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Uri target = Uri.parse(url);
				// A link whose host differs, ignoring case, goes to the system with ACTION_VIEW; a
				// URI with no host also lands here because equalsIgnoreCase(null) is false.
				if (pageHost != null && !pageHost.equalsIgnoreCase(target.getHost())) {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, target));
					} catch (ActivityNotFoundException e) {
						CommonUtils.showToast("暂未安装相关应用");
					}
					return true;
				}
				// Same-host links load in this view, and returning true tells the WebView the load
				// was handled.
				view.loadUrl(url);
				return true;
			};
			// 网页 加载完成 
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Hides the loading dialog once the page is done.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(dialog != null){
							dialog.cancel();
						}
					}
				});
			}
		});

		// Gives the page the room's user info and a navigator whose callbacks either close this
		// screen or replace the stored url field without reloading.
		WebViewInterface wvi = new WebViewInterface(this, info, new PageNavigator(this,String.valueOf(roomId),PageNavigator.GM_PAGE) {
			@Override
			public void closeWebViewPage() {
				LiveRoomGamesActivity.this.finish();
			}

			@Override
			public void getUrl(String url) {
				LiveRoomGamesActivity.this.url=url;
			}
		});

		webView.addJavascriptInterface(wvi, "myFun");
		webView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_games_bottom_in));
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_liveroom_games);
	}

	/**
	 * Page name sent to StatsTracker: gameType 1 and 2 have fixed names, and any other value uses
	 * the class name.
	 */
	protected String getTag() {
		if (gameType == 1) {
			return "动感足球";
		} else if (gameType == 2) {
			return "砸蛋";
		} else {
			return getClass().getSimpleName();
		}
	}
}
