package nativo.internal.webview.story.bridge;

import android.content.Context;
import android.webkit.JavascriptInterface;

import net.sydalor.sdk.ntvutils.AppUtils;

/**
 * The story ad page's window.nativoSDK. The page reports the slide it shows, which is remembered
 * for its story key.
 */
public class StoryJsBridge {

    private final Context context;
    private final Integer storyKey;

    public StoryJsBridge(Context context, Integer storyKey) {
        this.context = context;
        this.storyKey = storyKey;
    }

    @JavascriptInterface
    public void setSlideNumberTracked(int slide) {
        AppUtils.getInstance().setSlideNumberTracked(storyKey, slide);
    }
}
