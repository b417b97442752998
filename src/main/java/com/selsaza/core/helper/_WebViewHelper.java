/*
 * Adds a thin bar view to a WebView whose width tracks page load progress, and hides the bar when
 * loading completes.
 */
package com.selsaza.core.helper;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView 顶部加载进度条
 */
public class _WebViewHelper {
    private final View progressView;

    public _WebViewHelper(WebView webView) {
        progressView = new View(webView.getContext());
        // The bar is 2 density-independent pixels tall, which is 6 px at a density of 3.0.
        int height = (int) (2 * webView.getResources().getDisplayMetrics().density);
        webView.addView(progressView, new ViewGroup.LayoutParams(0, height));
    }

    public void onProgressChanged(WebView view, int progress, int progressColor, int bgColor) {
        progressView.setBackgroundColor(progressColor);
        ViewGroup.LayoutParams params = progressView.getLayoutParams();
        // Multiplying before dividing keeps precision: a 1080 px wide WebView at 45 percent gives
        // 486 px.
        params.width = view.getWidth() * progress / 100;
        progressView.setLayoutParams(params);
        progressView.setVisibility(progress >= 100 ? View.GONE : View.VISIBLE);
        view.setBackgroundColor(bgColor);
    }
}
