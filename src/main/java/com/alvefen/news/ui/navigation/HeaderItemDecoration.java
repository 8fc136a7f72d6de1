package com.alvefen.news.ui.navigation;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.ui.story.StickyBannerClickCallback;

/**
 * Keeps a copy of a list's header row pinned to the top of the list once the row has scrolled up
 * to it. The next header pushes the pinned copy up as it arrives. A tap on the pinned copy is
 * passed to the click callback.
 */
public class HeaderItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Tells the decoration which rows are headers, which layout their pinned copy uses and how it
     * is filled.
     */
    public interface StickyHeaderInterface {
        /**
         * Position of the header row that the given row falls under.
         */
        int getHeaderPositionForItem(int itemPosition);

        int getHeaderLayout(int headerPosition);

        void bindHeaderData(View header, int headerPosition);

        boolean isHeader(int itemPosition);
    }

    private final StickyHeaderInterface listener;
    /** The header is pinned once the list's top row is at this position or below it. */
    private final int stickyFromPosition;
    private final StickyBannerClickCallback clickCallback;

    private View currentHeader;
    /**
     * -1 matches no layout resource id, so the first draw always inflates.
     */
    private int currentHeaderLayout = -1;
    /** Bottom edge of the pinned copy as last drawn; 0 while nothing is pinned. */
    private float pinnedBottom;

    public HeaderItemDecoration(RecyclerView recyclerView, @NonNull StickyHeaderInterface listener,
                                int stickyFromPosition, StickyBannerClickCallback clickCallback) {
        this.listener = listener;
        this.stickyFromPosition = stickyFromPosition;
        this.clickCallback = clickCallback;

        // While a copy is pinned, touches on it are taken from the rows drawn underneath, so a tap
        // there does not also reach those rows.
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // Returning true hands the rest of the gesture to onTouchEvent, which reports the
                // tap on ACTION_UP. A drag that starts on the copy does not scroll the list.
                if (pinnedBottom > 0 && e.getY() <= pinnedBottom) {
                    if (e.getAction() == MotionEvent.ACTION_UP && HeaderItemDecoration.this.clickCallback != null) {
                        HeaderItemDecoration.this.clickCallback.clickPerformed();
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                // The tap counts only if the finger is lifted inside the pinned copy.
                if (e.getAction() == MotionEvent.ACTION_UP && pinnedBottom > 0 && e.getY() <= pinnedBottom
                        && HeaderItemDecoration.this.clickCallback != null) {
                    HeaderItemDecoration.this.clickCallback.clickPerformed();
                }
            }
        });
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);
        // Reset every frame, so touches pass through to the rows whenever nothing is drawn pinned.
        pinnedBottom = 0;

        View topChild = parent.getChildAt(0);
        // An empty list pins nothing.
        if (topChild == null) return;
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) return;

        int headerPosition = listener.getHeaderPositionForItem(topChildPosition);
        View header = getHeaderView(headerPosition, parent);
        // An inflated copy that is never added to the list has no size until it is measured and
        // laid out by hand. Its bottom and height are read below.
        fixLayoutSize(parent, header);

        // Above the threshold nothing is drawn and pinnedBottom stays 0.
        if (topChildPosition < stickyFromPosition) return;

        // The next header row pushes the pinned copy up when it touches its bottom edge.
        View childInContact = getChildInContact(parent, header.getBottom(), headerPosition);
        float offset = 0;
        if (childInContact != null) {
            int contactPosition = parent.getChildAdapterPosition(childInContact);
            if (contactPosition != RecyclerView.NO_POSITION && listener.isHeader(contactPosition)) {
                // With a copy 120 high and the next header's top at 80, the offset is -40, so the
                // copy's bottom meets the incoming header at 80.
                offset = childInContact.getTop() - header.getHeight();
            }
        }

        // save and restore keep the translation from reaching anything drawn after this
        // decoration.
        c.save();
        c.translate(0, offset);
        header.draw(c);
        c.restore();
        // As the copy is pushed up, the touchable area shrinks with it.
        pinnedBottom = offset + header.getHeight();
    }

    private View getHeaderView(int headerPosition, RecyclerView parent) {
        int layout = listener.getHeaderLayout(headerPosition);
        // One view is reused while the layout stays the same; a header with another layout
        // replaces it.
        if (currentHeader == null || currentHeaderLayout != layout) {
            // Inflated against the list to get layout params for fixLayoutSize, but never attached
            // to it; it is only drawn.
            currentHeader = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            currentHeaderLayout = layout;
        }
        // The copy is filled again on every draw, so it follows the row it stands for.
        if (currentHeader instanceof ViewGroup) {
            ((ViewGroup) currentHeader).removeAllViews();
        }
        listener.bindHeaderData(currentHeader, headerPosition);
        return currentHeader;
    }

    /**
     * Returns the row whose top is at or above contactPoint and whose bottom is below it. Returns
     * null when that row is the current header itself or no row spans the point.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint, int currentHeaderPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                if (parent.getChildAdapterPosition(child) != currentHeaderPosition) {
                    return child;
                }
                return null;
            }
        }
        return null;
    }

    private void fixLayoutSize(ViewGroup parent, View view) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        // Height is left unspecified so the copy takes its own height. Width is fixed to the
        // list's width less its padding.
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);

        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), view.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), view.getLayoutParams().height);

        view.measure(childWidthSpec, childHeightSpec);
        // Laid out at 0,0 so it is drawn at the list's top edge; the list's top padding is not
        // applied.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
