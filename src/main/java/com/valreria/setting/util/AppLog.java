/*
 * Writes debug log messages under one shared tag; a null message logs as "null".
 */
package com.valreria.setting.util;

import android.util.Log;

public class AppLog {

    public static final String TAG = "WCommerce";

    public static void print(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
