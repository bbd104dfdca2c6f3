package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank

/**
 * The Pearson unit map and its presenter.
 */
interface PearsonListContract {
    interface View : BaseView {
        fun showUnits()

        fun updateUnitData()

        fun showLoadingDialog()

        fun closeLoadingDialog()

        fun showPickBoxCompleteDialog(report: IelReportData?)

        fun showLearningReport(learningReportData: LearningReportRespData)

        fun showLearningReportError()

        fun showClockIn(studyRank: PearsonStudyRank)
    }

    interface Presenter : BasePresenter {
        fun loadUnits()

        fun refresh()

        /**
         * Opens the reward box of the unit.
         */
        fun pickBox(unitId: String)

        fun requestLearningReport(userUnitId: String)

        /**
         * The study rank the clock-in screen opens with.
         */
        fun requestStudyRank()
    }
}
