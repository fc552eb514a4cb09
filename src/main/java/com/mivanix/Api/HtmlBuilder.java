package com.mivanix.Api;

import android.view.View;

/**
 * Wraps body HTML in a page with the app font, text size and layout direction.
 */
public class HtmlBuilder {

    public static String build(int layoutDirection, String fontName, String body, String size) {
        boolean rtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        String dir = rtl ? "rtl" : "ltr";
        String align = rtl ? "right" : "left";
        return "<html dir=\"" + dir + "\">"
                + "<head><style type=\"text/css\">"
                + "@font-face { font-family: app; src: url(\"file:///android_asset/font/" + fontName + "\"); }"
                + "body { font-family: app; font-size: " + size + "px; text-align: " + align + " }"
                + "</style></head>"
                + "<body>" + body + "</body></html>";
    }
}
