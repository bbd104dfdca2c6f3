/*
 * Turns Animator.AnimatorListener into two optional blocks, set by onStart and onEnd. Setting
 * either block again replaces the earlier one.
 */
package com.torletec.zhuozan.baby.lesson.nael

import android.animation.Animator

/**
 * An AnimatorListener built from blocks: onStart { } and onEnd { } (see setAnimationCallback).
 */
class SimpleAnimatorCallBack : Animator.AnimatorListener {
    private var start: ((Animator) -> Unit)? = null
    private var end: ((Animator) -> Unit)? = null

    fun onStart(block: (Animator) -> Unit) {
        start = block
    }

    fun onEnd(block: (Animator) -> Unit) {
        end = block
    }

    override fun onAnimationStart(animation: Animator) {
        start?.invoke(animation)
    }

    override fun onAnimationEnd(animation: Animator) {
        end?.invoke(animation)
    }

    /**
     * Cancel is ignored here, but a cancelled animator still calls onAnimationEnd, so the end
     * block runs then as well.
     */
    override fun onAnimationCancel(animation: Animator) {}

    override fun onAnimationRepeat(animation: Animator) {}
}
