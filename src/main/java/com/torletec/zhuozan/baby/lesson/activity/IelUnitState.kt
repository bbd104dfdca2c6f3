/*
 * Declares callbacks for a state: changeState, plus handlers for clicks on box views with their
 * BoxState and on lesson views.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelBoxView
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView

interface IelUnitState {
    fun changeState()
    fun onBoxViewClicked(view: IelBoxView,boxState: BoxState)
    fun onLessonViewClicked(view: IelLessonView)
}
