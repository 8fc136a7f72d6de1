/*
 * Opens the story ad activity with an intent that holds story HTML and a story key, and checks
 * what its WebView loads. The slide number saved through StoryJsBridge for that key replaces the
 * quoted placeholder in the HTML, and a bridge is registered as the page's JavaScript interface.
 * The progress bar stays visible until the WebView client reports that the page has finished
 * loading.
 */
package net.sydalor.sdk.ntvadtype.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import nativo.internal.webview.story.bridge.StoryJsBridge;

import net.sydalor.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NtvStoryAdActivityTest {

    @Test
    public void loadsStoryAtTrackedSlideAndHidesSpinnerWhenLoaded() {
        Context app = RuntimeEnvironment.getApplication();
        // The story page reported slide 3 the last time story 7 was open.
        new StoryJsBridge(app, 7).setSlideNumberTracked(3);
        // The placeholder sits inside quotes; the whole quoted token, quotes included, becomes the
        // bare number.
        Intent intent = new Intent(app, NtvStoryAdActivity.class)
                .putExtra("ntvStoryData", "<script>var slide = \"@setSlideNumberTracked\";</script>")
                .putExtra("ntvStoryKey", 7);

        NtvStoryAdActivity activity = Robolectric.buildActivity(NtvStoryAdActivity.class, intent).setup().get();

        WebView webView = activity.findViewById(R.id.default_stories_webView);
        ShadowWebView.LoadDataWithBaseURL load = shadowOf(webView).getLastLoadDataWithBaseURL();
        // The HTML is loaded as data under a fixed base URL.
        assertEquals("https://www.nativo.com", load.baseUrl);
        assertEquals("<script>var slide = 3;</script>", load.data);
        assertTrue(shadowOf(webView).getJavascriptInterface("nativoSDK") instanceof StoryJsBridge);

        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, load.baseUrl);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
    }
}
