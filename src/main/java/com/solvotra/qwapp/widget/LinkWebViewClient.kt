/*
 * Returns false for URLs starting with "http" (which includes https) so the WebView loads them
 * itself. Any other scheme returns true, so the WebView does not load it.
 */
package com.solvotra.qwapp.widget

import android.webkit.WebView
import android.webkit.WebViewClient

class LinkWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        return !url.startsWith("http") && !url.startsWith("https")
    }
}
