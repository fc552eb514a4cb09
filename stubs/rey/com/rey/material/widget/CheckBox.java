/*
 * Stand-in for com.rey.material.widget.CheckBox (the rey Material library is not served):
 * a plain platform check box under the name the app imports.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBox extends android.widget.CheckBox {

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
