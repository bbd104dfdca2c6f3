/*
 * Shows a full-size loading view over parent while a web page loads, then removes it.
 * onPageStarted adds the view once and starts a 30-second timer. Page finish, page error, timeout
 * and the timer all post the same hideRunnable on parent. hideRunnable removes the view and stops
 * the timer, so each page start begins a fresh cycle.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.ui.widgets.LoadingView
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import com.torletec.zhuozan.framework.base.webview.interceptor.StateInterceptor
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoadingStateInterceptorImpl(private val parent: FrameLayout) : StateInterceptor {
    override fun onPageError(view: WebView?, url: String?, errorCode: Int?) {
        hideViewStub()
    }

    override fun onTimeoutError(view: WebView?, url: String?) {
        hideViewStub()
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        // The view goes about 400 ms after the page finishes; posted on parent, so that the next
        // onPageStarted cancels it too.
        parent.postDelayed(hideRunnable, 400)
    }

    override fun onPageCommitVisible(view: WebView?, url: String?) {
    }

    override fun onReceiveTitle(title: String?) {
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
    }

    /**
     * Removing pending hides first keeps a hide posted by the previous page from removing this
     * page's view. For example, if a page finishes and the next one starts 300 ms later, the 400
     * ms hide is cancelled.
     */
    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        parent.removeCallbacks(hideRunnable)
        if (loadingView == null) {
            loadingView = LoadingView(CommonHelper.context)
            loadingView?.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            parent.addView(loadingView)
        }
        startLoadingTimer()
    }

    override fun onReceivedIcon(icon: Bitmap?) {
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
    }

    private var loadingView: LoadingView? = null
    private var subscribe: Disposable? = null
    /**
     * In seconds; the timer hides the view if no finish or error has come in 30 s.
     */
    private val timeout = 30L

    init {
        parent.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            // Disposing here stops a pending timer from firing hideViewStub after parent has left
            // the window.
            override fun onViewDetachedFromWindow(v: View?) {
                subscribe?.dispose()
            }

            override fun onViewAttachedToWindow(v: View?) {
            }
        })
    }

    // Hides the loading view if the page has not finished within the timeout
    private fun startLoadingTimer() {
        // Dropping the previous timer leaves only one pending, and each page start restarts the
        // full 30 s count.
        subscribe?.dispose()
        subscribe = Observable.timer(timeout, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    hideViewStub()
                }
    }

    /**
     * One shared instance is needed so that removeCallbacks in onPageStarted matches every delayed
     * post made by hide calls.
     */
    private val hideRunnable = Runnable {
        loadingView?.visibility = View.GONE
        parent.removeView(loadingView)
        subscribe?.dispose()

        // Clearing the field makes the next onPageStarted build and add a new view.
        loadingView = null
    }

    /**
     * Used for errors and the timer, with a 200 ms delay, shorter than the 400 ms used after a
     * normal finish.
     */
    fun hideViewStub() {
        parent.postDelayed(hideRunnable, 200)
    }
}
