/*
 * Blurs a bitmap in place with RenderScript's intrinsic Gaussian blur. One RenderScript context
 * and script live as long as the object. Each blur call wraps the bitmap in a new input allocation
 * and reuses the output allocation while the size stays the same, then copies the result back into
 * the bitmap. destroy releases all of these, and the object cannot blur after that.
 */
package com.alvefen.news.rendering;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

/**
 * Gaussian blur with RenderScript's intrinsic blur script. The radius is limited to 25 (the
 * script's maximum).
 */
public class SupportRenderScriptBlur implements BlurAlgorithm {

    private static final float MAX_RADIUS = 25f;

    private final RenderScript renderScript;
    private final ScriptIntrinsicBlur blurScript;
    /**
     * Output buffer kept between calls; lastWidth and lastHeight record the bitmap size it was
     * made for.
     */
    private Allocation outAllocation;
    private int lastWidth = -1;
    private int lastHeight = -1;

    public SupportRenderScriptBlur(Context context) {
        renderScript = RenderScript.create(context);
        blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
    }

    @Override
    public Bitmap blur(Bitmap bitmap, float blurRadius) {
        Allocation inAllocation = Allocation.createFromBitmap(renderScript, bitmap);
        // A new size needs a new buffer, because the script writes a result the size of its input.
        if (outAllocation == null || bitmap.getWidth() != lastWidth || bitmap.getHeight() != lastHeight) {
            if (outAllocation != null) {
                outAllocation.destroy();
            }
            outAllocation = Allocation.createTyped(renderScript, inAllocation.getType());
            lastWidth = bitmap.getWidth();
            lastHeight = bitmap.getHeight();
        }
        // Clamped into the script's range, so 30 becomes 25 and 0 becomes 0.1.
        blurScript.setRadius(Math.max(0.1f, Math.min(blurRadius, MAX_RADIUS)));
        blurScript.setInput(inAllocation);
        blurScript.forEach(outAllocation);
        outAllocation.copyTo(bitmap);
        inAllocation.destroy();
        return bitmap;
    }

    @Override
    public void destroy() {
        blurScript.destroy();
        renderScript.destroy();
        if (outAllocation != null) {
            outAllocation.destroy();
        }
    }
}
