/*
 * Shows an elections page in a web view with JavaScript on. The data source name travels in the
 * fragment arguments. When the view is created, that name is looked up in the configuration's data
 * source map to build the page address. When no address can be built, the web view stays empty.
 */
package com.alvefen.news.ui.election;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvefen.news.R;
import com.alvefen.news.network.entity.config.DataSourceModel;
import com.alvefen.news.network.service.ConfigurationManager;

/**
 * The elections hub: the web page of the named data source (base URL plus path).
 */
public class ElectionPageFragment extends Fragment {

    private static final String DATA_SOURCE = "dataSource";

    /**
     * Keeping the name in the arguments lets it survive recreation of the fragment.
     */
    public static ElectionPageFragment newInstance(String dataSource) {
        ElectionPageFragment fragment = new ElectionPageFragment();
        Bundle args = new Bundle();
        args.putString(DATA_SOURCE, dataSource);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_election_page, container, false);
        WebView webView = view.findViewById(R.id.election_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links stay inside the page's web view.
        webView.setWebViewClient(new WebViewClient());

        // Reads the name stored by newInstance; a fragment built without those arguments has none
        // to read.
        String url = getUrl(getArguments().getString(DATA_SOURCE));
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }

    /**
     * Null when the configuration has no such data source.
     */
    private String getUrl(String name) {
        DataSourceModel model = ConfigurationManager.getInstance().getDataSourceModel();
        if (model == null || model.getDataSourceMap() == null) {
            return null;
        }
        DataSourceModel.DataSource dataSource = model.getDataSourceMap().get(name);
        if (dataSource == null) {
            return null;
        }
        // A missing path adds nothing: base "B" with path null gives "B", and with path "/p" gives
        // "B/p".
        return dataSource.getBaseUrl() + (dataSource.getPath() == null ? "" : dataSource.getPath());
    }
}
