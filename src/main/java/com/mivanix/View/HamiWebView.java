/*
 * Plain WebView subclass adding no behaviour; the AttributeSet constructor lets layouts inflate it
 * from XML.
 */
package com.mivanix.View;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView used for product descriptions.
 */
public class HamiWebView extends WebView {

    public HamiWebView(Context context) {
        super(context);
    }

    public HamiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
