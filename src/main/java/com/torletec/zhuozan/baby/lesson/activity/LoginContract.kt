package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.IelLevel
import com.torletec.zhuozan.baby.lesson.model.IelReportData
import com.torletec.zhuozan.baby.lesson.model.LearningReportRespData

/**
 * The IEL unit map (IelListActivity) and its presenter; the map asks for login before a lesson.
 */
interface LoginContract {
    interface IelListView : BaseView {
        /**
         * The units are loaded: the pages and the buy state can be set up.
         */
        fun initUnitState()

        fun updateUnitData()

        fun showLevelList(levels: MutableList<IelLevel>?)

        fun showLoadingDialog()

        fun closeLoadingDialog()

        fun showPickBoxCompleteDialog(reportData: IelReportData?)

        fun showLearningReportError()

        fun showLearningReport(learningReportData: LearningReportRespData)
    }

    interface IelListPresenter : BasePresenter {
        /**
         * Loads the levels and the level's syllabus; after the first load it reloads the units too.
         */
        fun loadLevel(levelId: Int)

        fun loadUnits(levelId: Int)

        fun refreshLevel(levelId: Int)

        fun onUnitInfoClicked()

        /**
         * Opens the reward box of the unit.
         */
        fun selectUnit(unitId: String)

        /**
         * Fetches the unit's learning report; it is shown at once unless onlyKeep is true.
         */
        fun reportUnitState(userUnitId: String, onlyKeep: Boolean)

        fun getLearningReport(): LearningReportRespData?
    }
}
