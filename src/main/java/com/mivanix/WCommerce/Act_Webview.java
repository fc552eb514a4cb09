/*
 * Hosts one JavaScript-enabled WebView filling the screen and loads whatever pageUrl returns,
 * which subclasses override.
 */
package com.mivanix.WCommerce;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the URL given under extUrl, following its links in place.
 */
public class Act_Webview extends AppCompatActivity {
    public static String extUrl = "ext_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps clicked links loading in this view instead of opening
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(pageUrl());
    }

    /**
     * Reads the URL extra, which is null when absent.
     */
    String pageUrl() {
        return getIntent().getStringExtra(extUrl);
    }
}
