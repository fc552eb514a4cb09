package com.valreria.setting.model;

import android.content.Context;
import android.icu.util.ULocale;

import com.mivanix.WCommerce.R;
import com.valreria.setting.flags.Billing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An order as the store sends it. Dates are the store's wall-clock times, kept and shown in UTC so
 * they read as sent.
 */
public class Order {

    /**
     * The store's status of an order that waits for payment.
     */
    public static final String STATUS_PAYABLE = "pending";

    public long id;
    public String statusKey;
    public JSONObject paymentDetails;
    public String customerNote;
    public String orderKey;
    public boolean hasAction;
    JSONObject json;

    public Order(JSONObject json) {
        this.json = json;
        id = json.optLong("id");
        statusKey = json.optString("status");
        paymentDetails = json.optJSONObject("payment_details");
        customerNote = json.optString("customer_note");
        orderKey = json.optString("order_key");
        hasAction = json.optBoolean("has_action");
    }

    public JSONArray getLineItems() {
        JSONArray lines = json.optJSONArray("line_items");
        return lines == null ? new JSONArray() : lines;
    }

    /**
     * The billing object's JSON text, or "" when the order has none.
     */
    public String getBilling() {
        return json.optString("billing");
    }

    public String getStatus() {
        return statusKey;
    }

    /**
     * The creation time in seconds since the epoch, or 0 when the date is missing or malformed.
     */
    public long getDateCreated() {
        try {
            return utc("yyyy-MM-dd'T'HH:mm:ss").parse(json.optString("date_created")).getTime() / 1000L;
        } catch (ParseException e) {
            return 0;
        }
    }

    public String getShippingMethod() {
        return json.optString("shipping_method");
    }

    public Long getTotal() {
        return Math.round(Double.valueOf(json.optString("total", "0")));
    }

    public String getSubtotal() {
        return json.optString("subtotal", "0");
    }

    public String getDiscountTotal() {
        return json.optString("discount_total", "0");
    }

    public String getTotalTax() {
        return json.optString("total_tax", "0");
    }

    public String getShippingTotal() {
        return json.optString("shipping_total", "0");
    }

    public String toJSonString() {
        return json.toString();
    }

    static SimpleDateFormat utc(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(long millis) {
        return utc("yyyy/MM/dd").format(new Date(millis));
    }

    public static String formatTime(long millis) {
        return utc("HH:mm").format(new Date(millis));
    }

    /**
     * The date on the Persian calendar, such as "1405/09/19" for 2026/12/10.
     */
    public static String formatLocalDate(long millis) {
        android.icu.text.SimpleDateFormat format = new android.icu.text.SimpleDateFormat("yyyy/MM/dd", new ULocale("en@calendar=persian"));
        format.setTimeZone(android.icu.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /**
     * The title of one of the store's statuses; a status with no title is shown as given.
     */
    public static String getStatusTitle(Context context, String status) {
        return Billing.findName(context, R.array.order_statuses, status);
    }
}
