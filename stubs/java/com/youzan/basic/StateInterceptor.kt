// Stand-in for the Youzan shop SDK's page-state callbacks, as YouzanFragment and CoinMallFragment
// implement them: YouzanWebClient and YouzanChromeClient report a page's progress, start, errors
// and links to them.
package com.youzan.basic

import android.webkit.WebView

interface StateInterceptor {
    fun onProgressChanged(view: WebView?, newProgress: Int)

    fun onPageStarted(view: WebView?, url: String?)

    fun onPageError(view: WebView?, url: String?, errorCode: Int?)

    fun onTimeoutError(view: WebView?, url: String?)

    /** True when a link opens in a new page (newPage) instead of this one. */
    fun needNewPage(): Boolean

    fun newPage(url: String?)

    fun setTitle(title: String)
}
