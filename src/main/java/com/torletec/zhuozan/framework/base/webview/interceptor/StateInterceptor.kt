package com.torletec.zhuozan.framework.base.webview.interceptor

import android.graphics.Bitmap
import android.webkit.WebView

/**
 * Page state events from both DadaWebview clients: page start, finish, commit, error, timeout and
 * scale from the WebViewClient; progress, title and icon from the WebChromeClient.
 */
interface StateInterceptor {
    fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
    fun onPageFinished(view: WebView?, url: String?)
    fun onPageCommitVisible(view: WebView?, url: String?)
    fun onPageError(view: WebView?, url: String?, errorCode: Int?)
    fun onTimeoutError(view: WebView?, url: String?)
    fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float)
    fun onProgressChanged(view: WebView?, newProgress: Int)
    fun onReceiveTitle(title: String?)
    fun onReceivedIcon(icon: Bitmap?)
}
