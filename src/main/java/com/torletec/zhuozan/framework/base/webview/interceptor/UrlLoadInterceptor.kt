package com.torletec.zhuozan.framework.base.webview.interceptor

import android.webkit.WebResourceRequest
import android.webkit.WebView

/**
 * Decides URL overrides for the WebViewClient: true or false answers, null leaves it to the
 * default client.
 */
interface UrlLoadInterceptor {
    fun onInterceptUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean?
    fun onInterceptUrlLoading(view: WebView?, url: String?): Boolean?
}
