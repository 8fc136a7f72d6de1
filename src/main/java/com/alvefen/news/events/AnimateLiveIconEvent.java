package com.alvefen.news.events;

/**
 * Tells whether the live icon should animate; fixed once constructed.
 */
public class AnimateLiveIconEvent {
    private boolean animateIcon;

    /**
     * There is no setter, so changing the animation state takes a new event.
     */
    public AnimateLiveIconEvent(boolean animateIcon) {
        this.animateIcon = animateIcon;
    }

    public boolean isAnimateIcon() {
        return animateIcon;
    }
}
