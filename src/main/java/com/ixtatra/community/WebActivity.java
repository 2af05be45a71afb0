/*
 * Builds a web view in onCreate through the overridable createWebView, makes it the whole content
 * view and loads the URL taken from the starting intent's extra.
 */
package com.ixtatra.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A plain web page on the URL it is started with.
 */
public class WebActivity extends Activity {

    private static final String EXTRA_URL = "url";

    public static void startActivity(Context context, String url) {
        startPage(context, WebActivity.class, url);
    }

    /**
     * Package-wide, so each subclass starts its own class with the same extra key that onCreate
     * reads.
     */
    static void startPage(Context context, Class<? extends WebActivity> page, String url) {
        Intent intent = new Intent(context, page);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = createWebView();
        webView.getSettings().setJavaScriptEnabled(true);
        // A WebViewClient keeps link navigation inside this view instead of handing it to a
        // browser app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    protected WebView createWebView() {
        return new WebView(this);
    }
}
