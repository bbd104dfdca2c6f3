/*
 * Runs one shared resend-code countdown for every registered text view: countdown disables them,
 * rewrites their text on each tick on the main thread, then re-enables them with a resend label
 * when the ticks complete. The countdownInBackground flag turns overlapping calls into no-ops, so
 * views added mid-countdown join the running timer.
 */
package com.torletec.zhuozan.baby.business.ui

import android.support.v7.widget.AppCompatTextView
import com.torletec.zhuozan.baby.business.R
import com.torletec.zhuozan.framework.base.helper.CommonHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.util.concurrent.TimeUnit

/**
 * 重新获取验证码倒计时
 */
object CountdownTimer {
    /**
     * True from the start of countdown until its completion callback, so a second interval is
     * never started while one is running.
     */
    private var countdownInBackground = false
    private var subscribe: Disposable? = null

    private var time: Long = 0

    private val countdownTextViews = ArrayList<AppCompatTextView>()

    private val subscriptions = CompositeDisposable()

    fun addTextView(textView: AppCompatTextView) {
        countdownTextViews.add(textView)
    }

    fun removeTextView(resendView: AppCompatTextView?) {
        countdownTextViews.remove(resendView)
    }

    fun countdown(count: Long, period: Long) {
        if (countdownInBackground) {
            return
        }
        countdownInBackground = true
        // Always false here, so every registered view is disabled before the first tick.
        val enableTextView = !countdownInBackground
        enableTextView(enableTextView)

        subscribe = Observable.interval(period, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .take(count)
                .subscribe({
                    // Ticks arrive as 0 to count-1, so count=60 shows 59 after the first period
                    // and 0 on the last tick.
                    time = (count - 1) - it
                    val tempString = CommonHelper.context.getString(R.string.password_reget)

                    val content = String.format(tempString, time)
                    updateText(content)
                }, {
                }, {
                    countdownInBackground = false
                    val enableTextView = !countdownInBackground
                    enableTextView(enableTextView)
                    updateText("再次发送验证码")
                }).addTo(subscriptions)
    }

    private fun enableTextView(enable: Boolean) {
        // Each registered view must be a CountDownTextView, otherwise the cast throws.
        countdownTextViews.forEach {
            if (enable) {
                (it as CountDownTextView).enable()
            } else {
                (it as CountDownTextView).disable()
            }
        }
    }

    private fun updateText(content: String) {
        countdownTextViews.forEach {
            it.text = content
        }
    }
}
