package com.torletec.zhuozan.baby.lesson.widgets.recording

import android.view.View
import android.view.animation.Animation

/**
 * Plays next on target when the animation it listens to ends (a grow, then a shrink back).
 */
class ScaleInListener(private val target: View?, private val next: Animation) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        target?.startAnimation(next)
    }

    override fun onAnimationRepeat(animation: Animation) {}
}
