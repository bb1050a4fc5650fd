/*
 * Provides a WebView set up for in-app pages: initWebView enables JavaScript, file access and wide
 * viewport, picks a layer type by API level, hands downloads to another app and maps the back key
 * to page history. Only the two-argument constructor, the one used when inflating from layout XML,
 * also adds a thin progress bar, removes certain script bridges and installs the chrome client
 * that drives the bar. The page client keeps links inside the view, stops pages whose host fails
 * its domain check and passes non-web main-frame schemes to other apps via ACTION_VIEW.
 */
package com.ixvavel.sixninexiu.common.net;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvavel.sixninexiu.R;
import com.ixvavel.sixninexiu.application.ZalvoTiaApplication;
import com.ixvavel.sixninexiu.common.util.ToastUtils;
import com.ixvavel.sixninexiu.common.util.CommonUtils;

public class NSWebView extends WebView {

    private ProgressBar mProgressBar;

    public NSWebView(Context context) {
        super(context);
        initWebView();
    }

    public NSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initWebView();
    }

    public NSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
        initProgressBar(context);
        openJavaScript();
        setWebViewClient(new MyWebViewClent());
        setWebChromeClient(new NSWebChromeClient());
    }

    private void initProgressBar(Context context) {
        // The bar is a child of the WebView at 0,0, full width and 3dp high, so it overlays the
        // top of the page; NSWebChromeClient depends on it being set.
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, CommonUtils.dip2px(context, 3.0F), 0, 0));
        mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.detail_activity_player_seekbar_style));
        this.addView(mProgressBar);
    }

    private void initWebView() {
        WebSettings settings = getSettings();
        settings.setAllowFileAccess(true);
        setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);// 滚动条风格
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);//缩放至屏幕的大小

        // API 21 and up also allow HTTP content inside HTTPS pages and use hardware layers, 19 and
        // 20 use hardware, 11 to 18 use software, and below 11 nothing is set since setLayerType
        // does not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        setWebViewClient(new MyWebViewClent());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                // Nothing is saved here; an app registered for the URL takes the download, and
                // startActivity throws if no app matches.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
            }
        });
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is consumed so one press goes back one page; with no history,
                // returning false leaves the key to the host.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
                    goBack();
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void postUrl(String url, byte[] postData) {
        super.postUrl(url, postData);
    }

    /**
     * 解决js安全的问题
     */
    public void openJavaScript() {
        // removeJavascriptInterface exists from API 11; the names are removed before JavaScript is
        // enabled below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            removeJavascriptInterface("searchBoxJavaBridge_");
            removeJavascriptInterface("accessibility");
            removeJavascriptInterface("accessibilityTraversal");
        }
        getSettings().setJavaScriptEnabled(true);
    }

    /**
     * 帮助WebView处理各种通知、请求事件
     */
    public class MyWebViewClent extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            String host = Uri.parse(url).getHost();
            // Loading stops for a null host, as with about:blank, and for any host that neither
            // equals the listed domain nor ends with a dot before it, so a host merely containing
            // the domain text elsewhere fails.
            if (host == null || !(host.equals("9xiu.com") || host.endsWith(".9xiu.com"))) {
                ToastUtils.showToast(ZalvoTiaApplication.applicationContext, "onPageStarted 不加载");
                view.stopLoading();
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Toast.makeText(ZalvoTiaApplication.applicationContext, "Failed loading app!", Toast.LENGTH_SHORT).show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading in this view and returning true keeps links from opening a browser; the new
            // page still passes the host check in onPageStarted.
            view.loadUrl(url);
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse resourceResponse = null;
            if (url.startsWith("http") || url.startsWith("https")) {
                return super.shouldInterceptRequest(view, url);
            }
            try {
                // Null lets the WebView load the resource itself, so blob, data and about URLs
                // stay in the page; other schemes go to an app via ACTION_VIEW and also return
                // null.
                if (url.startsWith("blob:") || url.startsWith("data")) {
                    return resourceResponse;
                } else if (url.startsWith("about:")) {
                    return resourceResponse;
                } else {
                    // 其他协议交给系统中能处理的应用打开
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    getContext().startActivity(intent);
                    return resourceResponse;
                }
            } catch (Exception e) {
                // Reached when no app accepts the intent; null is still returned.
                CommonUtils.logMessage("暂未安装相关应用");
            }
            return resourceResponse;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // 页面里的子资源不交给其他应用打开
            if (!request.isForMainFrame() && !request.getUrl().toString().startsWith("http")) {
                return null;
            }
            return super.shouldInterceptRequest(view, request);
        }

    }

    public class NSWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress runs from 0 to 100; the bar hides only at exactly 100 and shows again for
            // any lower value, so each new load brings it back.
            mProgressBar.setProgress(newProgress);
            if (newProgress != 100) {
                mProgressBar.setVisibility(VISIBLE);
            } else {
                mProgressBar.setVisibility(GONE);
            }
        }

    }
}
