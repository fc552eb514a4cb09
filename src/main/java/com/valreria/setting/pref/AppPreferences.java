package com.valreria.setting.pref;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;

/**
 * The app's settings, kept as strings in the default shared preferences.
 */
public class AppPreferences {

    SharedPreferences preferences;

    public AppPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    /**
     * The file name, under the assets' font folder, of the font the "font_name" setting names.
     */
    public static String getFontName(Context context) {
        return new AppPreferences(context).getString("font_name", "app_font.ttf");
    }

    public static Typeface getTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "font/" + getFontName(context));
    }
}
