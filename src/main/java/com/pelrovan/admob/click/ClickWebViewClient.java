package com.pelrovan.admob.click;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The WebViewClient of a ClickView.
 */

final class ClickWebViewClient extends WebViewClient {
    final ClickView clickView;

    /**
     * @param clickView_ the ClickView this client belongs to
     * @param clickView2 the same view again, not used
     */
    ClickWebViewClient(ClickView clickView_,ClickView clickView2) {
        clickView = clickView_;
    }

    /**
     * Loads every tapped link inside the WebView itself.
     */

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;

    }
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ClickView.pageLoadSucceeded=true;
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.setVisibility(View.GONE);
        ClickView.pageLoadSucceeded=false;
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    /**
     * Shows the WebView once a page has loaded without error.
     */
    @Override
    @JavascriptInterface
    public final void onPageFinished(WebView view, String url) {
        if (url.equals("about:blank"))
            return;
        if(ClickView.pageLoadSucceeded){
            view.setVisibility(View.VISIBLE);
        }
    }
}
