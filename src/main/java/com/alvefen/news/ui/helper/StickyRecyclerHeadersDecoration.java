package com.alvefen.news.ui.helper;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.ui.home.HeaderRecyclerAdapter;
import com.alvefen.news.ui.navigation.MenuAdapter;

import java.util.HashMap;

/**
 * Draws the header of each group of rows (rows sharing a header id of the adapter) above the
 * group's first row, and keeps the header of the topmost visible group pinned to the top of the
 * list until the next group's header pushes it up. Header views are created and bound through the
 * adapter once per header id and cached; invalidateHeaders drops the cache, e.g. after a theme
 * change.
 */
public class StickyRecyclerHeadersDecoration extends RecyclerView.ItemDecoration {

    private final StickyRecyclerHeadersAdapter adapter;

    /**
     * Cached by header id, so each id must always stand for the same header content.
     */
    private final HashMap<Long, View> headerViews = new HashMap<>();

    public StickyRecyclerHeadersDecoration(StickyRecyclerHeadersAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Forgets the cached header views, so they are created and bound again on the next draw.
     */
    public void invalidateHeaders() {
        headerViews.clear();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int position = parent.getChildAdapterPosition(view);
        // Views that are being removed or animated have no adapter position.
        if (position != RecyclerView.NO_POSITION && hasNewHeader(position)) {
            // Leaves room above a group's first row for its header to be drawn in.
            outRect.top = getHeaderView(parent, position).getHeight();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);
        int childCount = parent.getChildCount();
        if (childCount == 0) {
            return;
        }

        // Headers of groups that start on screen are drawn right above their first row.
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && hasNewHeader(position)) {
                View header = getHeaderView(parent, position);
                drawHeader(canvas, parent, header, child.getTop() - header.getHeight());
            }
        }

        // The header of the topmost group stays at the top; the next group's header pushes it up.
        View first = parent.getChildAt(0);
        int firstPosition = parent.getChildAdapterPosition(first);
        // If the topmost row has no header, nothing is pinned.
        if (firstPosition == RecyclerView.NO_POSITION || adapter.getHeaderId(firstPosition) < 0) {
            return;
        }
        View header = getHeaderView(parent, firstPosition);
        // The header stays with its row until that row's header slot scrolls above the padding.
        // From then on it sticks at the padding.
        int top = Math.max(parent.getPaddingTop(), first.getTop() - header.getHeight());
        for (int i = 1; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && hasNewHeader(position)) {
                int nextHeaderTop = child.getTop() - getHeaderView(parent, position).getHeight();
                // The next header pushes this one up. With the next header at 30, a header height
                // of 48 and top 0, top becomes -18.
                if (nextHeaderTop < top + header.getHeight()) {
                    top = nextHeaderTop - header.getHeight();
                }
                // Only the first group that starts below matters.
                break;
            }
        }
        drawHeader(canvas, parent, header, top);
    }

    /**
     * A row starts a group when it has a header and its header id differs from the row above.
     */
    private boolean hasNewHeader(int position) {
        // A stale layout can report positions past the current item count.
        if (position >= adapter.getItemCount()) {
            return false;
        }
        long headerId = adapter.getHeaderId(position);
        if (headerId < 0) {
            return false;
        }
        return position == 0 || adapter.getHeaderId(position - 1) != headerId;
    }

    private void drawHeader(Canvas canvas, RecyclerView parent, View header, int top) {
        canvas.save();
        canvas.translate(parent.getPaddingLeft(), top);
        header.draw(canvas);
        canvas.restore();
    }

    private View getHeaderView(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        View header = headerViews.get(headerId);
        if (header == null) {
            RecyclerView.ViewHolder holder = adapter.onCreateHeaderViewHolder(parent, 0);
            // Overloads are chosen by static type, so the cast is what selects the matching
            // onBindHeaderViewHolder.
            if (holder instanceof HeaderRecyclerAdapter.ImageViewHolder) {
                adapter.onBindHeaderViewHolder((HeaderRecyclerAdapter.ImageViewHolder) holder, position);
            } else if (holder instanceof MenuAdapter.ViewHolder) {
                adapter.onBindHeaderViewHolder((MenuAdapter.ViewHolder) holder, position);
            } else {
                adapter.onBindHeaderViewHolder(holder, position);
            }
            header = holder.itemView;
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // The header is never added to the list, so it gets no layout pass. It is measured and
            // laid out here, within the list's width and padding.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            // Measured before the list was laid out, the header is built again on the next call.
            if (parent.getWidth() > 0) {
                headerViews.put(headerId, header);
            }
        }
        return header;
    }
}
