/*
 * Routes WebView chrome callbacks to handlers that callers assign after construction. Script
 * dialogs and console messages go to every entry in localInterceptors and are reported as handled,
 * so the built-in dialogs are suppressed whenever that list is non-empty. Full-screen video,
 * posters, loading views and file choosing go to mediaDelegate. Progress, title and icon updates
 * fan out to stateInterceptors. Geolocation and content permission requests go to
 * permissionInterceptor.
 */
package com.torletec.zhuozan.framework.base.webview.client

import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.torletec.zhuozan.framework.base.webview.MediaDelegate
import com.torletec.zhuozan.framework.base.webview.interceptor.LocalhostInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.PermissionInterceptor
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor

class DadaWebChromeClient : WebChromeClient() {

    // media
    var mediaDelegate: MediaDelegate? = null

    // js
    var localInterceptors: MutableList<LocalhostInterceptor> = mutableListOf()

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        var res: Boolean
        if (localInterceptors.isNotEmpty()) {
            for (item in localInterceptors) {
                item.onJsAlert(view, url, message, result)
            }
            // True suppresses the built-in alert dialog no matter what each interceptor did with
            // the result.
            res = true
        } else {
            res = super.onJsAlert(view, url, message, result)
        }
        return res
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        var res: Boolean
        if (localInterceptors.isNotEmpty()) {
            for (item in localInterceptors) {
                item.onJsConfirm(view, url, message, result)
            }
            res = true
        } else {
            res = super.onJsConfirm(view, url, message, result)
        }
        return res
    }

    override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        var res: Boolean
        if (localInterceptors.isNotEmpty()) {
            for (item in localInterceptors) {
                item.onJsPrompt(view, url, message, defaultValue, result)
            }
            res = true
        } else {
            res = super.onJsPrompt(view, url, message, defaultValue, result)
        }
        return res
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        val res: Boolean
        if (localInterceptors.isNotEmpty()) {
            for (item in localInterceptors) {
                item.onConsoleMessage(consoleMessage)
            }
            // Reporting true keeps WebView from writing the message to its own log.
            res = true
        } else {
            res = super.onConsoleMessage(consoleMessage)
        }
        return res
    }

    override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
        super.onShowCustomView(view, callback)
        mediaDelegate?.showCustomView(view, callback)
    }

    override fun onHideCustomView() {
        super.onHideCustomView()
        mediaDelegate?.hideCustomView()
    }

    /**
     * Returns null when no delegate is set.
     */
    override fun getDefaultVideoPoster(): Bitmap? {
        return mediaDelegate?.getDefaultVideoPoster()
    }

    override fun getVideoLoadingProgressView(): View? {
        return mediaDelegate?.getVideoLoadingProgressView()
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        stateInterceptors.forEach { item ->
            item.onProgressChanged(view, newProgress)
        }
    }

    /**
     * Each entry is notified, in list order, of progress, title and icon updates, and an empty
     * list adds nothing beyond the base behaviour.
     */
    var stateInterceptors: MutableList<StateInterceptor> = mutableListOf()

    /**
     * A single optional handler for geolocation prompts and content permission requests.
     */
    var permissionInterceptor: PermissionInterceptor? = null

    override fun onGeolocationPermissionsHidePrompt() {
        super.onGeolocationPermissionsHidePrompt()
        permissionInterceptor?.onGeolocationPermissionsHidePrompt()
    }

    override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
        super.onGeolocationPermissionsShowPrompt(origin, callback)
        permissionInterceptor?.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    /**
     * The base implementation, which denies the request, runs only when no interceptor is set, so
     * a set interceptor alone must grant or deny it.
     */
    override fun onPermissionRequest(request: PermissionRequest?) {
        if (permissionInterceptor == null) super.onPermissionRequest(request)
        permissionInterceptor?.onPermissionRequest(request)
    }

    override fun onPermissionRequestCanceled(request: PermissionRequest?) {
        super.onPermissionRequestCanceled(request)
        permissionInterceptor?.onPermissionRequestCanceled(request)
    }

    /**
     * Forwards the single-file chooser request to the delegate, and nothing happens without one.
     */
    override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
        mediaDelegate?.openFileChooser(valueCallback, acceptType, capture)
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        // Returning false without a delegate tells WebView that no chooser is shown, so it does
        // not wait on filePathCallback.
        val delegate = mediaDelegate ?: return false
        delegate.fileChooseCallback(filePathCallback)
        // True means the delegate now owns filePathCallback and must invoke it, even with null,
        // before another chooser can open.
        return true
    }

    /**
     * Title and icon updates pass only the value, not the WebView, to each state interceptor.
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        stateInterceptors.forEach { item ->
            item.onReceiveTitle(title)
        }
    }

    override fun onReceivedIcon(view: WebView?, icon: Bitmap?) {
        super.onReceivedIcon(view, icon)
        stateInterceptors.forEach { item ->
            item.onReceivedIcon(icon)
        }
    }
}
