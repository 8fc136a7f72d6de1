package com.alvefen.news.ui.home;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.newsfeed.core.CoreItem;

import java.util.LinkedList;

/**
 * Draws a thin line under each story row of a list. Header rows, and the row just above a header,
 * get no line, so a section never starts or ends with one. The items list is the adapter's own,
 * read at draw time.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final String HEADER = "**HEADER**";

    private final LinkedList<CoreItem> items;
    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context, LinkedList<CoreItem> items) {
        this.items = items;
        paint.setColor(ContextCompat.getColor(context, R.color.list_divider));
        // One density unit, rounded, and never less than 1 pixel: density 2.625 gives 3, density
        // 0.4 rounds to 0 and becomes 1.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips rows being removed, which have no adapter position, and rows past the end of
            // the list if it shrank before this draw. The last row has no next row, so it still
            // gets a line.
            if (position == RecyclerView.NO_POSITION || position >= items.size()
                    || isHeader(position) || (position + 1 < items.size() && isHeader(position + 1))) {
                continue;
            }
            // No space is set aside for the line, so it is painted over the top of whatever lies
            // just below the row.
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private boolean isHeader(int position) {
        // A header is a row whose full_text is exactly the marker; calling equals on the constant
        // also covers a null text.
        return HEADER.equals(items.get(position).getFull_text());
    }
}
