/*
 * Replaces the base page's plain web view with a DWebView that has DOM storage on and an AdJsApi
 * object exposed to the page's JavaScript.
 */
package com.ixtatra.community;

import android.content.Context;
import android.webkit.WebView;

import wendu.dsbridge.DWebView;

/**
 * The H5 mall page: its JavaScript calls the app through AdJsApi on the DSBridge.
 */
public class WebMallActivity extends WebActivity {

    public static void startActivity(Context context, String url) {
        startPage(context, WebMallActivity.class, url);
    }

    @Override
    protected WebView createWebView() {
        DWebView webView = new DWebView(this);
        webView.getSettings().setDomStorageEnabled(true);
        // A null namespace exposes AdJsApi's methods without a prefix.
        webView.addJavascriptObject(new AdJsApi(webView, this), null);
        return webView;
    }
}
