package com.alvefen.news.ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter for looping banners: one page per item, and InfiniteViewPager goes on from the last
 * page to page 0. Subclasses supply the pages through getView and the item count through
 * getItemCount.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract int getItemCount();

    @Override
    public int getCount() {
        // No extra pages are added for looping; the count is the real item count.
        return getItemCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // No view is handed back for reuse: getView always gets null as convertView.
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page object is the view itself.
        return view == object;
    }
}
