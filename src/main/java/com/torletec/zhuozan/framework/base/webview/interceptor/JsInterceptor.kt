package com.torletec.zhuozan.framework.base.webview.interceptor

import android.view.KeyEvent
import android.webkit.WebView

/**
 * Receives the key events the page did not handle.
 */
interface JsInterceptor {
    fun onCallback(view: WebView?, event: KeyEvent?)
}
