/*
 * Runs the onReset lambda on each page start and ignores every other web view event, so the owner
 * can clear per-page state whenever the web view begins a new load.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor

/**
 * A share button belongs to the page that asked for it: onReset runs when another page starts.
 */
class ShareResetInterceptor(private val onReset: () -> Unit) : StateInterceptor {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Fires on each start, including a reload of the same page.
        onReset()
    }

    override fun onPageFinished(view: WebView?, url: String?) = Unit
    override fun onPageCommitVisible(view: WebView?, url: String?) = Unit
    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) = Unit
    override fun onTimeoutError(view: WebView?, url: String?) = Unit
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) = Unit
    override fun onProgressChanged(view: WebView?, newProgress: Int) = Unit
    override fun onReceiveTitle(title: String?) = Unit
    override fun onReceivedIcon(icon: Bitmap?) = Unit
}
