/*
 * Callbacks a pager item uses to report taps on a lesson view, or on a box view with its state.
 */
package com.torletec.zhuozan.baby.lesson.widgets.pearson.pager

import android.view.View
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.BoxState

interface ItemClickEvents {
    fun onLessonViewClicked(currentView: View)

    fun onBoxViewClicked(currentView: View, boxState: BoxState)
}
