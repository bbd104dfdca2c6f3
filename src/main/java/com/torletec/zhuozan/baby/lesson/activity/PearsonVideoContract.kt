package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView

/**
 * Presenter reports entering, exiting or completing a part by id; the view hears when a completion
 * report finishes or a lesson should start.
 */
interface PearsonVideoContract {
    interface Presenter : BasePresenter {

        fun reportComplete(partId: String)

        fun reportEnterPart(partId: String)

        fun reportExitPart(partId: String)

    }

    interface View : BaseView {

        fun onReportCompleteFinished()

        fun startLesson()

    }


}
