package com.valreria.setting.flags;

import android.content.Context;

import com.mivanix.WCommerce.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * An order's billing details.
 */
public class Billing {

    JSONObject json;

    public Billing(String json) throws JSONException {
        this.json = new JSONObject(json);
    }

    public String getFirstName() {
        return json.optString("first_name");
    }

    public String getLastName() {
        return json.optString("last_name");
    }

    public String getPhone() {
        return json.optString("phone");
    }

    public String getCountry() {
        return json.optString("country");
    }

    public String getState() {
        return json.optString("state");
    }

    public String getCity() {
        return json.optString("city");
    }

    public String getAddress() {
        return json.optString("address_1");
    }

    public String getPostcode() {
        return json.optString("postcode");
    }

    /**
     * The country's name for its two-letter code, such as "Iran" for "IR".
     */
    public static String getCountryName(Context context, String code) {
        return new Locale("", code).getDisplayCountry();
    }

    public static String getStateName(Context context, String code) {
        return findName(context, R.array.states, code);
    }

    /**
     * Looks a code up in a string array of "code|name" items; a code not listed is given back.
     */
    public static String findName(Context context, int arrayId, String code) {
        for (String item : context.getResources().getStringArray(arrayId)) {
            if (item.startsWith(code + "|"))
                return item.substring(code.length() + 1);
        }
        return code;
    }
}
