package com.torletec.zhuozan.baby.lesson.widgets.iel.unit

/**
 * How a lesson tile of the IEL map looks and what a tap on it does.
 */
interface LessonViewState {
    fun changeState()

    fun onClick()

    fun setCoverImage(coverUrl: String?, finishCoverUrl: String?) {}

    fun setStartTime(startTime: String) {}

    fun shouldShowBubbleView(): Boolean = false
}
