/*
 * Takes over a WebView's client certificate requests and SSL errors; the request or handler passed
 * in settles each one.
 */
package com.torletec.zhuozan.framework.base.webview.interceptor

import android.net.http.SslError
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.WebView

interface SslInterceptor {
    fun onCertificate(view: WebView?, request: ClientCertRequest?)
    fun onSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?)
}
