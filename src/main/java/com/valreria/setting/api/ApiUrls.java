package com.valreria.setting.api;

import android.content.Context;
import android.net.Uri;

import com.valreria.setting.pref.AppPreferences;

/**
 * The store's REST API v3 addresses, on the "base_url" setting.
 */
public class ApiUrls {

    static String api(Context context) {
        return new AppPreferences(context).getString("base_url", "") + "/wp-json/wc/v3/";
    }

    public static String getOrderUrl(Context context) {
        return api(context) + "orders";
    }

    /**
     * Adds the order key to a query string, so "" and key "K" give "order_key=K".
     */
    public static String withParams(String params, String orderKey) {
        return (params.equals("") ? "" : params + "&") + "order_key=" + Uri.encode(orderKey);
    }

    public static String productUrl(Context context, String productId) {
        return api(context) + "products/" + productId;
    }

    /**
     * The products in any of the given comma-separated category ids.
     */
    public static String productsUrl(Context context, String categoryIds) {
        return api(context) + "products?category=" + categoryIds;
    }
}
