/*
 * State contract for a lesson view, which shows no bubble view by default.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.unit

interface LessonViewState {
    fun changeState()

    fun onClick()

    fun shouldShowBubbleView(): Boolean = false

}
