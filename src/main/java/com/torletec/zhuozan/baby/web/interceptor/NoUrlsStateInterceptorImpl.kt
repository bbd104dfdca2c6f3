/*
 * Puts an error layout over parent in place of the web view when showErrorView is called, and
 * clears it when the next page starts. showErrorView turns off pull-to-refresh, writes a message
 * to the page console, shows the layout and a toast. Tapping the layout runs noUrlsCallback.
 * onPageStarted undoes this by turning refresh back on and removing the layout; the other
 * callbacks do nothing.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.support.v4.widget.SwipeRefreshLayout
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor
import com.torletec.zhuozan.framework.base.webview.consoleLog

class NoUrlsStateInterceptorImpl(
        private val parent: FrameLayout,

        var webViewRefresh: SwipeRefreshLayout,

        private var noUrlsCallback: Function0<Unit>) : StateInterceptor {

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // showErrorView turns refresh off, so it is restored here.
        // RefreshStateInterceptorImpl.onPageStarted reads this flag to decide whether to show its
        // spinner.
        webViewRefresh.isEnabled = true
        parent.removeView(errorView)
        // With the field null again, the next error inflates and adds a fresh layout.
        errorView = null
    }

    private var errorView: View? = null

    private fun visibilityErrorView(visibility: Int, view: WebView?) {
        // The error view is inflated and added to parent once per page load. Later calls just change its
        // visibility.
        if (errorView == null) {
            val context = CommonHelper.context
            // With a null root, layout attributes on the layout's root are ignored, and addView
            // gives the view parent's default layout params.
            val rootView = LayoutInflater.from(context).inflate(R.layout.view_error_layout, null)
            errorView = rootView
            rootView.setOnClickListener {
                noUrlsCallback.invoke()
            }
            parent.addView(errorView)
        }
        // The web view is hidden while the error view is shown
        if (visibility == View.VISIBLE) view?.visibility = View.GONE
        errorView?.visibility = visibility
    }

    fun showErrorView(view: WebView?, url: String?) {
        // The template is filled with the url and the fixed word "timeout"; nothing is logged when
        // view is null.
        view?.consoleLog(view.context.getString(R.string.web_error_console_log_template).format(url, "timeout"))
        webViewRefresh.isEnabled = false
        visibilityErrorView(View.VISIBLE, view)
        ToastHelper.toast(R.string.api_error_unknown)
    }

    /**
     * A timeout does not show the error layout by itself; only showErrorView does.
     */
    override fun onTimeoutError(view: WebView?, url: String?) {
    }

    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {}
    override fun onPageFinished(view: WebView?, url: String?) {}
    override fun onPageCommitVisible(view: WebView?, url: String?) {}
    override fun onReceiveTitle(title: String?) {}
    override fun onProgressChanged(view: WebView?, newProgress: Int) {}
    override fun onReceivedIcon(icon: Bitmap?) {}
    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {}
}
