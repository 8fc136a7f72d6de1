package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.sydalor.sdk.ntvadtype.NtvBaseInterface;

/**
 * List row of a Nativo standard-display ad; the ad SDK fills its view.
 */
public class RecyclerListViewHolder extends RecyclerView.ViewHolder implements NtvBaseInterface {

    /**
     * Holds just the row view, which the ad SDK fills when the ad is placed.
     */
    public RecyclerListViewHolder(View itemView) {
        super(itemView);
    }
}
