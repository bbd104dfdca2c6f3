package com.torletec.zhuozan.framework.base.webview.interceptor

import android.webkit.ConsoleMessage
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebView

/**
 * Takes over the page's JS dialogs and console messages; it must settle the JsResult it is given.
 */
interface LocalhostInterceptor {
    fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?)
    fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?)
    fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?)
    fun onConsoleMessage(consoleMessage: ConsoleMessage?)
}
