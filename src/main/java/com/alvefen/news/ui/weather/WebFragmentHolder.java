package com.alvefen.news.ui.weather;

import android.app.Activity;
import android.os.Bundle;

import com.alvefen.news.R;
import com.alvefen.news.ui.web.WebFragment;

/**
 * A screen of its own for the weather alerts web page, whose address comes in the extra
 * "weatherAlertsURL" (the station's host and path). Back walks the page's history first.
 */
public class WebFragmentHolder extends Activity {
    public static final String EXTRA_WEATHER_ALERTS_URL = "weatherAlertsURL";

    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_fragment_holder);

        String url = getIntent().getStringExtra(EXTRA_WEATHER_ALERTS_URL);
        // The extra is built from the bare host name (R.string.domain_name), as the ad pages are.
        if (url != null && !url.startsWith("http")) {
            url = "https://" + url;
        }
        // On recreation the fragment manager restores the fragment itself. Adding it again would
        // stack a second copy, so here it is only looked up.
        if (savedInstanceState == null) {
            webFragment = WebFragment.Companion.newInstance(url, getString(R.string.weather_alerts_title), null);
            getFragmentManager().beginTransaction().add(R.id.web_fragment_container, webFragment).commit();
        } else {
            webFragment = (WebFragment) getFragmentManager().findFragmentById(R.id.web_fragment_container);
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first; the screen closes only when there is no history left.
        if (webFragment != null && webFragment.canGoBack()) {
            webFragment.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
