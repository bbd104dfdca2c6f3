/*
 * Passes each scroll change of a horizontal scroll view, with the new and old offsets, on to the
 * one listener set on it; with no listener set, the view scrolls as usual and reports nothing.
 */
package com.torletec.zhuozan.baby.lesson.widgets

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * Told of every scroll of an ObservableScrollView.
 */
interface ScrollChangedListener {
    fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
}

/**
 * A horizontal scroll view that reports its scrolling.
 */
class ObservableScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var scrollChangedListener: ScrollChangedListener? = null

    /**
     * Only one listener is kept: setting another replaces it, and null stops the reports.
     */
    fun setOnScrollChangedListener(listener: ScrollChangedListener?) {
        scrollChangedListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollChangedListener?.onScrollChanged(l, t, oldl, oldt)
    }
}
