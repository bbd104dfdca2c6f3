/*
 * Lesson view state contract; bubbles stay hidden unless shouldShowBubbleView is overridden.
 */
package com.torletec.zhuozan.baby.lesson.widgets.activitybar

interface LessonViewState {

    fun changeState()

    fun onClick()

    fun shouldShowBubbleView(): Boolean = false
}
