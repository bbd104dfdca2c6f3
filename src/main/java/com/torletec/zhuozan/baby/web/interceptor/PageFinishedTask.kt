/*
 * Runs after a page finishes: with no network it shows the error state, otherwise if no error was
 * flagged it shows the WebView and hides the error view.
 */
package com.torletec.zhuozan.baby.web.interceptor

import android.view.View
import android.webkit.WebView
import com.torletec.zhuozan.baby.business.util.NetworkStateProvider

/**
 *页面加载完成任务，这里会做一些额外的处理
 */
internal class PageFinishedTask(private val view: WebView, private val impl: ErrorStateInterceptorImpl, private val url: String?) : Runnable {
    override fun run() {
        if (!NetworkStateProvider.hasNetwork()) {
            impl.showErrorView(view, url)
        }
        // showErrorView sets isLoadError, so the offline case above skips this branch.
        if (!impl.isLoadError) {
            view.visibility = View.VISIBLE
            //上面错误界面显示过一次了，在页面显示之后要隐藏掉
            impl.visibilityErrorView(View.GONE, view)
        }
    }
}
