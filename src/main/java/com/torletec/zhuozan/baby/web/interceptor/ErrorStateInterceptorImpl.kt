/*
 * Keeps a WebView and a lazily inflated error view from showing together while pages load.
 * onPageStarted clears the error flag and hides the error view. Page or timeout errors write a
 * console message, set the flag, show the error view in place of the WebView and raise a toast.
 * onPageFinished posts a PageFinishedTask 200 ms later, which reveals the WebView only if no error
 * was flagged. isLoadError is the state shared by these callbacks and that task.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.view.View
import android.view.ViewStub
import android.webkit.WebView
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.framework.base.helper.ToastHelper
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor
import com.torletec.zhuozan.framework.base.webview.consoleLog

/**
 * 只有成功加载了才显示正常页面，出现错误就隐藏正常页面
 */
class ErrorStateInterceptorImpl(private val errorViewStub: ViewStub) : StateInterceptor {

    private var errorView: View? = null
    /**
     * Set by showErrorView and reset at every page start; PageFinishedTask reads it to decide
     * whether to reveal the WebView.
     */
    internal var isLoadError = false
    /**
     * When set, a tap on the error view runs this instead of reloading the WebView.
     */
    var errorCallBack: (() -> Unit)? = null

    override fun onPageStarted(view: WebView?, url: String?, icon: Bitmap?) {
        isLoadError = false

        //开始加载页面的时候，要把错误的界面隐藏掉
        visibilityErrorView(View.GONE, view)
    }

    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {
        showErrorView(view, url)
    }

    override fun onTimeoutError(view: WebView?, url: String?) {
        showErrorView(view, url)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) = Unit

    override fun onPageFinished(view: WebView?, url: String?) {
        // Deferring the check by 200 ms lets an error reported just after onPageFinished set
        // isLoadError before the task reads it.
        view?.postDelayed(PageFinishedTask(view, this, url), 200)
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) = Unit

    override fun onReceivedIcon(icon: Bitmap?) = Unit

    override fun onReceiveTitle(title: String?) = Unit

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) = Unit

    /**
     * 显示和隐藏错误页面
     */
    fun visibilityErrorView(visibility: Int, dadaWebView: WebView?) {
        // A ViewStub can be inflated only once, so the inflated view is cached; its click listener
        // keeps the WebView passed on this first call.
        if (errorView == null) {
            errorView = errorViewStub.inflate()
            errorView?.setOnClickListener {
                //如果没有外部回调，就重试，否则交给外部处理
                if (errorCallBack == null) {
                    dadaWebView?.reload()
                } else {
                    errorCallBack?.invoke()
                }
            }
        }
        // Only the showing path hides the WebView; restoring it is left to PageFinishedTask.
        if (visibility == View.VISIBLE) {
            dadaWebView?.visibility = View.GONE
        }
        errorView?.visibility = visibility
    }

    /**
     * 显示错误页面
     */
    internal fun showErrorView(view: WebView?, url: String?) {
        view?.apply {
            val format = context.getString(R.string.web_error_console_log_template)
            val content = String.format(format, url, "timeout")
            this.consoleLog(content)
        }

        isLoadError = true
        visibilityErrorView(View.VISIBLE, view)
        ToastHelper.toast(R.string.api_error_unknown)
    }
}
