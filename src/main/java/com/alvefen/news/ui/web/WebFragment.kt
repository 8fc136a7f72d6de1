/*
 * Loads one URL from its arguments into a WebView with JavaScript and DOM storage on, showing a
 * progress view while each page loads. The WebView follows the fragment's resume, pause and
 * view-destroy calls, and the holding screen steps back through its history with canGoBack and
 * goBack.
 */
package com.alvefen.news.ui.web

import android.app.Fragment
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alvefen.news.R

/**
 * Shows a web page (a story link, a weather web tab, a menu web item) in a WebView. Links open in
 * the same view, so the back button first walks the page history (canGoBack/goBack, called by the
 * screen holding this fragment).
 */
class WebFragment : Fragment() {

    private var webView: WebView? = null
    private var url: String? = null
    private var title: String? = null
    private var adTag: String? = null

    companion object {
        private const val ARG_URL = "url"
        private const val ARG_TITLE = "title"
        private const val ARG_AD_TAG = "adTag"

        /**
         * The values go through the arguments bundle, so onCreate reads them back after the system
         * recreates the fragment.
         */
        fun newInstance(url: String?, title: String?, adTag: String?): WebFragment {
            val fragment = WebFragment()
            val args = Bundle()
            args.putString(ARG_URL, url)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_AD_TAG, adTag)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        url = arguments?.getString(ARG_URL)
        title = arguments?.getString(ARG_TITLE)
        adTag = arguments?.getString(ARG_AD_TAG)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_web, container, false)
        val progress = view.findViewById<View>(R.id.web_progress)
        val web = view.findViewById<WebView>(R.id.web_view)
        web.settings.javaScriptEnabled = true
        web.settings.domStorageEnabled = true
        // Setting a WebViewClient keeps link clicks inside this WebView instead of handing them to
        // another app; its start and finish callbacks show and hide the progress view.
        web.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progress.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progress.visibility = View.GONE
            }
        }
        // A null URL leaves the view blank.
        url?.let { web.loadUrl(it) }
        webView = web
        return view
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    override fun onPause() {
        webView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        // After this, webView is null, so canGoBack returns false and goBack does nothing until a
        // new view is built.
        webView?.destroy()
        webView = null
        super.onDestroyView()
    }

    fun canGoBack(): Boolean = webView?.canGoBack() == true

    fun goBack() {
        webView?.goBack()
    }
}
