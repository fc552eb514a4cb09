package com.valreria.setting.theme;

import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

/**
 * Colour settings: hex strings without '#', such as "f5363e".
 */
public class ColorConfig extends AppPreferences {

    public ColorConfig(Context context) {
        super(context);
    }

    public String getColor(String key, String defValue) {
        return getString(key, defValue);
    }
}
