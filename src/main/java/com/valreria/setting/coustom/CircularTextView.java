/*
 * Draws the badge circle under the text: a full circle in the stroke colour, then a smaller one in
 * the solid colour over it, leaving a ring, and finally the text through the superclass on top.
 * Both colours start transparent, so nothing shows until they are set.
 */
package com.valreria.setting.coustom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView drawn on a filled circle with a stroke ring, used as a badge.
 */
public class CircularTextView extends TextView {

    private float strokeWidth;
    private int strokeColor = Color.TRANSPARENT;
    private int solidColor = Color.TRANSPARENT;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CircularTextView(Context context) {
        super(context);
    }

    public CircularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the ring width in dp.
     */
    public void setStrokeWidth(int dp) {
        strokeWidth = dp * getResources().getDisplayMetrics().density;
        invalidate();
    }

    public void setStrokeColor(String colorHex) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot read.
        strokeColor = Color.parseColor(colorHex);
        invalidate();
    }

    public void setSolidColor(String colorHex) {
        solidColor = Color.parseColor(colorHex);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // In a 40 by 30 px view the radius is 15; with a 4 px stroke the inner circle has radius
        // 11.
        float radius = Math.min(getWidth(), getHeight()) / 2f;

        paint.setStyle(Paint.Style.FILL);
        if (strokeWidth > 0) {
            paint.setColor(strokeColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        paint.setColor(solidColor);
        canvas.drawCircle(cx, cy, Math.max(0f, radius - strokeWidth), paint);

        super.onDraw(canvas);
    }
}
