package com.torletec.zhuozan.framework.base.webview.interceptor

import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView

/**
 * Answers a resource request itself, or returns null to let the WebView load it.
 */
interface WebRequestInterceptor {
    fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse?
    fun shouldInterceptRequest(view: WebView?, url: String): WebResourceResponse?
}
