/*
 * A picture option in a choice question. It has a pick animation that scale builds and start runs,
 * a one-time pulse used as a hint, and a shake for a wrong pick. Listeners go on through
 * setAnimationCallback once scale has built the set.
 */
package com.torletec.zhuozan.baby.lesson.nael.choice

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.torletec.zhuozan.baby.lesson.nael.NaelCache
import com.torletec.zhuozan.baby.lesson.nael.SimpleAnimatorCallBack

/**
 * A picture to choose in a choice question; isAnswer marks the right one.
 */
class ChoiceItemView(context: Context) : AppCompatImageView(context) {
    var isAnswer = false
    var contentURL: String? = ""
        set(url) {
            // An empty or null url keeps the current image, yet the field still takes the new
            // value.
            if (!TextUtils.isEmpty(url)) {
                setImageURI(NaelCache.NaelScoreSaver.toUri(url))
            }
            field = url
        }
    /**
     * scale replaces this set, so callbacks added before scale stay on the old set and never run.
     */
    private var animator = AnimatorSet()
    private val flash = AnimatorSet()

    init {
        scaleType = ImageView.ScaleType.FIT_XY
    }

    /**
     * Readies the "picked" animation: target grows to scaleX/scaleY and fades.
     */
    fun scale(target: View, scaleX: Float, scaleY: Float) {
        animator = AnimatorSet().apply {
            playTogether(ObjectAnimator.ofFloat(target, "scaleX", 1f, scaleX),
                    ObjectAnimator.ofFloat(target, "scaleY", 1f, scaleY),
                    ObjectAnimator.ofFloat(target, "alpha", 1f, 0f))
            duration = 600
        }
    }

    fun start() = animator.start()

    fun setAnimationCallback(listener: SimpleAnimatorCallBack.() -> Unit) {
        val callback = SimpleAnimatorCallBack()
        // Earlier listeners are removed, so only the newest callback block runs.
        animator.removeAllListeners()
        listener(callback)
        animator.addListener(callback)
    }

    /**
     * A hint: the picture pulses once after delayTime ms.
     */
    fun illuminate(delayTime: Long) {
        // The scale goes 1, 1.2, 1 over 1000 ms. With delayTime 2000 the pulse begins two seconds
        // after the call.
        flash.playTogether(ObjectAnimator.ofFloat(this, "scaleX", 1f, 1.2f, 1f),
                ObjectAnimator.ofFloat(this, "scaleY", 1f, 1.2f, 1f))
        flash.duration = 1000
        flash.startDelay = delayTime
        flash.start()
    }

    /**
     * end() moves the pulse to its final values (scale 1) instead of stopping it halfway.
     */
    fun stopIlluminate() = flash.end()

    /**
     * A wrong pick: the picture shakes.
     */
    fun shake() {
        // Moves by 0, 20, -20, 10 and 0 px over 400 ms, so the picture ends where it started.
        ObjectAnimator.ofFloat(this, "translationX", 0f, 20f, -20f, 10f, 0f).setDuration(400).start()
    }
}
