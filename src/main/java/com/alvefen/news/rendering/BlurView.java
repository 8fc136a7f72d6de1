package com.alvefen.news.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Shows a blurred copy of what its root view draws behind it. Before each frame the root is drawn,
 * scaled down, into a small bitmap, which the BlurAlgorithm blurs and this view then draws
 * stretched to its size, under its own children.
 */
public class BlurView extends FrameLayout implements BlurViewFacade {

    /**
     * Applied to the 1/8-size bitmap, so on screen the blur spreads about eight times as far.
     */
    private static final float DEFAULT_BLUR_RADIUS = 16f;
    /** The root is drawn at 1/8 of its size: cheaper to blur, and the blur hides the loss. */
    private static final float SCALE_FACTOR = 8f;

    private ViewGroup root;
    private BlurAlgorithm blurAlgorithm;
    private float blurRadius = DEFAULT_BLUR_RADIUS;
    private Drawable frameClearDrawable;
    private boolean hasFixedTransformationMatrix;

    private Bitmap internalBitmap;
    private Canvas internalCanvas;
    /** The blur last drawn, to tell whether the next one differs. */
    private Bitmap shownBitmap;
    /**
     * Bitmap filtering smooths the stretch of the small blurred bitmap back to full size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final int[] rootLocation = new int[2];
    private final int[] blurViewLocation = new int[2];
    private boolean locationKnown;

    private final ViewTreeObserver.OnPreDrawListener drawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // No blur while hidden. Returning true never cancels the root's draw.
            if (isShown()) {
                updateBlur();
            }
            return true;
        }
    };

    public BlurView(Context context) {
        super(context);
        // Layouts are flagged to skip their own drawing. Clearing the flag lets draw() paint the
        // blur.
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public BlurView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * @param root the view whose content is blurred, usually the screen's root layout
     */
    public BlurViewFacade setupWith(ViewGroup root) {
        // Unhooks from any previous root first, so an old root no longer drives updates of this
        // view.
        stopObserving();
        this.root = root;
        locationKnown = false;
        // A view that is not yet attached starts observing in onAttachedToWindow instead.
        if (isAttachedToWindow()) {
            startObserving();
        }
        return this;
    }

    @Override
    public BlurViewFacade setFrameClearDrawable(Drawable frameClearDrawable) {
        this.frameClearDrawable = frameClearDrawable;
        return this;
    }

    @Override
    public BlurViewFacade setBlurAlgorithm(BlurAlgorithm algorithm) {
        this.blurAlgorithm = algorithm;
        return this;
    }

    @Override
    public BlurViewFacade setBlurRadius(float radius) {
        this.blurRadius = radius;
        return this;
    }

    @Override
    public BlurViewFacade setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        this.hasFixedTransformationMatrix = hasFixedTransformationMatrix;
        // Forces one fresh read of the screen positions on the next frame.
        locationKnown = false;
        return this;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startObserving();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopObserving();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        locationKnown = false;
    }

    private void startObserving() {
        if (root != null) {
            root.getViewTreeObserver().addOnPreDrawListener(drawListener);
        }
    }

    private void stopObserving() {
        if (root != null) {
            root.getViewTreeObserver().removeOnPreDrawListener(drawListener);
        }
    }

    private void updateBlur() {
        if (root == null || blurAlgorithm == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Rounded up so any nonzero size gives at least one pixel. A 1080x1920 view blurs in a
        // 135x240 bitmap, and a 100x100 one in 13x13.
        int width = (int) Math.ceil(getWidth() / SCALE_FACTOR);
        int height = (int) Math.ceil(getHeight() / SCALE_FACTOR);
        // Reallocated only when the scaled size changes.
        if (internalBitmap == null || internalBitmap.getWidth() != width || internalBitmap.getHeight() != height) {
            internalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            internalCanvas = new Canvas(internalBitmap);
        }
        // With a fixed matrix the positions are read once, until the size, the root or the setting
        // changes.
        if (!hasFixedTransformationMatrix || !locationKnown) {
            root.getLocationOnScreen(rootLocation);
            getLocationOnScreen(blurViewLocation);
            locationKnown = true;
        }

        // Cleared first so transparent parts of the root do not show the previous frame.
        internalBitmap.eraseColor(Color.TRANSPARENT);
        internalCanvas.save();
        // Scales first, so the translation is given in full-size pixels. It shifts the root so the
        // part behind this view lands at the bitmap's origin.
        internalCanvas.scale(width / (float) getWidth(), height / (float) getHeight());
        internalCanvas.translate(rootLocation[0] - blurViewLocation[0], rootLocation[1] - blurViewLocation[1]);
        if (frameClearDrawable != null) {
            frameClearDrawable.draw(internalCanvas);
        }
        // The root's draw also reaches this view, and draw() recognises internalCanvas and skips
        // itself.
        root.draw(internalCanvas);
        internalCanvas.restore();

        // The algorithm may return another bitmap, so the canvas is pointed at the one returned.
        internalBitmap = blurAlgorithm.blur(internalBitmap, blurRadius);
        internalCanvas.setBitmap(internalBitmap);
        // Drawn again only when the blur changed: each redraw brings another frame, and its blur.
        if (shownBitmap == null || !shownBitmap.sameAs(internalBitmap)) {
            // A copy, because the next frame overwrites internalBitmap.
            shownBitmap = internalBitmap.copy(Bitmap.Config.ARGB_8888, false);
            invalidate();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawn by the root into the bitmap being blurred: leave itself out of its own background.
        if (canvas == internalCanvas) {
            return;
        }
        if (internalBitmap != null) {
            canvas.save();
            // Stretches the small bitmap back over the whole view, e.g. 135x240 by 8 to 1080x1920.
            canvas.scale(getWidth() / (float) internalBitmap.getWidth(), getHeight() / (float) internalBitmap.getHeight());
            canvas.drawBitmap(internalBitmap, 0, 0, paint);
            canvas.restore();
        }
        // super.draw paints the background and the children afterwards, on top of the blur.
        super.draw(canvas);
    }
}
