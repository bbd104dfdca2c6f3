package com.torletec.zhuozan.baby.lesson.widgets.iel.pager

import com.torletec.zhuozan.baby.lesson.model.IelLesson
import com.torletec.zhuozan.baby.lesson.widgets.iel.unit.IelLessonView

/**
 * A bubble to draw over a lesson tile: the tile's slot on the page, its lesson and view.
 */
data class BubbleParam(val index: Int, val lessonInfo: IelLesson, val lessonNo: Int, val lessonView: IelLessonView)
