/*
 * Callbacks that a unit-screen state must handle: a state change, a click on a box view with its
 * BoxState, and a click on a lesson view.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.BoxState
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonBoxView
import com.torletec.zhuozan.baby.lesson.widgets.pearson.unit.PearsonLessonView

interface PearsonUnitState {

    fun changeState();

    fun onBoxViewClicked(view: PearsonBoxView, boxState: BoxState);

    fun onLessonViewClicked(view: PearsonLessonView);

}
