/*
 * Loads the URL from its intent into a full-screen WebView and uses the intent's title as the
 * screen title. newIntent builds the intent that carries both extras.
 */
package io.fenteno.views

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * A screen that shows a web page of a paywall link, with its title.
 */
class PLYWebViewActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra(EXTRA_TITLE)
        val webView = WebView(this)
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing each
        // link to another app.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        // With no URL extra, nothing is loaded and the page stays blank.
        intent.getStringExtra(EXTRA_URL)?.let { webView.loadUrl(it) }
    }

    companion object {
        private const val EXTRA_URL = "io.fenteno.views.PLYWebViewActivity.url"
        private const val EXTRA_TITLE = "io.fenteno.views.PLYWebViewActivity.title"

        fun newIntent(context: Context, url: String, title: String): Intent =
            Intent(context, PLYWebViewActivity::class.java)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_TITLE, title)
    }
}
