package com.alvefen.news.ui.home;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alvefen.news.ui.pager.CustomViewPager;

/**
 * Banner pager (breaking news, weather alerts) that loops through its pages and can advance on
 * its own. Its adapters are InfinitePagerAdapters, whose last page is a copy of page 0: once that
 * copy has scrolled in, the pager jumps back to the real page 0 without animation.
 */
public class InfiniteViewPager extends CustomViewPager {

    private int autoScrollTime = 4000;
    private boolean autoScroll;

    private final Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            setItemToNext();
            postDelayed(this, autoScrollTime);
        }
    };

    public InfiniteViewPager(Context context) {
        super(context);
        init();
    }

    public InfiniteViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                PagerAdapter adapter = getAdapter();
                if (state == ViewPager.SCROLL_STATE_IDLE && adapter != null && adapter.getCount() > 1
                        && getCurrentItem() == adapter.getCount() - 1) {
                    setCurrentItem(0, false);
                }
            }
        });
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
        removeCallbacks(autoScrollRunnable);
        postDelayed(autoScrollRunnable, autoScrollTime);
    }

    /**
     * Scrolls to the next page; past the last page it starts again at page 0.
     */
    public void setItemToNext() {
        PagerAdapter adapter = getAdapter();
        if (adapter == null || adapter.getCount() < 2) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            setCurrentItem(next, true);
        } else {
            setCurrentItem(0, false);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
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
