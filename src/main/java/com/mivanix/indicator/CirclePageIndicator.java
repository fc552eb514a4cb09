/*
 * Listens to a ViewPager for page selections and redraws a centred row of dots sized from the
 * display density, one per adapter page. setViewPager registers the listener and takes the current
 * page, onPageSelected updates that page and invalidates, and onDraw reads the adapter count each
 * time it draws.
 */
package com.mivanix.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots under a ViewPager: the current page filled, the others as rings.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private int currentPage;
    private final float radius;
    private final float gap;
    private final float strokeWidth;
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        strokeWidth = 1 * density;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(this);
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with a non-empty adapter is attached.
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        if (count == 0) {
            return;
        }

        float diameter = 2 * radius;
        float totalWidth = count * diameter + (count - 1) * gap;
        // With density 1 and 3 pages the row is 3×8 + 2×8 = 40 px; in a 100 px view it starts at
        // 30, so the centres fall at 34, 50 and 66.
        float startX = (getWidth() - totalWidth) / 2f + radius;
        float cy = getHeight() / 2f;

        for (int i = 0; i < count; i++) {
            float cx = startX + i * (diameter + gap);
            if (i == currentPage) {
                // The current dot is filled and then ringed like the others.
                canvas.drawCircle(cx, cy, radius, fillPaint);
            }
            // The ring radius is cut by half the stroke so the stroke stays within the dot's
            // radius.
            canvas.drawCircle(cx, cy, radius - strokeWidth / 2f, strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
