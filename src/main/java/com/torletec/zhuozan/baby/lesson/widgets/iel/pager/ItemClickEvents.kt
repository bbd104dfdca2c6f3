/*
 * Click callbacks handed to each lesson and box view; box clicks also carry its BoxState.
 */
package com.torletec.zhuozan.baby.lesson.widgets.iel.pager

import android.view.View
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState

interface ItemClickEvents {
    fun onLessonViewClicked(currentView: View)

    fun onBoxViewClicked(currentView: View, boxState: BoxState)
}
