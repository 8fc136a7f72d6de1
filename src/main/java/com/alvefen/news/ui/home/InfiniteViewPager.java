package com.alvefen.news.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;

import com.alvefen.news.ui.pager.CustomViewPager;

/**
 * Banner pager (breaking news, weather alerts) that loops through its pages and can advance on
 * its own: after the last page it goes back to page 0 without animation.
 */
public class InfiniteViewPager extends CustomViewPager {

    private int autoScrollTime = 4000;
    private boolean autoScroll;

    /**
     * The runnable posts itself again after each step, so one post keeps the loop going until
     * onDetachedFromWindow removes it.
     */
    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setItemToNext();
            postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Delay between two automatic page changes, in milliseconds.
     */
    public void setAutoScrollTime(int autoScrollTime) {
        this.autoScrollTime = autoScrollTime;
    }

    /**
     * Advances one page every auto-scroll interval, until the pager leaves the window.
     */
    public void startAutoScroll() {
        autoScroll = true;
        // Removing any pending post first keeps repeated calls from starting a second loop, which
        // would halve the interval.
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, autoScrollTime);
    }

    /**
     * Scrolls to the next page; past the last page it starts again at page 0.
     */
    public void setItemToNext() {
        PagerAdapter adapter = getAdapter();
        // With no adapter or a single page there is nothing to advance to; the loop keeps running
        // and tries again next interval.
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else {
            // No animation here, so the pager does not visibly scroll back across every page. With
            // 3 pages, page 2 becomes page 0.
            setCurrentItem(0, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autoScroll is never reset, so a pager that was auto-scrolling resumes on reattach,
        // waiting a full interval first.
        if (autoScroll) {
            startAutoScroll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoScrollRunnable);
        super.onDetachedFromWindow();
    }
}
