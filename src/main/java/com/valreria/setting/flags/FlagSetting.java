package com.valreria.setting.flags;

import android.content.Context;

import com.valreria.setting.pref.AppPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The display settings: the JSON object kept in the "pref_jsonsetting" preference. A missing or
 * malformed object turns every setting off and gives every default.
 */
public class FlagSetting {

    JSONObject settings;

    public FlagSetting(Context context) {
        try {
            settings = new JSONObject(new AppPreferences(context).getString("pref_jsonsetting", "{}"));
        } catch (JSONException e) {
            settings = new JSONObject();
        }
    }

    public boolean isEnabled(String key) {
        return settings.optBoolean(key, false);
    }

    public String getString(String key, String defValue) {
        return settings.optString(key, defValue);
    }

    public String getString(String section, String key, String defValue) {
        JSONObject part = settings.optJSONObject(section);
        return part == null ? defValue : part.optString(key, defValue);
    }

    public boolean getBoolean(String section, String key, boolean defValue) {
        JSONObject part = settings.optJSONObject(section);
        return part == null ? defValue : part.optBoolean(key, defValue);
    }
}
