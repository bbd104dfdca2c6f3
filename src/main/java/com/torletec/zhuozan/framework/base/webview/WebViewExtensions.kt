/*
 * Runs script in a WebView, choosing evaluation or URL loading by API level, and logs escaped text
 * to the page console.
 */
package com.torletec.zhuozan.framework.base.webview

import android.os.Build
import android.webkit.ValueCallback
import android.webkit.WebView

fun WebView.loadJavascript(jsValue: String, resultCallback: ValueCallback<String>? = null) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        this.evaluateJavascript(jsValue, resultCallback)
    } else {
        this.loadUrl(jsValue)
    }
}

fun WebView.consoleLog(message: String) {
    // escape the message so it stays inside the JS string literal
    val escaped = message.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")
    // The javascript: prefix lets older devices load this as a URL, while evaluateJavascript reads
    // it as a statement label.
    loadJavascript("javascript:console.log(\"" + escaped + "\")")
}
