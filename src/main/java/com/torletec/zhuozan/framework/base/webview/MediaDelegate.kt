package com.torletec.zhuozan.framework.base.webview

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.CustomViewCallback

/**
 * Fullscreen video and file choosing for DadaWebChromeClient, supplied by the screen that hosts
 * the DadaWebview.
 */
interface MediaDelegate {
    fun showCustomView(view: View?, videoCallback: CustomViewCallback?)
    fun hideCustomView()
    fun getDefaultVideoPoster(): Bitmap?
    fun getVideoLoadingProgressView(): View?
    fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String)
    fun fileChooseCallback(filePathCallback: ValueCallback<Array<Uri>>?)
    fun onActivityChooseFileResult(requestCode: Int, resultCode: Int, intent: Intent?)
    /** True when the delegate used the back press (to leave fullscreen video). */
    fun onBackPressed(): Boolean
}
