/*
 * Implements every StateInterceptor callback, but only the title one acts: a non-null title is
 * passed to the onTitle lambda given at construction, and all other page events are ignored.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor

/**
 * Hands each page title the web view receives to onTitle.
 */
class PageTitleInterceptor(private val onTitle: (String) -> Unit) : StateInterceptor {

    override fun onReceiveTitle(title: String?) {
        // Null titles are dropped, so onTitle only sees a string; an empty title still goes
        // through.
        title?.let(onTitle)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) = Unit
    override fun onPageFinished(view: WebView?, url: String?) = Unit
    override fun onPageCommitVisible(view: WebView?, url: String?) = Unit
    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) = Unit
    override fun onTimeoutError(view: WebView?, url: String?) = Unit
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) = Unit
    override fun onProgressChanged(view: WebView?, newProgress: Int) = Unit
    override fun onReceivedIcon(icon: Bitmap?) = Unit
}
