/*
 * Shows the reward box of a unit page as a picture and keeps its state. setData maps the unit's
 * boxStatus to a BoxState and the matching picture, and a tap hands that state to itemClickEvents.
 * The two open-animation methods run between them: start rocks the picture without end, and end
 * stops it and shows the opened box.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Rect
import android.graphics.RectF
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.torletec.zhuozan.baby.R
import com.torletec.zhuozan.baby.business.animation.shakeBoxAnimation
import com.torletec.zhuozan.baby.lesson.model.UnitInfo

/**
 * The reward box of an AEL unit page (UnitInfo.boxStatus 0 locked, 1 ready, 2 opened); a tap
 * reports its state.
 */
class BoxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView = AppCompatImageView(context)
    private var openAnimator: ObjectAnimator? = null
    var state = BoxState.LOCKED
        private set
    var itemClickEvents: ItemClickEvents? = null

    /**
     * Where the box picture is on the screen, or null before it is laid out.
     */
    val iconRectF: RectF?
        get() {
            // getGlobalVisibleRect returns false when no part of the picture is visible, for
            // example before layout or when it is scrolled off screen; then the result is null.
            val rect = Rect()
            return if (imageView.getGlobalVisibleRect(rect)) RectF(rect) else null
        }

    init {
        addView(imageView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        // The state is read at tap time, so the listener gets what setData last set, or LOCKED
        // before setData has run.
        setOnClickListener { itemClickEvents?.boxEvent(state) }
    }

    fun setData(unit: UnitInfo) {
        // boxStatus 1 gives UNLOCKED and 2 gives COMPLETED; any other value, say 0 or 5, leaves
        // the box LOCKED.
        state = when (unit.boxStatus) {
            1 -> BoxState.UNLOCKED
            2 -> BoxState.COMPLETED
            else -> BoxState.LOCKED
        }
        imageView.setImageResource(when (state) {
            BoxState.LOCKED -> R.mipmap.ael_box_locked
            BoxState.UNLOCKED -> R.mipmap.ael_box_unlocked
            BoxState.COMPLETED -> R.mipmap.ael_box_completed
        })
    }

    /**
     * The box rocks while its coins are handed out.
     */
    fun startOpenAnimation() {
        openAnimator = imageView.shakeBoxAnimation().apply {
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    fun endOpenAnimation() {
        // Cancelling stops the animator where it is, so rotation is set back to 0 here. Only the
        // picture changes; state stays as setData left it.
        openAnimator?.cancel()
        openAnimator = null
        imageView.rotation = 0f
        imageView.setImageResource(R.mipmap.ael_box_completed)
    }
}
