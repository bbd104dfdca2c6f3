package com.torletec.zhuozan.baby.web.interceptor

import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.interceptor.UrlLoadInterceptor

/**
 * Takes over every link the page follows: onUrl decides what to do with it.
 */
class UrlOverrideInterceptor(private val onUrl: (String) -> Unit) : UrlLoadInterceptor {

    override fun onInterceptUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean? =
            onInterceptUrlLoading(view, request?.url?.toString())

    override fun onInterceptUrlLoading(view: WebView?, url: String?): Boolean? {
        url ?: return null
        onUrl(url)
        return true
    }
}
