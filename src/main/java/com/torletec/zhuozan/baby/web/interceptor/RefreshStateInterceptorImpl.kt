/*
 * Drives the swipe-to-refresh spinner from page-load callbacks. It starts when a page starts and
 * stops when the page finishes, fails or times out. The other callbacks do nothing.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.support.v4.widget.SwipeRefreshLayout
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor

class RefreshStateInterceptorImpl(
        var webViewRefresh: SwipeRefreshLayout) : StateInterceptor {
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // The spinner is shown only while the layout is enabled, so a load started while refresh
        // is disabled, as after showErrorView, shows no spinner.
        webViewRefresh.isRefreshing = webViewRefresh.isEnabled
    }

    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {
        webViewRefresh.isRefreshing = false
    }

    override fun onTimeoutError(view: WebView?, url: String?) {
        webViewRefresh.isRefreshing = false
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        webViewRefresh.isRefreshing = false
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
    }

    override fun onReceiveTitle(title: String?) {
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
    }

    override fun onReceivedIcon(icon: Bitmap?) {
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
    }
}
