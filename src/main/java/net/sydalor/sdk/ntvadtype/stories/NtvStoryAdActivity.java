/*
 * Shows a story ad full-screen in a WebView, with explode transitions on enter and exit. The story
 * HTML and its key are read from the launching intent. Before loading, the tracked slide number
 * for that key is written into the HTML. A script bridge bound to this activity and key is
 * attached, and the progress bar is hidden once the page finishes loading.
 */
package net.sydalor.sdk.ntvadtype.stories;

import nativo.internal.webview.story.bridge.StoryJsBridge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.transition.Explode;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import net.sydalor.sdk.R;
import net.sydalor.sdk.ntvlog.Logger;
import net.sydalor.sdk.ntvlog.LoggerFactory;
import net.sydalor.sdk.ntvutils.AppUtils;

public class NtvStoryAdActivity extends Activity {
    public final static Logger logger = LoggerFactory.getLogger(NtvStoryAdActivity.class.getName());
    public Integer storyKey;
    public ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before content is added, so this comes ahead of
        // setContentView.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().setAllowEnterTransitionOverlap(true);
        getWindow().setEnterTransition(new Explode());
        getWindow().setExitTransition(new Explode());


        String startHtml = getIntent().getStringExtra("ntvStoryData");
        // The key falls back to -1 when the intent has none. The same key is passed to the bridge
        // and used to look up the tracked slide.
        storyKey = getIntent().getIntExtra("ntvStoryKey", -1);


        setContentView(R.layout.ntv_stories_ad_layout);
        final WebView webView = (WebView) findViewById(R.id.default_stories_webView);
        progressBar = (ProgressBar) findViewById(R.id.storyProgressBar);
        webView.getSettings().setJavaScriptEnabled(true);

        // Third-party cookies are enabled for this WebView through the shared cookie manager.
        AppUtils.getInstance().getCookieManager().acceptThirdPartyCookies(webView);
        AppUtils.getInstance().getCookieManager().setAcceptThirdPartyCookies(webView, true);


        // The bridge is registered before the page loads, so scripts in the story HTML can reach
        // it from their first run.
        webView.addJavascriptInterface(new StoryJsBridge(this, storyKey), "nativoSDK");

        int slide = AppUtils.getInstance().getSlideNumberTracked(storyKey);
        // The quoted placeholder, quotes included, is replaced by the bare number, so the script
        // sees a numeric literal. For example, slide 3 turns "@setSlideNumberTracked" into 3.
        startHtml = startHtml.replace("\"@setSlideNumberTracked\"",Integer.toString(slide));
        logger.debug("called slide to restart tracking "+AppUtils.getInstance().getSlideNumberTracked(storyKey));

        webView.setBackgroundColor(Color.BLACK);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The progressBar field is read inside the callback, so it must already be
                // assigned by the time any page finishes.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Giving an https base URL makes relative resources and cookies resolve against that
        // origin instead of a blank page.
        webView.loadDataWithBaseURL("https://www.nativo.com", startHtml, "text/html; charset=utf-8", "UTF-8", null);
    }
}
