package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.IelReportData

/**
 * The interactive video of an IEL part and its presenter: download, preparation, reports.
 */
interface IelVideoContract {
    interface View : BaseView {
        /**
         * The video is on the device: the lesson can be prepared.
         */
        fun startLesson()

        fun onDownloadStarted()

        fun onDownloadProgressChanged(currentBytes: Long?, totalBytes: Long?)

        /**
         * The video and the part's questions are ready: playback can start.
         */
        fun onDownloadCompleted()

        fun showNetworkTrafficDialog(callback: () -> Unit)

        fun onReportCompleteFinished(star: Int, res: IelReportData)

        fun onError(errorMsg: String)
    }

    interface Presenter : BasePresenter {
        fun prepareLesson(unitName: String, partId: String)

        fun downloadVideo(unitName: String, partId: String)

        fun reportComplete(partId: String, star: Int, coin: Int)

        fun reportExerciseScore(qId: String, score: Int, answerTime: Int)

        fun reportExitPart(partId: String)
    }
}
