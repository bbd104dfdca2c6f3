package com.torletec.zhuozan.baby.lesson.widgets

import com.torletec.zhuozan.baby.lesson.model.ExerciseInfo

/**
 * An exercise shown over the AEL lesson video: it tells when it is answered (completeCallback)
 * and when the video should move on (seekToCallback), with the score and the seconds spent.
 */
interface LessonBaseView {
    var completeCallback: (() -> Unit)?

    var seekToCallback: (() -> Unit)?

    /**
     * The loop of the exercise has started: the learner may answer now.
     */
    fun changeLoopStatusStart() {}

    fun getScore(): Int = 100

    fun getExerciseTime(): Int = 0

    fun attachToWindow(exerciseInfo: ExerciseInfo?, videoX: Float) {}

    fun disableTouchInterception() {}
}
