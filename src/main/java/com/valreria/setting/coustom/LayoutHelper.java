package com.valreria.setting.coustom;

import android.content.Context;
import android.view.View;

import com.valreria.setting.pref.AppPreferences;

/**
 * Layout and text direction from the "direction" setting: "rtl" mirrors the screens, anything
 * else is left to right.
 */
public class LayoutHelper {

    public static final int DIRECTION_RTL = View.LAYOUT_DIRECTION_RTL;
    Context context;
    boolean rtl;

    public LayoutHelper(Context context) {
        this.context = context;
        rtl = new AppPreferences(context).getString("direction", "ltr").equals("rtl");
    }

    public Context getContext() {
        return context;
    }

    public int getLayoutDirection() {
        return rtl ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR;
    }

    public int getTextDirection() {
        return rtl ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR;
    }
}
