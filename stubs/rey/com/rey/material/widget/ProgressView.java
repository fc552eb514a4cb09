/*
 * Stand-in for com.rey.material.widget.ProgressView (the rey Material library is not served):
 * a platform indeterminate progress bar that start() sets spinning.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar {

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void start() {
        setIndeterminate(true);
        setVisibility(VISIBLE);
    }
}
