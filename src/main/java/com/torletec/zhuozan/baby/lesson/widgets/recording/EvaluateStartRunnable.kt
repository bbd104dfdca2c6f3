package com.torletec.zhuozan.baby.lesson.widgets.recording

import com.torletec.zhuozan.baby.DecoratedViewUseSurface
import com.torletec.zhuozan.baby.business.animation.EvaluateAnimationView
import com.torletec.zhuozan.baby.lesson.widgets.StarRule

/**
 * Runs on the surface's drawing thread once a read-aloud exercise is over: plays the stars its
 * score earned, lets the lesson go on, and at the end of the animation reports the exercise done
 * and takes the surface away.
 */
class EvaluateStartRunnable(
        private val recordingLayout: RecordingLayout,
        private val animationView: EvaluateAnimationView,
        private val decoratedView: DecoratedViewUseSurface) : Runnable {

    override fun run() {
        animationView.setupAnimation(StarRule.getStarByScore(recordingLayout.getScore(), recordingLayout.starRule))
        animationView.finishCallback = {
            recordingLayout.completeCallback?.invoke()
            decoratedView.removeFromWindow()
        }
        decoratedView.post { recordingLayout.seekToCallback?.invoke() }
        animationView.start()
    }
}
