/*
 * Builds a pay-for-order URL on the base_url setting from the order's id and key: base B, id 42
 * and key K give B/checkout/order-pay/42/?pay_for_order=true&key=K.
 */
package com.mivanix.WCommerce;

import com.valreria.setting.model.Order;
import com.valreria.setting.pref.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store's pay-for-order page of the order whose JSON is given under EXTRA_ORDER_DETAIL.
 */
public class Act_PaymentDetail extends Act_Webview {
    public static String EXTRA_ORDER_DETAIL = "ext_order_detail";

    @Override
    String pageUrl() {
        Order order;
        try {
            order = new Order(new JSONObject(getIntent().getStringExtra(EXTRA_ORDER_DETAIL)));
        } catch (JSONException e) {
            // Order JSON that does not parse yields null as the URL.
            return null;
        }
        return new AppPreferences(this).getString("base_url", "") + "/checkout/order-pay/" + order.id
                + "/?pay_for_order=true&key=" + order.orderKey;
    }
}
