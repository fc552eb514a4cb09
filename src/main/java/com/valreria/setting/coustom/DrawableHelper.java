package com.valreria.setting.coustom;

import android.graphics.drawable.GradientDrawable;

public class DrawableHelper {

    /**
     * A rectangle filled with fillColor, with corners of the given radius and a border of the given
     * width in strokeColor.
     */
    public static GradientDrawable createBackground(int stroke, int radius, int strokeColor, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setCornerRadius(radius);
        drawable.setStroke(stroke, strokeColor);
        return drawable;
    }
}
