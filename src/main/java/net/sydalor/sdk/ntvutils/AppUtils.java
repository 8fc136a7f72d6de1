package net.sydalor.sdk.ntvutils;

import android.webkit.CookieManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers of the SDK. It remembers, per story ad, the slide the story last reported, so a
 * story opened again restarts its tracking there. The memory lasts as long as the process.
 */
public class AppUtils {

    private static final AppUtils instance = new AppUtils();

    private final Map<Integer, Integer> slideNumbersTracked = new HashMap<>();

    private AppUtils() {
    }

    public static AppUtils getInstance() {
        return instance;
    }

    public CookieManager getCookieManager() {
        return CookieManager.getInstance();
    }

    /**
     * The slide last tracked for this story, 0 when none was.
     */
    public synchronized int getSlideNumberTracked(int storyKey) {
        Integer slide = slideNumbersTracked.get(storyKey);
        return slide != null ? slide : 0;
    }

    public synchronized void setSlideNumberTracked(int storyKey, int slide) {
        slideNumbersTracked.put(storyKey, slide);
    }
}
