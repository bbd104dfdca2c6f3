/*
 * A SwipeRefreshLayout that leaves move events to its children until the finger has travelled at
 * least 50dp downward from where it touched down, so short or upward drags do not start a refresh.
 */
package com.torletec.zhuozan.baby.ui.widgets

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.util.AttributeSet
import android.view.MotionEvent
import com.torletec.zhuozan.baby.business.ext.DisplayUtils

class DadaSwipeRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SwipeRefreshLayout(context, attrs) {
    private var downY = 0f
    private var touchSlop: Int = 0

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> downY = ev.y
                MotionEvent.ACTION_MOVE -> {
                    // With a touch-down at y=100 and a slop of 50px, a move to y=140 gives 40,
                    // which is below the slop, so the move is not intercepted.
                    if (ev.y - downY < touchSlop) {
                        return false
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    init {
        touchSlop = DisplayUtils.dpToPx(context, 50f)
    }
}
