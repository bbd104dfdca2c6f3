/*
 * Shows a WebView's fullscreen video in response to the platform's custom-view callbacks.
 * showCustomView wraps the given view in a black FullscreenHolder on the activity's decor view,
 * forces landscape, sets the fullscreen window flag and hides the WebView. hideCustomView undoes
 * each step, restores portrait and notifies the stored callback. customView records whether
 * fullscreen is active, so a second show is refused and a back press closes fullscreen first. File
 * chooser callbacks are only stored.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup.LayoutParams
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.CustomViewCallback
import android.widget.FrameLayout
import com.torletec.zhuozan.framework.base.webview.DadaWebview
import com.torletec.zhuozan.framework.base.webview.MediaDelegate

/**
 * 提供视频播放全屏实现等Impl
 */

class MediaDelegateImpl(private val activity: Activity, private val dadaWebView: DadaWebview?) : MediaDelegate {

    /**
     * Non-null exactly while fullscreen is shown; showCustomView, hideCustomView and onBackPressed
     * all test it.
     */
    private var customView: View? = null
    private var fullscreenContainer: FullscreenHolder? = null
    private var customViewCallback: CustomViewCallback? = null
    private var valueCallback: ValueCallback<Uri>? = null
    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun fileChooseCallback(filePathCallback: ValueCallback<Array<Uri>>?) {
        this.filePathCallback = filePathCallback
    }

    override fun onActivityChooseFileResult(requestCode: Int, resultCode: Int, intent: Intent?) = Unit

    override fun openFileChooser(valueCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
        this.valueCallback = valueCallback
    }

    override fun showCustomView(view: View?, videoCallback: CustomViewCallback?) {
        // if a view already exists then immediately terminate the new one
        if (customView != null) {
            // Signalling the new view as hidden at once tells the caller it will not be attached
            // while one is already shown.
            videoCallback?.onCustomViewHidden()
            return
        }

        val layoutParameters = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)

        // The cast requires the decor view to be a FrameLayout, otherwise it throws
        // ClassCastException.
        val decorView = activity.window.decorView as FrameLayout
        fullscreenContainer = FullscreenHolder(activity)
        fullscreenContainer?.addView(view, layoutParameters)
        decorView.addView(fullscreenContainer, layoutParameters)
        customView = view
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        setStatusBarVisibility(false)
        customViewCallback = videoCallback
        dadaWebView?.visibility = View.GONE
    }

    override fun hideCustomView() {
        if (customView == null) {
            return
        }

        setStatusBarVisibility(true)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        val decorView = activity.window.decorView as FrameLayout
        decorView.removeView(fullscreenContainer)
        fullscreenContainer = null
        customView = null
        // The callback is notified only after the container has left the decor view.
        customViewCallback?.onCustomViewHidden()
        // Show the content view.
        dadaWebView?.visibility = View.VISIBLE
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        return null
    }

    override fun getVideoLoadingProgressView(): View? {
        return null
    }

    private fun setStatusBarVisibility(visible: Boolean) {
        val flag = if (visible) {
            0
        } else {
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        // FLAG_FULLSCREEN is the mask, so only that bit changes: flag 0 clears it and
        // FLAG_FULLSCREEN sets it, leaving other window flags intact.
        activity.window.setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    /**
     * Returns true when the press was used to leave fullscreen, so the caller should not handle it
     * further.
     */
    override fun onBackPressed(): Boolean {
        if (customView != null) {
            hideCustomView()
            return true
        }
        return false
    }

    private inner class FullscreenHolder(ctx: Context) : FrameLayout(ctx) {

        /**
         * Consuming every touch keeps taps on the fullscreen area from reaching views beneath it.
         */
        override fun onTouchEvent(evt: MotionEvent): Boolean {
            performClick()
            return true
        }

        init {
            setBackgroundColor(Color.BLACK)

        }
    }
}
