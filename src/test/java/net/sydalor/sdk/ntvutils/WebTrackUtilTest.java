/*
 * Checks WebTrackUtil's scroll reporting under Robolectric. With no scroll view, no listener and
 * no "nativoSDK" bridge are registered. With a scroll view, a ScrollJsBridge is added to the web
 * view, and each scroll loads a script URL that passes the viewport height, content height, scroll
 * offset and the third argument to the page. After cancelScrollEventsToJS, a further scroll loads
 * nothing new. The default locale is set to German around these checks and restored in the finally
 * block, so later tests keep theirs.
 */
package net.sydalor.sdk.ntvutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ScrollView;

import nativo.internal.webview.scroll.ScrollJsBridge;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WebTrackUtilTest {

    /**
     * Template of the script URL the page receives; the test fills %s with comma-separated
     * numbers, each printed with six decimals.
     */
    private static final String JS = "javascript: try{if(ntv!=null){ntv.PostRelease.sdkAPI.ext.scroll(%s);}} catch(error){console.error(error.message);}";

    @Test
    public void sendsScrollValuesToPageUntilCancelled() {
        Context app = RuntimeEnvironment.getApplication();
        WebView webView = new WebView(app);
        ScrollView scrollView = new ScrollView(app);
        View content = new View(app);
        scrollView.addView(content);
        // The viewport is 200 pixels high over content 500 high, so the largest scroll offset is
        // 300 and the offsets 50 and 80 are used as given.
        scrollView.layout(0, 0, 100, 200);
        content.layout(0, 0, 100, 500);
        WebTrackUtil util = new WebTrackUtil();

        // Without a scroll view nothing is registered.
        util.sendScrollEventsToJS(webView, null, 2f);
        assertNull(util.scrollListener);
        assertNull(shadowOf(webView).getJavascriptInterface("nativoSDK"));

        Locale locale = Locale.getDefault();
        // A decimal comma would split each number into two arguments of the script call.
        Locale.setDefault(Locale.GERMANY);
        try {
            util.sendScrollEventsToJS(webView, scrollView, 2f);
            assertTrue(shadowOf(webView).getJavascriptInterface("nativoSDK") instanceof ScrollJsBridge);
            scrollView.scrollTo(0, 50);
            scrolled(scrollView);
            // The traced values are viewport 200, content 500, offset 50 and the passed 2f,
            // written with a decimal point even under the German locale.
            String sent = String.format(JS, "200.000000, 500.000000, 50.000000, 2.000000");
            assertEquals(sent, shadowOf(webView).getLastLoadedUrl());

            util.cancelScrollEventsToJS(scrollView);
            scrollView.scrollTo(0, 80);
            scrolled(scrollView);
            // The URL is unchanged, so the scroll to 80 after cancelling loaded nothing new.
            assertEquals(sent, shadowOf(webView).getLastLoadedUrl());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** What the view tree does after a scroll: tell its scroll listeners. */
    private static void scrolled(ScrollView scrollView) {
        // The method is hidden from the public SDK, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod(scrollView.getViewTreeObserver(), "dispatchOnScrollChanged");
    }
}
