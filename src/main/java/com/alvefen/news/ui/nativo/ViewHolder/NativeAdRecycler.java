package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.sydalor.sdk.ntvadtype.NtvBaseInterface;

/**
 * List row of a Nativo native (article) ad; the ad SDK fills its view.
 */
public class NativeAdRecycler extends RecyclerView.ViewHolder implements NtvBaseInterface {

    /**
     * Stays 0 until the adapter calls setId.
     */
    private int id;

    /**
     * The parent is the list the row is placed in; the SDK takes it again at placement time.
     */
    public NativeAdRecycler(View itemView, ViewGroup parent) {
        super(itemView);
    }

    /**
     * The id of the list item whose slot this ad row fills.
     */
    public void setId(int id) {
        this.id = id;
    }
}
