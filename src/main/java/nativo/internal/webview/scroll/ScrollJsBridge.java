package nativo.internal.webview.scroll;

import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.widget.ScrollView;

/**
 * The tracked page's window.nativoSDK. The page can ask for the current scroll position at any
 * time, without waiting for the next scroll.
 */
public class ScrollJsBridge {

    private final ViewTreeObserver.OnScrollChangedListener scrollListener;
    private final ScrollView scrollView;

    public ScrollJsBridge(ViewTreeObserver.OnScrollChangedListener scrollListener, ScrollView scrollView) {
        this.scrollListener = scrollListener;
        this.scrollView = scrollView;
    }

    /**
     * Sends the scroll values to the page as a scroll would. JavaScript calls arrive off the main
     * thread, so the listener runs on the scroll view's thread.
     */
    @JavascriptInterface
    public void requestScrollEvent() {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollListener.onScrollChanged();
            }
        });
    }
}
