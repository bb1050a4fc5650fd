/*
 * Shows a web page in a WebView with a title bar, a JavaScript bridge and controlled navigation.
 * onCreate reads the url extra and keeps its host as trustedHost, then fills info, sets up the
 * title bar and finally configures and loads the WebView. That order matters, because the bridge
 * needs info's rid and its title callback writes to the title view. Links on the same host stay in
 * the WebView, while other links, non-web schemes and downloads go to an ACTION_VIEW intent. Back,
 * from the key or the left button, steps through web history before leaving the screen.
 */
package com.ixvavel.sixninexiu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.bean.HtmlUserInfo;
import com.ixvavel.sixninexiu.common.util.PageNavigator;
import com.ixvavel.sixninexiu.common.util.WebViewInterface;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

/**
 * 抓娃娃H5页面
 */
public class FunCatchH5Activity extends FragmentActivity {
    /**
     * Set in initTitleBar and later updated by the page through setNavTitle.
     */
    TextView tilteView;
    private WebView webView;
    /**
     * Starting address; the bridge's getUrl callback overwrites it, though nothing here reloads
     * the WebView with the new value.
     */
    private String url;
    /**
     * Host of the starting url, compared case-insensitively in shouldOverrideUrlLoading; it is
     * null when no url was passed, which sends every clicked link outside the WebView.
     */
    private String trustedHost;
    private HtmlUserInfo info = null;
    private WebViewInterface webViewInterface;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ns_funcatch_detail);
        Bundle bundle = this.getIntent().getExtras();
        url = bundle.getString("url");
        trustedHost = url == null ? null : Uri.parse(url).getHost();
        webView = (WebView) this.findViewById(R.id.detailContent_web);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
        initHtmlInfo();
        initTitleBar();
        initWebView();
    }

    public void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // API 21 and up get mixed-content compatibility plus hardware layers, API 11 to 18 use
        // software layers, and API 19 and 20 reach the last branch and use hardware; below API 11
        // no layer type is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } else {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        webView.setWebViewClient(new MyWebViewClent());
        // Downloads are not fetched in-app; the url is handed to another app via ACTION_VIEW.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // The navigator reads info's rid, so initHtmlInfo must already have run; its callbacks let
        // the page change the title and the stored url.
        webViewInterface = new WebViewInterface(this, info, new PageNavigator(this, String.valueOf(info.getRid()),PageNavigator.ZWW_PAGE) {

            @Override
            public void setNavTitle(final String title) {
                // Bridge calls arrive off the UI thread, so the title change is posted to the UI
                // thread.
                FunCatchH5Activity.this.runOnUiThread(new Runnable() {  //web线程专用
                    @Override
                    public void run() {
                        tilteView.setText(title);
                    }
                });
            }

            @Override
            public void getUrl(String url) {
                FunCatchH5Activity.this.url = url;
            }
        });

        // Exposed to page scripts under the name myFun.
        webView.addJavascriptInterface(webViewInterface, "myFun");
        webView.loadUrl(url);
    }

    public class MyWebViewClent extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(
                    getApplicationContext(),
                    "Failed loading app!",
                    Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            // Both branches return true, so the WebView never follows a link on its own: same-host
            // links are loaded explicitly, and others go to an external app, with a toast if that
            // launch throws.
            if (trustedHost != null && trustedHost.equalsIgnoreCase(uri.getHost())) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (Exception e) {
                CommonUtils.showToast("暂未安装相关应用");
            }
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse webResourceResponse = null;
            try {
                // Web requests fall through to the default handling and blob and data urls load
                // normally. Any other scheme is launched as an intent, and the WebView gets no
                // response for it.
                if (url.startsWith("http")||url.startsWith("https")) {
                    webResourceResponse = super.shouldInterceptRequest(view, url);
                } else if (url.startsWith("blob:")) {
                    return null;
                } else if (url.startsWith("data")){
                    return null;
                }else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return null;
                }
            } catch (Exception e) {
                CommonUtils.showToast("暂未安装相关应用");
                return null;
            }

            return webResourceResponse;

        }


    }

    private void initTitleBar() {
        tilteView = (TextView) findViewById(R.id.title);
        // Initial title, replaced when the page calls setNavTitle.
        tilteView.setText("我的");
        ImageView left_btn = (ImageView) findViewById(R.id.left_btn);
        TextView right_btn = (TextView) findViewById(R.id.right_btn);
        left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iswebviw();
            }
        });
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button opens the help page in AdvertiseActivity with sharing turned
                // off.
                Intent intent = new Intent(FunCatchH5Activity.this, AdvertiseActivity.class);
                intent.putExtra("url", "http://www.liveshow.example/notice/810");
                intent.putExtra("title", "抓娃娃帮助中心");
                intent.putExtra("noShare", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key returns false without calling super, and only back is acted on, through
        // iswebviw.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            iswebviw();
        }
        return false;
    }

    private void initHtmlInfo() {
        // Fills info before initWebView reads its rid.
        info = CommonUtils.getHtmlUserInfo("");
    }
    public void iswebviw(){
        // Walks back through web history first and leaves the activity only when no earlier page
        // remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onBackPressed();
        }
    }
}
