package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.GrowthDiary
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData

/**
 * The AEL unit map and its presenter.
 */
interface LessonListContract {
    interface View : BaseView {
        fun showLessons()

        fun updateUnitData()

        fun showLoadingDialog()

        fun closeLoadingDialog()

        fun showGrowthDiaryDialog(data: GrowthDiary, soundPath: String)

        fun showShareSuccDialog(gotCoinNum: Int, coinNum: Int)

        fun showPickBoxCompleteDialog(report: IelReportData?)

        fun showLearningReportError()

        fun showLearningReport(learningReportData: LearningReportRespData)
    }

    interface Presenter : BasePresenter {
        fun loadData()

        fun refresh()

        fun requestGrowthDiaryData(soundPath: String)

        fun submitGrowthDiary(diaryId: String)

        /**
         * Opens the reward box of the unit.
         */
        fun getLessonContent(unitId: String)

        /**
         * Fetches the unit's learning report; it is shown at once unless onlyKeep is true.
         */
        fun requestUnitStatus(userUnitId: String?, onlyKeep: Boolean)

        fun getLearningReportData(): LearningReportRespData?
    }
}
