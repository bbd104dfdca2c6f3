/*
 * Receives a WebView's scroll offsets: new left and top, then the old ones.
 */
package com.torletec.zhuozan.framework.base.webview.interceptor

import android.webkit.WebView

interface ScrollChangedInterceptor {
    fun onScrollChanged(view: WebView, l: Int, t: Int, oldl: Int, oldt: Int)
}
