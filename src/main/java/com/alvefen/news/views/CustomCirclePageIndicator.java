/*
 * Draws one circle per page, filling the active one with fillPaint at radiusActive and drawing the
 * rest with strokePaint at radius, centred in the view. Registered with a ViewPager through
 * setViewPager, it records the selected position in onPageSelected, redraws, and then passes every
 * pager event on to the optional second listener. In limited mode the circle count is limitCount
 * and the active circle is the raw position modulo that count. Every setter that changes a size or
 * the count asks for a new layout as well as a redraw, because onMeasure derives the view's size
 * from them.
 */
package com.alvefen.news.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of circles under a ViewPager, one per page, the current page's circle filled. With a
 * limit set (an endless pager), only limitCount circles are drawn and the page number wraps
 * around them.
 */
public class CustomCirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    /**
     * Holds the pager's raw position, which in limited mode can exceed the circle count;
     * getActiveIndex reduces it.
     */
    private int currentPage;
    private float radius;
    private float radiusActive;
    private int spacing;
    private boolean limited;
    private int limitCount;

    public CustomCirclePageIndicator(Context context) {
        this(context, null);
    }

    public CustomCirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Defaults are given in dp and turned into pixels: at density 2.0 the radii are 6 px and
        // the spacing 12 px.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        radiusActive = 3 * density;
        spacing = (int) (6 * density);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density);
        strokePaint.setColor(Color.GRAY);
    }

    public void setViewPager(ViewPager viewPager) {
        // Returning on the same pager keeps this indicator from being registered as its listener
        // twice.
        if (this.viewPager == viewPager) {
            return;
        }
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(this);
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    /** A listener told of every page change after the indicator has moved. */
    public void setNewOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setFillColor(int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokePaint.setColor(color);
        invalidate();
    }

    /** true draws the other pages' circles filled with the stroke colour instead of as rings. */
    public void fillNonActiveCircle(boolean fill) {
        strokePaint.setStyle(fill ? Paint.Style.FILL : Paint.Style.STROKE);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    public void setRadiusActive(float radiusActive) {
        this.radiusActive = radiusActive;
        requestLayout();
        invalidate();
    }

    /** Gap between two circles, in px. */
    public void setSpacing(int spacing) {
        this.spacing = spacing;
        requestLayout();
        invalidate();
    }

    public void setLimited(boolean limited) {
        this.limited = limited;
        requestLayout();
        invalidate();
    }

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
        requestLayout();
        invalidate();
    }

    public void notifyDataSetChanged() {
        if (viewPager != null) {
            currentPage = viewPager.getCurrentItem();
        }
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // A limit only counts when it is positive; otherwise the adapter's page count is used, and
        // 0 when there is no pager or adapter.
        if (limited && limitCount > 0) {
            return limitCount;
        }
        if (viewPager == null) {
            return 0;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private int getActiveIndex() {
        int count = getCount();
        // With limitCount 5 and page 12, the active circle is 12 % 5 = 2; a count of 0 avoids
        // division by zero.
        return count == 0 ? 0 : currentPage % count;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float maxRadius = Math.max(radius, radiusActive);
        // Every circle takes the larger radius's width, so the row does not shift when the active
        // circle grows. With 3 circles, 6 px radii, 12 px spacing and no padding, the width is 36
        // + 24 + 2 = 62 px.
        int width = (int) (count * 2 * maxRadius + Math.max(0, count - 1) * spacing
                + getPaddingLeft() + getPaddingRight() + 2);
        int height = (int) (2 * maxRadius + getPaddingTop() + getPaddingBottom() + 2);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float maxRadius = Math.max(radius, radiusActive);
        float step = 2 * maxRadius + spacing;
        float rowWidth = count * 2 * maxRadius + (count - 1) * spacing;
        // The row is centred in the space left after padding; if the row is wider than that space,
        // left falls before the padding edge.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        int active = getActiveIndex();
        for (int i = 0; i < count; i++) {
            // Circles sit one step apart; in the example above their centres are at left + 6, 24
            // and 42.
            float centerX = left + maxRadius + i * step;
            if (i == active) {
                canvas.drawCircle(centerX, centerY, radiusActive, fillPaint);
            } else {
                canvas.drawCircle(centerX, centerY, radius, strokePaint);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator updates itself before the outside listener runs, so that listener sees the
        // new circle already drawn.
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
