package com.valreria.setting.model;

import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class PriceFormatter {

    /**
     * The price with its digits grouped by thousands and the "currency" setting after it, so 1250000
     * with currency "Toman" gives "1,250,000 Toman".
     */
    public static String format(Long price, Context context) {
        String currency = new AppPreferences(context).getString("currency", "");
        String digits = new DecimalFormat("#,##0", DecimalFormatSymbols.getInstance(Locale.US)).format(price);
        return currency.equals("") ? digits : digits + " " + currency;
    }

    /**
     * An amount as the store sends it, such as "12.5", rounded to whole units and formatted.
     */
    public static String format(String amount, Context context) {
        return format(Math.round(Double.valueOf(amount)), context);
    }
}
