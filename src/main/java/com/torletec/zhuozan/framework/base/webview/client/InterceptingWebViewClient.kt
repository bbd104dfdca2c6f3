/*
 * A WebView client that relays page lifecycle, error, URL-loading, key, certificate and
 * resource-request callbacks to pluggable interceptor objects. Most page events go to every
 * StateInterceptor in pageObservers, and several of them only when isTrackableUrl accepts the URL.
 * onPageStarted starts an RxJava timer that reports a timeout on the main thread unless
 * onPageFinished or cancelTimeout disposes it first. URL loading and request interception ask a
 * single interceptor and fall back to the default WebViewClient behaviour when there is none or it
 * returns null.
 */
package com.torletec.zhuozan.framework.base.webview.client

import android.annotation.TargetApi
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.view.KeyEvent
import android.webkit.ClientCertRequest
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import com.torletec.zhuozan.framework.base.webview.interceptor.JsInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.SslInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.UrlLoadInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.WebRequestInterceptor
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit

class InterceptingWebViewClient : WebViewClient() {

    var urlInterceptor: UrlLoadInterceptor? = null
    private var sslInterceptor: SslInterceptor? = null
    private var timeoutSubscription: Disposable? = null
    /**
     * Timeout length in seconds, read each time onPageStarted arms the timer.
     */
    var timeout = 30L
    /**
     * The timeout is reported only if the page's progress is still below this value, so the
     * default of 100 reports any page not fully loaded: progress 80 when the timer fires is
     * reported, 100 is not.
     */
    var timeoutProgress = 100
    private val webRequestInterceptors = mutableListOf<WebRequestInterceptor>()
    val pageObservers = mutableListOf<StateInterceptor>()

    private val keyEventListeners = mutableListOf<JsInterceptor>()

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        super.onPageStarted(view, url, favicon)
        if (isTrackableUrl(url)) {
            pageObservers.forEach { it.onPageStarted(view, url, favicon) }

            // Only one timer is live at a time: a new trackable page start, such as a redirect,
            // cancels the timer for the previous URL so it cannot fire a stale timeout.
            timeoutSubscription?.dispose()
            // The timer emits once, and the result is observed on the main thread because WebView
            // methods such as getProgress must be called on the UI thread.
            timeoutSubscription = Observable.timer(timeout, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { _ -> onTimeout(view, url) }
        }
    }

    private fun onTimeout(view: WebView, url: String?) {
        if (view.progress < timeoutProgress) {
            pageObservers.forEach { it.onTimeoutError(view, url) }
        }
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        view?.settings?.blockNetworkImage = false
        // Disposes the pending timeout for every finished URL, including ones isTrackableUrl
        // rejects.
        timeoutSubscription?.dispose()

        if (isTrackableUrl(url)) {
            pageObservers.forEach { pageObserver ->
                pageObserver.onPageFinished(view, url)
                // Below API 23 onReceivedHttpError is not delivered, so the HTTP status is
                // inferred from the page title. For example, the title "Error 404 Not Found" maps
                // to HTTP_NOT_FOUND. The checks run in the order 404, 500, 400, and only the first
                // match is reported.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M && url != null && view != null) {
                    val title = view.title

                    if (title != null) {
                        if (title.contains(" 404 ")) {
                            pageObserver.onPageError(view, url, HttpURLConnection.HTTP_NOT_FOUND)
                        } else if (title.contains(" 500 ")) {
                            pageObserver.onPageError(view, url, HttpURLConnection.HTTP_INTERNAL_ERROR)
                        } else if (title.contains(" 400 ")) {
                            pageObserver.onPageError(view, url, HttpURLConnection.HTTP_BAD_REQUEST)
                        }
                    }
                }
            }
        }
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        pageObservers.forEach { it.onScaleChanged(view, oldScale, newScale) }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        // Only main-frame failures are reported, so a failing image or script does not mark the
        // whole page as failed. The URL is not filtered through isTrackableUrl here.
        if (request?.isForMainFrame == true) {
            pageObservers.forEach {
                it.onPageError(
                    view,
                    request.url.toString(),
                    errorResponse?.statusCode
                )
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (request?.isForMainFrame == true) {
            pageObservers.forEach { it.onPageError(view, request.url.toString(), error?.errorCode) }
        }
    }

    /**
     * Pre-API-23 callback. errorCode here is a WebViewClient ERROR_* constant rather than an HTTP
     * status, yet observers receive it through the same onPageError.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        if (failingUrl != null && isTrackableUrl(failingUrl)) {
            pageObservers.forEach { it.onPageError(view, failingUrl, errorCode) }
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // A missing interceptor, or a null answer from it, falls back to the default decision.
        return urlInterceptor?.onInterceptUrlLoading(view, request)
            ?: super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        return urlInterceptor?.onInterceptUrlLoading(view, url)
            ?: super.shouldOverrideUrlLoading(view, url)
    }

    override fun onUnhandledKeyEvent(view: WebView?, event: KeyEvent?) {
        super.onUnhandledKeyEvent(view, event)
        // Listeners run after the default handling of the key event.
        keyEventListeners.forEach { it.onCallback(view, event) }
    }


    override fun onReceivedClientCertRequest(view: WebView?, request: ClientCertRequest?) {
        super.onReceivedClientCertRequest(view, request)
        sslInterceptor?.onCertificate(view, request)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        super.onReceivedSslError(view, handler, error)
        sslInterceptor?.onSslError(view, handler, error)
    }

    override fun onPageCommitVisible(view: WebView?, url: String) {
        super.onPageCommitVisible(view, url)
        if (isTrackableUrl(url)) {
            pageObservers.forEach { it.onPageCommitVisible(view, url) }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
        // Only the most recently added interceptor is consulted. An empty list, or a null
        // response, falls back to the default loading.
        return webRequestInterceptors.lastOrNull()
            ?.shouldInterceptRequest(view, request)
            ?: super.shouldInterceptRequest(view, request)
    }

    override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
        return webRequestInterceptors.lastOrNull()
            ?.shouldInterceptRequest(view, url.toString())
            ?: super.shouldInterceptRequest(view, url)
    }

    private fun isTrackableUrl(url: String?): Boolean {
        if (url != null && URLUtil.isNetworkUrl(url)) {
            if (!url.contains(".php") && !url.contains(".html")) {
                val host = URL(url).host
                // A dot outside the host marks a resource file rather than a page
                if (url.replace(host, "").contains(".")) {
                    return false
                }
            }
            return true
        }
        return false
    }

    /**
     * Stops a pending timeout without reporting it. Calling it when no timer is pending does
     * nothing.
     */
    fun cancelTimeout() {
        timeoutSubscription?.dispose()
    }
}
