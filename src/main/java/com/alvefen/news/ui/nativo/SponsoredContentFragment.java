/*
 * Opens an ad's landing page in a web view. newInstance copies the landing URL and ad index from
 * the selection event into the arguments, and onCreateView loads that URL with JavaScript enabled.
 */
package com.alvefen.news.ui.nativo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvefen.news.R;
import com.alvefen.news.events.NativoSelectionEvent;

/**
 * The landing page of a sponsored (Nativo) ad tapped in a list.
 */
public class SponsoredContentFragment extends Fragment {

    private static final String LANDING_PAGE_URL = "landingPageUrl";
    private static final String AD_INDEX = "adIndex";

    public static SponsoredContentFragment newInstance(NativoSelectionEvent event) {
        SponsoredContentFragment fragment = new SponsoredContentFragment();
        Bundle args = new Bundle();
        args.putString(LANDING_PAGE_URL, event.getLandingPageUrl());
        args.putInt(AD_INDEX, event.getAdIndex());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sponsored_content, container, false);
        WebView webView = view.findViewById(R.id.sponsored_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps the links that the page follows inside this web view instead
        // of handing them to another app.
        webView.setWebViewClient(new WebViewClient());

        String url = getArguments().getString(LANDING_PAGE_URL);
        // A null URL leaves the web view blank. The stored ad index is not read anywhere in this
        // fragment.
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
