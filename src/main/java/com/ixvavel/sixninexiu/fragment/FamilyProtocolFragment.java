/*
 * Shows the family-creation agreement in a titled page by loading an HTML file bundled in the
 * app's assets into a WebView with JavaScript enabled. The soft keyboard is kept hidden, since the
 * page has no text input.
 */
package com.ixvavel.sixninexiu.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvavel.sixninexiu.R;

public class FamilyProtocolFragment extends BaseFragment {
    private TextView titleView;
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden, which is needed when this page follows the search page, which
        // asks for the keyboard to be shown.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        titleView = (TextView) view.findViewById(R.id.title);
        titleView.setText("家族协议");
        webView = (WebView) view.findViewById(R.id.family_protocol_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Loads from the APK's asset folder, so the page appears without any network request.
        webView.loadUrl("file:///android_asset/family_create_protocol.html");
    }

    @Override
    protected View inflate(LayoutInflater inflater) {
        return inflater.inflate(R.layout.family_protocol_layout, null);
    }

    @Override
    public String getFragmentTag() {
        return "创建家族协议";
    }
}
