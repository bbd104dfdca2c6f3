package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.LessonInfo

/**
 * The AEL lesson video and its presenter: download, exercises, reports.
 */
interface LessonVideoContract {
    interface View : BaseView {
        /**
         * The lesson's resources are on the device: the lesson can be prepared.
         */
        fun onDownloadStarted()

        fun onDownloadProgressChanged(progress: Long?, totalLength: Long?)

        /**
         * The resources and the exercises are ready: playback can start.
         */
        fun onDownloadCompleted()

        fun showNetworkTrafficDialog(callback: () -> Unit)

        fun onProgressSaved()

        fun onError(errorMsg: String)
    }

    interface Presenter : BasePresenter {
        fun prepareLesson(lesson: LessonInfo?, unitId: String)

        fun downloadVideo(lesson: LessonInfo?, unitName: String)

        fun reportComplete(userLessonId: String?)

        fun quitLesson(lessonId: String)

        fun preloading(unitName: String, lessonId: String)

        fun reportExerciseScore(score: Int, exerciseTime: Int, qId: String?)
    }
}
