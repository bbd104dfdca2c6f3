/*
 * Only declares the two sides of the clock-in screen: the view takes the study rank, the clock-in
 * outcome, the coin and growth-diary dialogs and the loading-dialog toggles, and the presenter
 * exposes refresh, growth-diary and clock-in requests.
 */
package com.torletec.zhuozan.baby.lesson.activity

import com.torletec.zhuozan.baby.BasePresenter
import com.torletec.zhuozan.baby.BaseView
import com.torletec.zhuozan.baby.lesson.model.PearsonGrowthDiary
import com.torletec.zhuozan.baby.lesson.model.PearsonStudyRank

/**
 * The Pearson clock-in screen and its presenter.
 */
interface ClockInContract {
    interface View : BaseView {
        fun refreshView(clockInDataArg: PearsonStudyRank)

        fun enableClockInBtn(enable: Boolean)

        fun lessonClockInSucc()

        fun lessonClockInFailed()

        /**
         * An overload that carries a message; an implementer of View must provide both forms.
         */
        fun lessonClockInFailed(msg: String)

        fun showClockInSuccDialog(gotCoinNum: Int, coinNum: Int)

        fun showPearsonGrowthDiaryDialog(data: PearsonGrowthDiary)

        fun showLoadingDialog()

        fun closeLoadingDialog()
    }

    interface Presenter : BasePresenter {
        fun refresh()

        fun pearsonGrowthDiaryData()

        fun lessonClockIn()
    }
}
