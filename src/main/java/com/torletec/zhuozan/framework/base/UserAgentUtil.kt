/*
 * Builds the app's user-agent string by appending the platform release, the detected WebView
 * engine version and the app version to a WebView's default user agent. initUserAgent reads the
 * default from a DadaWebview that it creates and then destroys. It must run before userAgentString
 * is read, because the lateinit property throws until it is assigned. generateUserAgent applies
 * the same format to a default that the caller supplies.
 */
package com.torletec.zhuozan.framework.base

import android.os.Build
import android.webkit.WebSettings
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.webview.DadaWebview

object UserAgentUtil {

    lateinit var userAgentString: String

    fun initUserAgent() {
        val webview = DadaWebview(CommonHelper.context)
        val defaultUA = webview.settings.userAgentString
        webview.destroy()
        userAgentString = String.format("%s DaDaClass/Android/%s/phone/%s/%s",
                                        defaultUA,
                                        Build.VERSION.RELEASE,
                                        getWebViewInfo(defaultUA),
                                        "2.6.5")
    }

    fun generateUserAgent(defaultUserAgent: String): String {
        return String.format("%s DaDaClass/Android/%s/phone/%s/%s",
                             defaultUserAgent,
                             Build.VERSION.RELEASE,
                             getWebViewInfo(defaultUserAgent),
                             "2.6.5")
    }


    /**
     * 获取webview版本号
     */
    private fun getWebViewInfo(ua: String): String {
        // The character class matches digits, dots and parentheses, so "... Chrome/74.0.3729.136
        // Mobile" yields "Chrome/74.0.3729.136"; AppleWebKit is tried only when no Chrome token is
        // found.
        val chromeRegex = "Chrome/[(\\d).]+".toRegex()
        val chromeInfo = chromeRegex.find(ua)
        if (chromeInfo != null) {
            return chromeInfo.value
        }

        val appleWebKitRegex = "AppleWebKit/[(\\d).]+".toRegex()
        val appleWebKitInfo = appleWebKitRegex.find(ua)
        if (appleWebKitInfo != null) {
            return appleWebKitInfo.value
        }

        return "Unknown/1.0.0"
    }
}
