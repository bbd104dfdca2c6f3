// Stand-in for the Youzan shop SDK's web client: reports a page's start, its errors and a load that
// takes too long to the StateInterceptor, and hands links on to a new page where it asks for one.
package com.youzan.basic.widget;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.youzan.basic.StateInterceptor;

public class YouzanWebClient extends WebViewClient {
    private static final long TIMEOUT_MS = 20_000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StateInterceptor interceptor;
    private Runnable timeout;

    public YouzanWebClient(StateInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (interceptor == null || !interceptor.needNewPage()) {
            return false;
        }
        interceptor.newPage(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        cancelTimeout();
        if (interceptor == null) {
            return;
        }
        interceptor.onPageStarted(view, url);
        StateInterceptor target = interceptor;
        timeout = () -> target.onTimeoutError(view, url);
        mainHandler.postDelayed(timeout, TIMEOUT_MS);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        cancelTimeout();
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request.isForMainFrame()) {
            pageError(view, request, error.getErrorCode());
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
        if (request.isForMainFrame()) {
            pageError(view, request, response.getStatusCode());
        }
    }

    private void pageError(WebView view, WebResourceRequest request, int code) {
        cancelTimeout();
        if (interceptor != null) {
            interceptor.onPageError(view, request.getUrl().toString(), code);
        }
    }

    /** The page is going: nothing more is reported. */
    public void onDestroy() {
        cancelTimeout();
        interceptor = null;
    }

    private void cancelTimeout() {
        if (timeout != null) {
            mainHandler.removeCallbacks(timeout);
            timeout = null;
        }
    }
}
