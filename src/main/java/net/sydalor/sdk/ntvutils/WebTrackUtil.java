/*
 * Forwards a ScrollView's scroll position to a script in a WebView. A scroll-change listener
 * builds a script call from the viewport height, content height, scroll offset and density, then
 * runs it in the page. A script bridge holding the listener and the scroll view is also attached.
 * cancelScrollEventsToJS removes only the listener stored by the most recent sendScrollEventsToJS
 * call on this instance.
 */
package net.sydalor.sdk.ntvutils;

import nativo.internal.webview.scroll.ScrollJsBridge;

import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ScrollView;

import net.sydalor.sdk.ntvlog.Logger;
import net.sydalor.sdk.ntvlog.LoggerFactory;

public class WebTrackUtil {

    /**
     * The listener is kept so the cancel method can remove the exact instance that was added.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener;

    public void sendScrollEventsToJS(final WebView webView, final ScrollView scrollView, final float density) {

        final Logger logger = LoggerFactory.getLogger(getClass().getName());
        if (scrollView == null || webView == null) {
            logger.error("Unable to find ScrollView in view hierarchy. Please make sure your WebView is embedded within a ScrollView");
            return;
        }

        scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // The call is wrapped in try/catch so a missing or failing page function logs to
                // the console instead of throwing.
                final String formatString = "try{" +
                        "if(ntv!=null){" +
                        "ntv.PostRelease.sdkAPI.ext.scroll(%f, %f, %f, %f);" +
                        "}" +
                        "} catch(error){" +
                        "console.error(error.message);" +
                        "}";

                // Locale.US forces a dot decimal separator, so %f yields valid script numbers in
                // comma-decimal locales. Child 0 is the scroll content, whose height is the full
                // scrollable height.
                final String s = String.format(java.util.Locale.US, formatString, (float)scrollView.getHeight(), (float)scrollView.getChildAt(0).getHeight(), (float)scrollView.getScrollY(), density);
                // A javascript: URL runs the script in the currently loaded page.
                webView.loadUrl("javascript: " + s);
            }
        };

        scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        webView.addJavascriptInterface(new ScrollJsBridge(scrollListener, scrollView), "nativoSDK");
    }

    public void cancelScrollEventsToJS(final ScrollView scrollView) {
        scrollView.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        scrollListener = null;
    }
}
