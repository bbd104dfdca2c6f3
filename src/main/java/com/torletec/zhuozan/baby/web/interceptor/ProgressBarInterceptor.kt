/*
 * Drives one WebViewProgressBar from the web view's state callbacks. A page start resets the bar
 * to zero and shows it, and progress updates move it. Finishing, a page error or a timeout hides
 * it. Scale, title, icon and commit-visible events leave the bar alone.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.torletec.zhuozan.baby.web.widget.WebViewProgressBar
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor

/**
 * Shows the load progress on the bar while a page loads; the bar goes at 100% or on an error.
 */
class ProgressBarInterceptor(private val progressBar: WebViewProgressBar) : StateInterceptor {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Reset before showing, so the previous page's value does not flash.
        progressBar.setProgress(0)
        progressBar.visibility = View.VISIBLE
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progressBar.setProgress(newProgress)
        // Hides as soon as 100 is reached, even before onPageFinished; a lower value arriving
        // later shows the bar again.
        progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        progressBar.visibility = View.GONE
    }

    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {
        progressBar.visibility = View.GONE
    }

    override fun onTimeoutError(view: WebView?, url: String?) {
        progressBar.visibility = View.GONE
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) = Unit
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) = Unit
    override fun onReceiveTitle(title: String?) = Unit
    override fun onReceivedIcon(icon: Bitmap?) = Unit
}
