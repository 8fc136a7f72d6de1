package com.alvefen.news.ui.nativo.ViewHolder;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import net.sydalor.sdk.ntvadtype.NtvBaseInterface;

/**
 * List row of a Nativo video ad; the ad SDK fills its view.
 */
public class NativeVideoAdRecycler extends RecyclerView.ViewHolder implements NtvBaseInterface {


    /**
     * The parent is the list the row is placed in; the SDK takes it again at placement time.
     */
    public NativeVideoAdRecycler(View itemView, ViewGroup parent) {
        // Only the row view goes to RecyclerView; the ad SDK supplies what it shows.
        super(itemView);
    }
}
