package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.lesson.model.PearsonPart

/**
 * How the Pearson part list behaves for a bought course or a trial: what playing a part and
 * closing do.
 */
interface PearsonLessonState {
    val buyUrl: String

    fun playVideo(partId: String, status: Int, videoUrl: String)

    fun playGame(partId: String, status: Int, gameUrl: String)

    fun finishActivity()

    fun refreshView(lessonName: String)

    fun onTakeCourseClick() {}

    fun sendGaEvent(part: PearsonPart) {}
}
