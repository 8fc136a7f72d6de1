package com.alvefen.news.ui.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter for looping banners. With more than one item it reports one extra page, a copy of
 * item 0 after the last item, so the pager can scroll on past the end; the owner jumps back to
 * page 0 when that page is selected. Subclasses supply the pages through getView and the real
 * item count through getItemCount.
 */
public abstract class InfinitePagerAdapter extends PagerAdapter {

    public abstract View getView(int position, View convertView, ViewGroup parent);

    public abstract int getItemCount();

    @Override
    public int getCount() {
        int count = getItemCount();
        return count > 1 ? count + 1 : count;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = getView(position % getItemCount(), null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
