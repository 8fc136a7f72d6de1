/*
 * Tracks a long-press drag in the cities list and passes each step to the adapter's list swap.
 * When the gesture ends, it posts one reorder event with the drag's first origin and last target.
 * onMove runs once for each neighbour the row passes. dragFrom keeps the first step's source,
 * while dragTo follows the latest target. clearView reports both values and then resets them for
 * the next drag.
 */
package com.alvefen.news.ui.settings.city.helper;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.events.CitiesReorderingCompletedEvent;
import com.alvefen.news.ui.settings.city.adapter.ZipCodeAdapter;

import org.greenrobot.eventbus.EventBus;

/**
 * Drag to reorder the cities (long press, then up or down; no swipe). When a drag ends at another
 * position, CitiesReorderingCompletedEvent tells where the city came from and where it went.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
    private final ZipCodeAdapter adapter;
    /**
     * NO_POSITION means no drag is in progress, so dragFrom is set only by the first onMove of a
     * gesture.
     */
    private int dragFrom = RecyclerView.NO_POSITION;
    private int dragTo = RecyclerView.NO_POSITION;

    public SimpleItemTouchHelperCallback(ZipCodeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder source,
                          @NonNull RecyclerView.ViewHolder target) {
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        // Only the first step of a drag sets the origin: a drag from 2 to 4 calls onMove(2, 3) and
        // then onMove(3, 4), so dragFrom stays 2 and dragTo ends at 4.
        if (dragFrom == RecyclerView.NO_POSITION) {
            dragFrom = from;
        }
        dragTo = to;
        adapter.onItemMove(from, to);
        return true;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // A drag that comes back to where it started, such as 2 to 3 and back to 2, ends with
        // dragFrom equal to dragTo and posts nothing.
        if (dragFrom != RecyclerView.NO_POSITION && dragFrom != dragTo) {
            EventBus.getDefault().post(new CitiesReorderingCompletedEvent(dragFrom, dragTo));
        }
        dragFrom = RecyclerView.NO_POSITION;
        dragTo = RecyclerView.NO_POSITION;
    }
}
