package com.alvefen.news.ui.helper;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.ui.home.HeaderRecyclerAdapter;
import com.alvefen.news.ui.navigation.MenuAdapter;

/**
 * An adapter whose rows are grouped under headers that StickyRecyclerHeadersDecoration draws
 * above each group and pins to the top of the list. Rows with the same header id form a group; a
 * negative id means the row has no header.
 */
public interface StickyRecyclerHeadersAdapter {

    /**
     * Consecutive rows with the same id form one group. A negative id means the row has no header.
     */
    long getHeaderId(int position);

    /**
     * The decoration always passes viewType 0.
     */
    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType);

    /**
     * Binding of any other header holder.
     */
    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Binding of a drawer menu header.
     */
    void onBindHeaderViewHolder(MenuAdapter.ViewHolder holder, int position);

    /**
     * Binding of a news list header.
     */
    void onBindHeaderViewHolder(HeaderRecyclerAdapter.ImageViewHolder holder, int position);

    int getItemCount();
}
