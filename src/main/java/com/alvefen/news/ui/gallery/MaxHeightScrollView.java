package com.alvefen.news.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.alvefen.news.R;

/**
 * A ScrollView that grows with its content up to a maximum height (R.dimen.gallery_caption_max_height)
 * and scrolls beyond it, so a long gallery caption never covers the photo.
 */
public class MaxHeightScrollView extends ScrollView {

    private int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
        init(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Read once per view.
        maxHeight = context.getResources().getDimensionPixelSize(R.dimen.gallery_caption_max_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        // With UNSPECIFIED the given size means nothing, so the cap is used. AT_MOST lets short
        // content stay shorter than maxHeight.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED || size > maxHeight) {
            size = maxHeight;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST));
    }
}
