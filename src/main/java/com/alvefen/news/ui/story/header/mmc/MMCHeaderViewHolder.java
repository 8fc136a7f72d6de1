/*
 * Shows a story header image with a play icon and slides the header out of view or back in when
 * collapse and expand events are posted. The first constructor subscribes the holder to the
 * default EventBus and keeps that subscription in step with the view being attached to or detached
 * from a window. Both animations move the view by its top margin, in a RecyclerView, through a
 * shared offset field that is recomputed at the start of each one.
 */
package com.alvefen.news.ui.story.header.mmc;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvefen.news.R;
import com.alvefen.news.events.CollapseVideoEvent;
import com.alvefen.news.events.ExpandVideoEvent;
import com.alvefen.news.events.ResizeHeaderImageEvent;
import com.alvefen.news.network.utils.Utils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.viewholders.FlexibleViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MMCHeaderViewHolder extends FlexibleViewHolder {

    public ImageView storyImage;
    /**
     * Slide distance in pixels: the measured height minus 40dp, recomputed at the start of each
     * collapse and expand.
     */
    private int mMeasuredHeight;
    public ImageView playIcon;

    public MMCHeaderViewHolder(View view, FlexibleAdapter adapter) {
        super(view, adapter);

        // Subscribing here and again on attach lets a holder that was detached and then reattached
        // receive events again.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!EventBus.getDefault().isRegistered(MMCHeaderViewHolder.this))
                    EventBus.getDefault().register(MMCHeaderViewHolder.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(MMCHeaderViewHolder.this))
                    EventBus.getDefault().unregister(MMCHeaderViewHolder.this);
            }
        });

        this.storyImage = itemView.findViewById(R.id.story_image);
        this.playIcon = itemView.findViewById(R.id.play_icon);
        setIsRecyclable(true);
        this.itemView.setTag(0);
    }

    /**
     * This constructor does not subscribe to EventBus, so holders built with it never react to
     * collapse or expand events.
     */
    public MMCHeaderViewHolder(View view, FlexibleAdapter adapter, boolean stickyHeader) {
        super(view, adapter, stickyHeader);
        this.storyImage = itemView.findViewById(R.id.story_image);
        this.playIcon = itemView.findViewById(R.id.play_icon);
        setIsRecyclable(true);
        this.itemView.setTag(0);
    }

    /**
     * Both handlers run on the main thread because they change view visibility and layout
     * parameters.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CollapseVideoEvent event) {
        collapseVideo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ExpandVideoEvent event) {
        expandVideo();
    }

    private void collapseVideo() {
        itemView.setVisibility(View.INVISIBLE);
        // For example, with a measured height of 600px and 40dp equal to 80px, the offset is
        // 520px, so the margin ends at -520px.
        mMeasuredHeight = itemView.getMeasuredHeight() - (int) Utils.calculateDpToPixel(40f, itemView.getContext());

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                // The cast requires the view to be laid out by a RecyclerView.
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                layoutParams.topMargin = (int) (-mMeasuredHeight * interpolatedTime);
                itemView.setLayoutParams(layoutParams);
            }
        };

        a.setInterpolator(new DecelerateInterpolator(4.0f));
        a.setDuration(250);
        itemView.startAnimation(a);
    }

    /**
     * The offset is taken from the current measured height, so the expand undoes a collapse only
     * while that height is unchanged.
     */
    private void expandVideo() {
        mMeasuredHeight = itemView.getMeasuredHeight() - (int) Utils.calculateDpToPixel(40f, itemView.getContext());

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(final float interpolatedTime, final Transformation t) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // The margin runs from -offset at time 0 to 0 at time 1, which is the reverse of
                // the collapse.
                layoutParams.topMargin = (int) (-mMeasuredHeight + mMeasuredHeight * interpolatedTime);
                itemView.setLayoutParams(layoutParams);
                // Posted on every animation frame, not just once at the end.
                EventBus.getDefault().post(new ResizeHeaderImageEvent());
            }
        };

        a.setInterpolator(new DecelerateInterpolator(4.0f));
        a.setDuration(250);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
                // The view stays invisible while it slides and becomes visible only when the
                // animation ends.
                itemView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation a) {
                itemView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });

        itemView.startAnimation(a);
    }
}
