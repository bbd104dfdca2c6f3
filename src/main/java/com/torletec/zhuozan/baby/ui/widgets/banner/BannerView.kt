/*
 * Extends ViewPager so that it moves one page forward every autoScrollOffset milliseconds. A Timer
 * task posts each smooth step to the UI thread. The task is cancelled and scheduled again when the
 * adapter or offset changes, on attach and detach, and around touches. An offset of 0 disables
 * scrolling.
 */
package com.torletec.zhuozan.baby.ui.widgets.banner

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import java.util.Timer
import java.util.TimerTask

class BannerView : ViewPager {
    companion object {
        private const val AUTO_SCROLL_TIMER = "infinite_scroll"
    }

    private var currentPosition: Int = 0
    private var autoScrollOffset: Long = 0
    private var timerTask: TimerTask? = null
    private val scrollTimer: Timer by lazy {
        Timer(AUTO_SCROLL_TIMER, false)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)


    override fun setAdapter(adapter: PagerAdapter?) {
        adapter ?: return
        super.setAdapter(adapter)
        // A non-null adapter starts at page 1, and a null one is ignored.
        currentItem = 1
        startScroll()
    }

    private fun startScroll() {
        // Cancelling first keeps at most one task pending, so repeated starts do not stack up into
        // faster scrolling. A negative offset makes Timer.schedule throw.
        stopScroll()
        if (autoScrollOffset != 0L) {
            timerTask = object : TimerTask() {
                override fun run() {
                    // This runs on the timer thread, and it skips adapters with fewer than two
                    // pages.
                    if (getAdapter() != null && (adapter?.count ?: 0) > 1) {
                        post(object : Runnable {
                            override fun run() {
                                setCurrentItem(getCurrentItem() + 1, true)
                            }
                        })
                    }
                }
            }
            // Delay equals period, so with 3000 the first step comes 3 s after scheduling and then
            // every 3 s.
            scrollTimer.schedule(timerTask, autoScrollOffset, autoScrollOffset)
        }
    }

    private fun stopScroll() {
        timerTask?.cancel()
        scrollTimer.purge()
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                stopScroll()
            }
            // Releasing restarts the full countdown, so the pager does not move while a finger is
            // down.
            MotionEvent.ACTION_UP -> {
                startScroll()
            }
            MotionEvent.ACTION_CANCEL -> {
                startScroll()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        startScroll()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopScroll()
    }

    fun setAutoScrollOffset(offset: Long) {
        autoScrollOffset = offset
        if (offset == 0L) {
            stopScroll()
        } else {
            startScroll()
        }
    }

}
